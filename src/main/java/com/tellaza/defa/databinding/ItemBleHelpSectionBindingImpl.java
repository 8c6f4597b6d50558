/*
 * Binds a Section model to a card layout. The header, sub-header and body strings go into three
 * TextViews, and the two image resource ids go into two ImageViews. A LinearLayout is hidden when
 * both ids are zero. setSection, or a change notification from the registered section, sets bit
 * 0x1 in mDirtyFlags, while invalidateAll sets bit 0x2, and both then request a rebind.
 * executeBindings copies and clears the flags under the object's lock. If either of the two low
 * bits was set, it reads the section once and pushes every value to the views. A header or
 * sub-header is hidden only when its string is non-null and empty.
 */
package com.tellaza.defa.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

public class ItemBleHelpSectionBindingImpl extends ItemBleHelpSectionBinding  {

    /**
     * Null because each of the seven views is reached through its binding index, so no view has to
     * be looked up by its id alone.
     */
    public static final SparseIntArray sViewsWithIds = null;
    
    /**
     * The digit in each mboundView name is the index the constructor reads from the bindings
     * array, with 0 being the root card.
     */
    public final androidx.cardview.widget.CardView mboundView0;
    public final android.widget.TextView mboundView1;
    public final android.widget.TextView mboundView2;
    public final android.widget.TextView mboundView3;
    public final android.widget.LinearLayout mboundView4;
    public final android.widget.ImageView mboundView5;
    public final android.widget.ImageView mboundView6;

    // Notifies when a property changes
    @Override
    public boolean onFieldChange(int fieldId, Object object, int fieldChangeId) {
        // Field id 0 is the slot that setSection registers with updateRegistration(0, ...), and
        // any other field id is ignored by returning false. The object itself is not inspected;
        // only fieldChangeId decides the result.
        switch (fieldId) {
        case 0 :
            com.tellaza.defa.model.Section section = (com.tellaza.defa.model.Section) object;
            return onChangeSection(fieldChangeId);
        }
        return false;
    }
    /**
     * Only change id 0 marks bit 0x1 dirty and returns true, and any other change id leaves the
     * flags untouched and reports no change.
     */
    public final boolean onChangeSection(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }


