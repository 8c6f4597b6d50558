/*
 * Lighter base screen that styles the action bar on API 21 and up, tracks whether it is between
 * onResume and onPause, and offers the same slide transitions as the other base screen. Each
 * resume stores this activity in the application's static mContext field, so that field refers to
 * the most recently resumed screen of this kind.
 */
package com.tellaza.defa.activity;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;

public abstract class BaseActivity2 extends AppCompatActivity
{
	/**
	 * True only between onResume and onPause.
	 */
	public boolean visible;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActionBar bar = getSupportActionBar();
		if(bar != null)
		{
			// Flat action bar background
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				bar.setBackgroundDrawable(getDrawable(R.drawable.actionbar_background));
				bar.setElevation(0);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		visible = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		visible = true;

		DEFALinkApplication.mContext = this;
	}

	public DEFALinkApplication getApp()
	{
		return (DEFALinkApplication)getApplication();
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void animateForward()
	{
		overridePendingTransition(R.anim.view_transition_in_from_right, R.anim.view_transition_out_to_left);
	}

	public void animateBack()
	{
		overridePendingTransition(R.anim.view_transition_in_from_left, R.anim.view_transition_out_to_right);
	}
}
