/*
 * Drives the PB1 dashboard screen, which has a list of expandable button panels built from the
 * unit's enabled features (warm-up, security, finder), a status page pager with a dot indicator,
 * and a sliding drawer. Expanding a panel hides the others, slides the rest of the list away and
 * pushes the drawer down. Collapsing reverses the same offsets, using the top recorded on the
 * panel at expand time. Refresh runs ReadCommonAttributesTask and compares the feature flags
 * before and after. A difference sets configChanged, so updateStatusPanels and
 * updateDashboardPanels rebuild instead of just refreshing, and the flag is then reset. Warm-up
 * and security state callbacks are posted to the UI thread before they touch the status pages.
 */
package com.tellaza.defa.pb1.activity;

import com.tellaza.defa.utility.DefaAnimation;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tellaza.defa.R;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.pb1.adapter.PB1StatusPanelAdapter;
import com.tellaza.defa.pb1.task.ReadCommonAttributesTask;
import com.tellaza.defa.pb1.ui.buttonpanels.FinderPanel;
import com.tellaza.defa.pb1.ui.buttonpanels.SecurityPanel;
import com.tellaza.defa.pb1.ui.buttonpanels.WarmUpPanel;
import com.tellaza.defa.pb1.ui.statuspanel.SecurityStatusFragment;
import com.tellaza.defa.pb1.ui.statuspanel.WarmUpStatusFragment;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.ui.DashboardPanelList;
import com.tellaza.defa.ui.buttonpanels.DashboardPanel;
import com.tellaza.defa.utility.Dialog;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Dashboard screen for PB1 units
 */
