/*
 * Holds one state cell and binds it with data binding. On a click it reports the index last stored
 * by onBindViewHolder to the OnStateClickListener passed in, which StateSeekBar uses to animate
 * its thumb.
 */
package com.tellaza.defa.ui.seekbar;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class StateSeekBarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ViewDataBinding dataBinding;
    public OnStateClickListener listener;
    public int position;

    public StateSeekBarViewHolder(View itemView, OnStateClickListener listener) {
        super(itemView);

        // StateSeekBar later removes or restores this same listener when interactions are toggled.
        itemView.setOnClickListener(this);
        dataBinding = DataBindingUtil.bind(itemView);

        this.listener = listener;
    }

    public ViewDataBinding getDataBinding() {
        return dataBinding;
    }

    @Override
    public void onClick(View v) {
        listener.onStateClicked(position);
    }
}
