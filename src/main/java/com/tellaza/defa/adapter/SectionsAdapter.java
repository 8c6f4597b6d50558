/*
 * Binds each Section into a data-bound help section row of a RecyclerView. Every row uses one
 * layout, so onCreateViewHolder ignores its view type argument. Each holder keeps the binding it
 * created from its inflated view.
 */
package com.tellaza.defa.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tellaza.defa.R;
import com.tellaza.defa.model.Section;

import java.util.ArrayList;

public class SectionsAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference to the caller's list, so the caller's changes appear once a notify method
     * is called.
     */
    public ArrayList<Section> sections;

    public SectionsAdapter(ArrayList<Section> sectionsList) {
        sections = sectionsList;
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SectionViewHolder sectionHolder = (SectionViewHolder) holder;
        // executePendingBindings applies the new section immediately instead of on the next frame,
        // so a recycled row never briefly shows the previous section.
        sectionHolder.getBinding().setVariable(6, sections.get(position));
        sectionHolder.getBinding().executePendingBindings();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_ble_help_section, parent, false);
        SectionViewHolder sectionHolder = new SectionViewHolder(view);
        return sectionHolder;
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        public ViewDataBinding binding;

        public SectionViewHolder(View itemView) {
            super(itemView);
            // bind attaches to the already inflated view rather than inflating again.
            binding = DataBindingUtil.bind(itemView);
        }

        public ViewDataBinding getBinding() {
            return binding;
        }
    }

}