    /**
     * The count 7 tells mapBindings how many slots the bindings array needs, one for each of
     * indexes 0 to 6.
     */
    public ItemBleHelpSectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // the views are mapped before the superclass constructor runs
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sViewsWithIds));
    }

    private ItemBleHelpSectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots, matching the single registration index 0 used
        // for the section.
        super(bindingComponent, root, 1);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        // The binding tags have already been used by mapBindings to locate the views, so each is
        // cleared once its view is stored.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.ImageView) bindings[6];
        this.mboundView6.setTag(null);
        // Storing this binding on the root under the dataBinding id lets the binding be fetched
        // back from the view later.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Sets bit 0x2 so the first executeBindings fills every view, even before any section has
        // been set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, which drops a pending 0x1. Nothing is lost,
                // because executeBindings tests the mask 0x3 and treats either bit as a full
                // rebind.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the 0x2 left by the constructor until the
            // first executeBindings clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Variable id 6 is the section, and a value of another type fails the cast with
        // ClassCastException. Any other id changes nothing and returns false.
        if (6 == variableId) {
            setSection((com.tellaza.defa.model.Section) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSection(com.tellaza.defa.model.Section Section) {
        // Registration comes before the assignment so that later notifications from the new
        // section arrive in onFieldChange as field 0.
        updateRegistration(0, Section);
        this.mSection = Section;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners of this binding that variable 6 changed, before the rebind is requested.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and zeroed inside the lock, so a change arriving while views
            // are being updated sets fresh bits and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int androidxDatabindingViewDataBindingSafeUnboxSectionImage2 = 0;
        int androidxDatabindingViewDataBindingIfElseAndroidxDatabindingViewDataBindingSafeUnboxSectionImage10AndroidxDatabindingViewDataBindingSafeUnboxSectionImage20 = 0;
        java.lang.String sectionSubHeader = null;
        com.tellaza.defa.model.Section Section = mSection;
        java.lang.String sectionHeader = null;
        int androidxDatabindingViewDataBindingSafeUnboxSectionImage1 = 0;
        int androidxDatabindingViewDataBindingIfElseAndroidxDatabindingViewDataBindingEmptyStringSectionSubHeaderVISIBLEGONE11 = 0;
        int androidxDatabindingViewDataBindingIfElseAndroidxDatabindingViewDataBindingEmptyStringSectionHeaderVISIBLEGONE83 = 0;
        java.lang.String sectionBody = null;
        boolean sectionImage10 = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxSectionImage102 = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxSectionImage100 = false;

        if ((dirtyFlags & 0x3L) != 0) {



                    // With a null section, all three strings stay null, both ids stay 0 and
                    // sectionImage10 stays false. As a result, both texts are visible but empty
                    // and the image container stays VISIBLE.
                    if (Section != null) {
                        // read section.body
                        sectionBody = Section.body;
                        // read section.image1
                        androidxDatabindingViewDataBindingSafeUnboxSectionImage1 = Section.image1;
                        // read section.image2
                        androidxDatabindingViewDataBindingSafeUnboxSectionImage2 = Section.image2;
                        // read section.subHeader
                        sectionSubHeader = Section.subHeader;
                        // read section.header
                        sectionHeader = Section.header;
                        // read section.image1 == 0 && section.image2 == 0
                        sectionImage10 = (androidxDatabindingViewDataBindingSafeUnboxSectionImage1  == 0) && (androidxDatabindingViewDataBindingSafeUnboxSectionImage2  == 0);
                    }
                // The 0x40 and 0x80 bits only mark, in the local copy, which branch of the image
                // test was taken. For example, image1=0 and image2=0 give GONE, while image1=5 and
                // image2=0 give VISIBLE.
                if((dirtyFlags & 0x3L) != 0) {
                    if(sectionImage10) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                // read section.image1 == 0 && section.image2 == 0 ? View.GONE : View.VISIBLE
                androidxDatabindingViewDataBindingIfElseAndroidxDatabindingViewDataBindingSafeUnboxSectionImage10AndroidxDatabindingViewDataBindingSafeUnboxSectionImage20 = (sectionImage10) ? android.view.View.GONE : android.view.View.VISIBLE;
                // read section.subHeader != null ? section.subHeader.empty : false
                androidxDatabindingViewDataBindingSafeUnboxSectionImage100 = ((sectionSubHeader) != (null)) ? sectionSubHeader.isEmpty() : false;
                // read section.header != null ? section.header.empty : false
                androidxDatabindingViewDataBindingSafeUnboxSectionImage102 = ((sectionHeader) != (null)) ? sectionHeader.isEmpty() : false;
                // Sub-header visibility follows these cases: "" gives GONE because isEmpty is
                // true, "Tips" gives VISIBLE, and null skips isEmpty and also gives VISIBLE. Bits
                // 0x8 and 0x4 record the branch.
                if((dirtyFlags & 0x3L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxSectionImage100) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }
                // The header uses the same rule as the sub-header, recorded with bits 0x20 and
                // 0x10.
                if((dirtyFlags & 0x3L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxSectionImage102) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                // read section.subHeader.empty ? View.GONE : View.VISIBLE
                androidxDatabindingViewDataBindingIfElseAndroidxDatabindingViewDataBindingEmptyStringSectionSubHeaderVISIBLEGONE11 = (androidxDatabindingViewDataBindingSafeUnboxSectionImage100) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
                // read section.header.empty ? View.GONE : View.VISIBLE
                androidxDatabindingViewDataBindingIfElseAndroidxDatabindingViewDataBindingEmptyStringSectionHeaderVISIBLEGONE83 = (androidxDatabindingViewDataBindingSafeUnboxSectionImage102) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
        }
        // Views are written only when bit 0x1 or 0x2 was set, and all seven setters run together.
        // Passing null to setText leaves the TextView showing no text.
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView1.setText(sectionHeader);
            this.mboundView1.setVisibility(androidxDatabindingViewDataBindingIfElseAndroidxDatabindingViewDataBindingEmptyStringSectionHeaderVISIBLEGONE83);
            this.mboundView2.setText(sectionSubHeader);
            this.mboundView2.setVisibility(androidxDatabindingViewDataBindingIfElseAndroidxDatabindingViewDataBindingEmptyStringSectionSubHeaderVISIBLEGONE11);
            this.mboundView3.setText(sectionBody);

            // The container's visibility follows the both-ids-zero test, but the two ImageViews
            // still receive their ids either way.
            this.mboundView4.setVisibility(androidxDatabindingViewDataBindingIfElseAndroidxDatabindingViewDataBindingSafeUnboxSectionImage10AndroidxDatabindingViewDataBindingSafeUnboxSectionImage20);
            this.mboundView5.setImageResource(androidxDatabindingViewDataBindingSafeUnboxSectionImage1);
            this.mboundView6.setImageResource(androidxDatabindingViewDataBindingSafeUnboxSectionImage2);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xFFFFFFFFFFFFFFFFL;
}
