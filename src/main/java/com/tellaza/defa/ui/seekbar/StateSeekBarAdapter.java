/*
 * Supplies the state strings to StateSeekBar's recycler and gives them back by index for the thumb
 * label. Each row is inflated from row_state_seek_bar, sized to an equal share of the parent's
 * measured width and bound through data binding. Each row also gets the listener held by this
 * adapter, which setAdapter sets to the StateSeekBar.
 */
package com.tellaza.defa.ui.seekbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellaza.defa.R;

import java.util.List;

public class StateSeekBarAdapter extends RecyclerView.Adapter {

    public List<String> states;
    public OnStateClickListener listener;

    public StateSeekBarAdapter(Context context, List<String> states) {
        this.states = states;
    }

    public String getCurrentState(int position) {
        return states.get(position);
    }

    @Override
    public int getItemCount() {
        return states.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StateSeekBarViewHolder sh = (StateSeekBarViewHolder) holder;

        // 8 is the binding variable id of the row's state label
        sh.getDataBinding().setVariable(8, states.get(position));
        sh.getDataBinding().executePendingBindings();
        // Stored so that a click reports the index this holder was last bound to.
        sh.position = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_state_seek_bar, parent, false);
        // For example, a 600 px parent and three states give 200 px cells, matching the thumb
        // width.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(parent.getMeasuredWidth() / states.size(), ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        return new StateSeekBarViewHolder(view, listener);
    }
}
