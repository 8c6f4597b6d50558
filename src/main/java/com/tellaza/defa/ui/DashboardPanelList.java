/*
 * A scroll view that stacks the given panel views vertically, in array order, inside a single
 * LinearLayout it owns.
 */
package com.tellaza.defa.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class DashboardPanelList extends ScrollView {

	public final LinearLayout list;
	
	public DashboardPanelList(Context context, View [] panels) {
		super(context);
		
		// Fill viewport stretches the inner list to at least the visible height when the panels
		// are shorter than the screen.
		setFillViewport(true);
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setSmoothScrollingEnabled(true);
		
		list = new LinearLayout(getContext());
		list.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		list.setOrientation(LinearLayout.VERTICAL);
		// ScrollView allows only one direct child, so panels go into list instead of onto this
		// view.
		addView(list);
		
		
		for (View panel : panels) {
			list.addView(panel);			
		}
	}

}
