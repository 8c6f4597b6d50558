/*
 * Base binding whose only state is the Section assigned to it; it keeps no view references.
 */
package com.tellaza.defa.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tellaza.defa.model.Section;

public abstract class ItemBleHelpSectionBinding extends ViewDataBinding {

    public Section mSection;

    public ItemBleHelpSectionBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
