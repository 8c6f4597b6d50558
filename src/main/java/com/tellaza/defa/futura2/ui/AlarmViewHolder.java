/*
 * Holds the views of one alarm row in a RecyclerView list. The constructor lets ButterKnife fill
 * the annotated fields from the row view and route the alert checkbox's check changes to
 * onCheckChanged.
 */
package com.tellaza.defa.futura2.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.tellaza.defa.R;

public class AlarmViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.alert_image)
    public ImageView alertImage;
    @BindView(R.id.kind_text)
    public TextView kind;
    @BindView(R.id.headline_textview)
    public TextView headline;
    @BindView(R.id.subheadline_textview)
    public TextView message;
    @BindView(R.id.alert_timestamp_textview)
    public TextView timestamp;
    @BindView(R.id.severity_icon_imgbtn)
    public ImageView severity;

    /**
     * Binding has to happen here, so the fields are non-null before an adapter writes alarm data
     * into them.
     */
    public AlarmViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @OnCheckedChanged(R.id.alert_chk)
    public void onCheckChanged() {

    }
}
