/*
 * Base class for dashboard panels. It inflates a shared layout with a main panel and a header,
 * fills the header with a title and icon, and redirects addView to the main panel so content lands
 * below the header. The expandable constructor swaps in a clickable header, inflates a content
 * view into the expandable panel and reports each toggle to a listener. A counter of running tasks
 * shows a spinner in place of the icon while work is in progress. The animation helpers build
 * arrow rotations and slide translations of the expandable panel for callers to run.
 */
package com.tellaza.defa.ui.buttonpanels;

import com.tellaza.defa.utility.DefaAnimation;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tellaza.defa.R;

public abstract class DashboardPanel extends LinearLayout {

	public LinearLayout mainPanel;

	public LinearLayout expandedPanel;

	public ImageView expandArrow;

	public ProgressBar spinner;

	public ImageView icon;
	public LinearLayout headerPanel;

	/**
	 * Only stored and returned here; callers record the value through setAnimationTop.
	 */
	public int preAnimationTopPosition;

	/**
	 * The icon returns to this visibility when loading ends, so a panel that hides its icon keeps
	 * it hidden after a task.
	 */
	public int iconDefaultVisibility = View.VISIBLE;

	/**
	 * Counts taskStart calls not yet matched by taskComplete; the spinner stays visible while it
	 * is above zero.
	 */
	public int runningTasks = 0;

	public boolean expanded;

	public boolean expandable = false;

	/**
	 * Set only by the expandable constructor and told about every toggle.
	 */
	public SliderPanelToggleListener toggleListener;

	public interface SliderPanelToggleListener {
		void onPanelExpand(DashboardPanel panel);

		void onPanelCollapse(DashboardPanel panel);
	}