public class PB1DashboardActivity extends PB1Activity implements
		DashboardPanel.SliderPanelToggleListener, WarmUpPanel.OnWarmUpStateChangedCallback,
		SecurityPanel.SecurityStateChangeCallback {

	public static final String TAG = PB1DashboardActivity.class
			.getSimpleName();

	public PB1StatusPanelAdapter statusPanelAdapter;

	public ViewPager statusPanelPager;
	
	public CirclePageIndicator indicator;

	public ArrayList<DashboardPanel> dashboardPanels;

	public DashboardPanelList dashboardContainer;

	public SlidingDrawer drawer;

	// Whether the drawer was open before the
	// dashboard panels are expanded
	public boolean drawerWasOpen;
	
	//Whether the unit config has changed
	public boolean configChanged;
	
	//Container the dashboard panels are added to
	public ViewGroup panelContainer;

	@Override
	public void onBackPressed() {
		// When collapseDashboardPanels returns true the press is consumed; otherwise back leaves
		// for WebViewActivity.
		if(!collapseDashboardPanels(dashboardPanels)){
			startActivity(WebViewActivity.class, true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_pb1);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// With no unit, or a null or empty alias, the action bar keeps its default title.
		if (getUnit() != null) {
			String alias = getUnit().getUnitService().getUnitInfo().getAlias();
			if(alias != null && !alias.equals("")){
				getSupportActionBar().setTitle(alias);
			}
		}
		drawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
		statusPanelPager = (ViewPager) findViewById(R.id.pager);
		indicator = (CirclePageIndicator)findViewById(R.id.dots);
		panelContainer = (ViewGroup) findViewById(R.id.switch_container);
		// Views are only looked up here; dashboardPanels and statusPanelAdapter stay null until
		// onResume builds them.
		updateErrorOverlay();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pb1_dashboard, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The dashboard item is consumed only when it collapsed a panel; otherwise it falls
		// through to the superclass handling.
		case R.id.pb1_menu_dashboard:
			if (collapseDashboardPanels(dashboardPanels)) {
				return true;
			}
			break;
		case R.id.refresh:
			onRefreshButtonClick();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Notify panels to when they should collapse/expand
	@Override
	public void onPanelCollapse(DashboardPanel panel) {
		// onPanelExpand left the drawer GONE, so it must be made visible before it can animate
		// back.
		drawer.setVisibility(View.VISIBLE);
		// If the slider drawer was open before the dashboard panel was expanded,
		// reopen it
		if (drawerWasOpen) {
			TranslateAnimation animation;
			// Slides the drawer up from its own height to 0 and reopens it as the slide starts,
			// restoring the state saved in onPanelExpand.
			animation = DefaAnimation.getTranslateUpDownAnimation(drawer.getHeight(), 0);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					drawer.open();
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			drawer.startAnimation(animation);
		}
		setStatusPanelPage(panel.getDefaultStatusPanelClass());
		// Every panel is shown again, since expanding hid all but the expanded one.
		for (DashboardPanel openPanel : dashboardPanels) {
			openPanel.setVisibility(View.VISIBLE);
		}
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation animation;
		set.setDuration(300L);
		boolean postPanel = false;
		for (DashboardPanel otherPanel : dashboardPanels) {
			// The panels before the expanded panel
			if (postPanel == false && !otherPanel.equals(panel)) {
				// Panels above the collapsing one return from minus the recorded top to 0,
				// mirroring the expand offsets.
				animation = DefaAnimation.getTranslateUpDownAnimation(-panel.getAnimationTop(), 0);
				otherPanel.setAnimation(animation);
				set.addAnimation(animation);
				animation.setAnimationListener(getTouchBlockerListener());
			} else if (otherPanel.equals(panel)) {
				animation = DefaAnimation.getTranslateUpDownAnimation(-otherPanel.getAnimationTop(), 0);
				otherPanel.setAnimation(animation);
				set.addAnimation(animation);
				animation.setAnimationListener(getTouchBlockerListener());
				postPanel = true;
			} else {
				// Panels below start where expansion left them and end at minus the expandable
				// height, e.g. parent 800, panel 100, top 200, expandable 300 gives 800 - 100 -
				// 200 = 500 to -300.
				animation = DefaAnimation.getTranslateUpDownAnimation(((LinearLayout)panel.getParent()).getHeight() - panel.getHeight() - panel.getAnimationTop(), -panel.getExpandablePanelHeight());
				otherPanel.setAnimation(animation);
				set.addAnimation(animation);
			}
		}
		// The touch blocker is attached only to the above and selected panel animations, not to
		// those below.
		set.addAnimation(panel.getArrowRotateAnimation(true));
		set.addAnimation(panel.getCollapseAnimation());
		set.start();

	}

	@Override
	public void onPanelExpand(DashboardPanel panel) {
		// Saved so onPanelCollapse knows whether to reopen the drawer.
		drawerWasOpen = drawer.isOpened();
		TranslateAnimation animation;
		// Slides the drawer down by its own height, then closes and hides it once the slide ends.
		animation = DefaAnimation.getTranslateUpDownAnimation(0, drawer.getHeight());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				drawer.close();
				drawer.setVisibility(View.GONE);
			}
		});
		drawer.startAnimation(animation);
		// Only the expanded panel stays visible while it is open.
		for (DashboardPanel openPanel : dashboardPanels) {
			openPanel.setVisibility(View.GONE);
		}
		panel.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);
		set.setDuration(300L);
		boolean postPanel = false;
		// Records the panel's current top; onPanelCollapse reads it back to reverse the same
		// offsets.
		panel.setAnimationTop(panel.getTop());
		for (DashboardPanel otherPanel : dashboardPanels) {
			// The panels before the expanded panel
			if (postPanel == false && !otherPanel.equals(panel)) {
				// Panels above slide up by the recorded top, e.g. top 200 moves them from 0 to
				// -200.
				animation = DefaAnimation.getTranslateUpDownAnimation(0, -panel.getAnimationTop());
				otherPanel.setAnimation(animation);
				set.addAnimation(animation);
			} else if (otherPanel.equals(panel)) {
				animation = DefaAnimation.getTranslateUpDownAnimation(panel.getAnimationTop(), 0);
				otherPanel.setAnimation(animation);
				set.addAnimation(animation);
				animation.setAnimationListener(getTouchBlockerListener());
				postPanel = true;
			} else {
				// Panels below slide down by the space under the panel, e.g. parent 800, top 200,
				// panel 100 gives 0 to 500.
				animation = DefaAnimation.getTranslateUpDownAnimation(0, ((LinearLayout)panel.getParent()).getHeight() - panel.getAnimationTop() - panel.getHeight());
				otherPanel.setAnimation(animation);
				set.addAnimation(animation);
			}
		}
		set.addAnimation(panel.getArrowRotateAnimation(false));
		set.addAnimation(panel.getExpandAnimation());
		set.start();
	}

	public void onRefreshButtonClick() {
		// Refresh is skipped entirely while any panel reports it is still loading.
		boolean loading = false;
		for (DashboardPanel panel : dashboardPanels) {
			if (loading || panel.isLoading()) {
				loading = true;
			}
		}
		if (!loading) {
			// Snapshot of the feature flags taken before the read, to detect a changed unit
			// configuration afterwards.
			final boolean[] initialFeatures = getFeatures();
			ReadCommonAttributesTask task = new ReadCommonAttributesTask(getApp(),getUnit(), new TaskCallback() {

				@Override
				public void onTaskComplete() {
					if(!Arrays.equals(initialFeatures,getFeatures())){
						configChanged = true;
					}
					updateStatusPanels();
					updateDashboardPanels();
					Dialog.hideProgressDialog();
					// Reset only after both update calls, so later onResume calls refresh the
					// existing panels instead of rebuilding them.
					configChanged = false;
					updateErrorOverlay();		
				}
				
				@Override
				public void onTaskSuccess(Object object) {
					unitOnline();

				}
				
				@Override
				public void onTaskStart() {
					Dialog.showProgressDialog(PB1DashboardActivity.this, getString(R.string.loading), null);
				}
				
				@Override
				public void onTaskFail(String error) {
					Dialog.displayToast(PB1DashboardActivity.this, error);
					unitOffline();
					
				}
				
				@Override
				public void onAuthenticationFailed() {
					authenticationFailure();
				}
			});
			
			task.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Panels need a unit to build from; the error overlay is updated either way.
		if (getUnit() != null) {
			updateDashboardPanels();
			updateStatusPanels();
		}
		updateErrorOverlay();
	}

	@Override
	public void onSecurityStateChange() {
		// The panel views and pager are touched, so the work is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateStatusPanels();
				setStatusPanelPage(SecurityStatusFragment.class);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getUnit() != null) {
			checkReadPhoneStatePermission();
		}
	}

	/**
	 * Called when the warm-up state changes. The warm up status panel is
	 * displayed on the screen.
	 */
	@Override
	public void onWarmUpStateChanged() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateStatusPanels();
				setStatusPanelPage(WarmUpStatusFragment.class);
			}
		});
	}

	public final boolean[] getFeatures() {
		// Order is warm-up, finder, security; refresh compares two of these arrays element by
		// element, so the order must stay fixed. getUnit must be non-null here.
		boolean[] features = {getUnit().getPB1Service().isWarmUpFunctionalityEnabled(),
				getUnit().getPB1Service().isFinderFunctionalityEnabled(),
				getUnit().getPB1Service().isSecurityFunctionalityEnabled()};
		return features;
	}
	
	//Shows the touch blocker while the animation runs
	public final Animation.AnimationListener getTouchBlockerListener(){
		// Each call returns a new listener that raises the touch blocker above the panels and
		// shows it for the animation's run, then hides it at the end.
		return new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				findViewById(R.id.touch_blocker).bringToFront();
				findViewById(R.id.touch_blocker).setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.touch_blocker).setVisibility(View.GONE);
			}
		};
	}
	
	/* Sets the current page of the status panel ViewPager to the page
	 * of the given class.
	 */
	public final void setStatusPanelPage(Class<? extends Fragment> panelClass){
		// A null class, such as a panel without a default status page, leaves the page unchanged;
		// an IllegalStateException from the pager is only logged.
		if (panelClass != null) {
			try {
				statusPanelPager.setCurrentItem(statusPanelAdapter.getPageIndex(panelClass));
				statusPanelAdapter.notifyDataSetChanged();
			} catch (IllegalStateException e) {
				Log.e("DEFA",e.toString());
			}
		}
	}
	
	public final void removeDashboardPanel(Class<? extends DashboardPanel> panelClass){
		// Matches are collected first and removed afterwards, because removing during the for-each
		// loop would throw ConcurrentModificationException; isInstance also matches subclasses.
		ArrayList<DashboardPanel> panelsToRemove = new ArrayList<DashboardPanel>();
		for( DashboardPanel panel : dashboardPanels){
			if(panelClass.isInstance(panel)){
				panelsToRemove.add(panel);
			}
		}
		dashboardPanels.removeAll(panelsToRemove);
	}
	
	public final void updateDashboardPanels() {
		// Add the dashboard panels
		if (dashboardPanels == null || configChanged) {
			// Panels are added in a fixed order: warm-up, security, finder.
			dashboardPanels = new ArrayList<DashboardPanel>();
			if (getUnit().getPB1Service().isWarmUpFunctionalityEnabled()){
				dashboardPanels.add(new WarmUpPanel(this, this, this));
			}else{
				removeDashboardPanel(WarmUpPanel.class);
			}
			if (getUnit().getPB1Service().isSecurityFunctionalityEnabled()){
				dashboardPanels.add(new SecurityPanel(this, this, this));
			}else{
				removeDashboardPanel(SecurityPanel.class);
			}
			if (getUnit().getPB1Service().isFinderFunctionalityEnabled()){
				dashboardPanels.add(new FinderPanel(this, this));
			}else{
				removeDashboardPanel(FinderPanel.class);
			}

			// Old views are cleared so the rebuilt DashboardPanelList replaces the previous list
			// instead of stacking on it.
			panelContainer.removeAllViews();
			dashboardContainer = new DashboardPanelList(this, dashboardPanels
					.toArray(new View[dashboardPanels.size()]));
			panelContainer.addView(dashboardContainer);
		}
		// updateState runs on every call, whether or not the list was rebuilt.
		for (DashboardPanel temp : dashboardPanels) {
			temp.updateState();
		}
	}

	//The adapter is only recreated when it is missing or the config has changed
	public final void updateStatusPanels() {
		try {
			// Without a rebuild, the existing adapter recreates its pages and the method returns
			// early, skipping the indicator and drawer handling below.
			if (statusPanelAdapter == null || configChanged) {
				statusPanelAdapter = new PB1StatusPanelAdapter(getSupportFragmentManager(), getUnit());
				statusPanelPager.setAdapter(statusPanelAdapter);
				indicator.setViewPager(statusPanelPager);
			}else{
				statusPanelAdapter.createPanels();
				statusPanelAdapter.notifyDataSetChanged();
				return;
			}
			try{
				// The dots are shown only with more than one page; any error while counting hides
				// them.
				indicator.setVisibility((statusPanelPager.getAdapter().getCount() > 1) ? View.VISIBLE : View.GONE);
			}catch(Exception e){
				indicator.setVisibility(View.GONE);
			}
			// A fresh adapter always leaves the drawer open and visible.
			drawer.open();
			drawer.setVisibility(View.VISIBLE);
		} catch (IllegalStateException e) {
			e.getMessage();
		}
	}
}
