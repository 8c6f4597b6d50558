/*
 * Dashboard panel whose content is a StateSeekBar built from an array of state labels, available
 * with either the simple or the expandable header. setupUI wraps the seek bar in a horizontal row
 * under the header. The remaining methods forward enabling, listeners and state to the seek bar.
 */
package com.tellaza.defa.ui.buttonpanels;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellaza.defa.R;
import com.tellaza.defa.ui.seekbar.OnStateChangedListener;
import com.tellaza.defa.ui.seekbar.StateSeekBar;
import com.tellaza.defa.ui.seekbar.StateSeekBarAdapter;

import java.util.Arrays;

public class SliderPanel extends DashboardPanel {

	public StateSeekBar slider;

	public SliderPanel(Context context, String[] texts, final String title,
			int resourceId, OnStateChangedListener listener) {

		super(context, title, resourceId);
		setupUI(texts, listener);
	}

	public SliderPanel(Context context, String[] texts, final String title,
			int resourceId, OnStateChangedListener listener,
			int expandableResource, SliderPanelToggleListener toggleListener) {

		super(context, title, resourceId, expandableResource, toggleListener);
		setupUI(texts, listener);
	}

	/**
	 * Nothing to refresh here, because the slider's position changes through setState.
	 */
	@Override
	public void updateState() {
	}

	public final void setupUI(String[] texts, OnStateChangedListener listener) {

		// Each string in texts becomes one seek bar state through the adapter; configureViews runs
		// only after the adapter and listener are in place.
		StateSeekBarAdapter adapter = new StateSeekBarAdapter(getContext(),
				Arrays.asList(texts));
		slider = new StateSeekBar(getContext());
		slider.setAdapter(adapter);
		slider.addOnStateChangedListener(listener);
		slider.configureViews();
		slider.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout sliderWrapper = new LinearLayout(getContext());
		sliderWrapper.setOrientation(LinearLayout.HORIZONTAL);
		sliderWrapper.setLayoutParams(new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		sliderWrapper.addView(slider);

		// Only the panel whose title equals the security feature name gets an extra, empty
		// TextView beside the slider, weighted 2 against the slider's 1.
		if (getTitle().equals(getContext().getString(R.string.security_feature_name))) {
			TextView link = new TextView(getContext());
			link.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 2));
			sliderWrapper.addView(link);
		}

		// This is DashboardPanel's addView, so the row goes into the main panel under the header.
		addView(sliderWrapper);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only the slider is enabled or disabled; super.setEnabled is not called, so the panel
		// itself keeps its state.
		slider.setEnabled(enabled);
	}

	public void setOnStateChangeListener(OnStateChangedListener listener) {
		// Adds a listener rather than replacing one, so the listener from the constructor keeps
		// receiving changes.
		slider.addOnStateChangedListener(listener);
	}

	public void setState(int state) {
		slider.setState(state);
	}
}