	/** Constructor for standard header. */
	public DashboardPanel(Context context, String title, int iconResource) {
		super(context);

		View view = LinearLayout.inflate(context, R.layout.dashboard_panel, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// super.addView is needed because the overridden addView forwards into mainPanel, which is
		// not looked up yet.
		super.addView(view);

		mainPanel = (LinearLayout) findViewById(R.id.main_panel);
		headerPanel = (LinearLayout) findViewById(R.id.header_panel);
        LinearLayout.inflate(context, R.layout.panel_header_simple, headerPanel);
		bindHeaderResources(title, iconResource);
	}

	/** Constructor for expandable header. */
	public DashboardPanel(Context context, String title, int iconResource,
			int contentResource, SliderPanelToggleListener toggleListener) {
		// Builds the simple header first and then replaces it, so bindHeaderResources runs twice
		// and the second run binds the fields to the expandable header's views.
		this(context, title, iconResource);

		expandable = true;
		headerPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleExpanded();
			}
		});

		// Removing the simple header first keeps findViewById from finding its old icon and title
		// instead of the new ones.
		headerPanel.removeAllViews();
		LinearLayout.inflate(context, R.layout.panel_header_expandable, headerPanel);

		expandedPanel = (LinearLayout) findViewById(R.id.expandable_panel);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		expandedPanel.addView(inflater.inflate(contentResource, expandedPanel, false));

		this.toggleListener = toggleListener;
		bindHeaderResources(title, iconResource);
		// Hiding is deferred through post until the queued runnable runs; if the panel has been
		// expanded by then, it stays visible.
		expandedPanel.post(new Runnable() {
			@Override
			public void run() {
				if (!expanded) {
					expandedPanel.setVisibility(View.GONE);
				}
			}
		});
	}

	public Class<? extends Fragment> getDefaultStatusPanelClass() {
		return null;
	}

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
		if (!expanded) {
			expandedPanel.setVisibility(View.GONE);
		}
	}

	/** Binds the header views and sets the icon and title. */
	public final void bindHeaderResources(String title, int iconResource) {
		// Lookups search the whole panel, so the header layout inflated at call time supplies
		// these views.
		icon = (ImageView) findViewById(R.id.icon);
		icon.setImageResource(iconResource);
		spinner = (ProgressBar) findViewById(R.id.spinner);
		expandArrow = (ImageView) findViewById(R.id.expand_arrow);

		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(title);
	}

	/** Sets the image of the panel icon. */
	public void setIcon(int iconResource) {
		icon.setImageResource(iconResource);
	}

	/** Stores the top position of the panel before an animation. */
	public void setAnimationTop(int y) {
		preAnimationTopPosition = y;
	}

	public int getAnimationTop() {
		return preAnimationTopPosition;
	}

	public int getMainPanelHeight() {
		return mainPanel.getHeight();
	}

	public int getExpandablePanelHeight() {
		return expandedPanel.getHeight();
	}

	public void setIconDefaultVisibility(int visibility) {
		iconDefaultVisibility = visibility;
		icon.setVisibility(iconDefaultVisibility);
	}

	@Override
	public void addView(View child) {
		mainPanel.addView(child);
	}

	/** Panel title. */
	public String getTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		return (String) title.getText();
	}

	/** Performs collapse on the panel. */
	public void collapse() {
		if (expanded) {
			toggleExpanded();
		}
	}

	/** Performs expand on the panel. */
	public void expand() {
		// On a non-expandable panel expanded is false, so expand reaches toggleExpanded and
		// throws, while collapse does nothing.
		if (!expanded) {
			toggleExpanded();
		}
	}

	public boolean isExpanded() {
		return expandable && expanded;
	}

	/** Checks if we are loading anything in the background. */
	public boolean isLoading() {
		return runningTasks != 0;
	}

	/** Eventual UI state update. */
	public abstract void updateState();

	/** Shows the spinner instead of the icon while loading. */
	public void setLoading(boolean isLoading) {
		// INVISIBLE rather than GONE keeps both views taking up space, so the header does not
		// shift while loading.
		icon.setVisibility(isLoading ? View.INVISIBLE : iconDefaultVisibility);
		spinner.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
	}

	/** Manages multiple task statuses in a simple way. */
	public void taskStart() {
		setLoading(true);
		runningTasks++;
	}

	/** Manages multiple task statuses in a simple way. */
	public void taskComplete() {
		// The spinner hides only when the last started task completes; two starts and one
		// completion leave runningTasks at 1 and the spinner shown.
		if (--runningTasks == 0) {
			setLoading(false);
		}
	}

	public void toggleExpanded() {
		if (!expandable) {
			throw new RuntimeException("Can not toggle a non-expandable dashboard panel.");
		}

		// Visibility flips immediately, before the listener is told.
		expanded = !expanded;
		expandedPanel.setVisibility(expanded ? VISIBLE : GONE);
		if (expanded) {
			toggleListener.onPanelExpand(this);
		} else {
			toggleListener.onPanelCollapse(this);
		}
	}

	public RotateAnimation getArrowRotateAnimation(boolean isCollapse) {
		RotateAnimation rotate;
		if (isCollapse) {
			// Collapse turns the arrow from -180 back to 0 degrees around its centre, and expand
			// turns it the other way; both last 300 ms, and fillAfter keeps the final angle.
			rotate = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF,
                    0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		} else {
			rotate = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF,
					0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		}
		rotate.setDuration(300L);
		rotate.setFillAfter(true);
		expandArrow.clearAnimation();
		expandArrow.setAnimation(rotate);
		return rotate;
	}

	public Animation getExpandAnimation() {
		// Slides the panel down from one full height above its place; a 200 px panel, for example,
		// moves from -200 to 0. bringToFront keeps mainPanel drawn over it.
		TranslateAnimation expand = DefaAnimation.getTranslateUpDownAnimation(-expandedPanel.getHeight(), 0);
		expandedPanel.setAnimation(expand);
		mainPanel.bringToFront();

		return expand;
	}

	public Animation getCollapseAnimation() {
		TranslateAnimation collapse = DefaAnimation.getTranslateUpDownAnimation(0, -expandedPanel.getHeight());
		// Forced VISIBLE so the upward slide is drawn even if collapsing has already set the panel
		// to GONE.
		expandedPanel.setVisibility(View.VISIBLE);
		expandedPanel.setAnimation(collapse);
		mainPanel.bringToFront();

		return collapse;
	}

	/** The button used in dashboard panels. */
	public static Button makeDashboardButton(Context context, int labelId) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so layout params are set here; the label is uppercased in the
		// default locale.
		Button button = (Button) inflater.inflate(R.layout.dashboard_button, null);
		button.setText(context.getString(labelId).toUpperCase());
		button.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		return button;
	}
}
