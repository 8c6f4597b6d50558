/*
 * Builds a vertical slide animation, a TranslateAnimation that moves only along Y between the two
 * given deltas over 300 ms.
 */
package com.tellaza.defa.utility;

import android.view.animation.TranslateAnimation;

/**
 * Provides the animation.
 */
public final class DefaAnimation {


	public static TranslateAnimation getTranslateUpDownAnimation(int fromYDelta, int toYDelta) {
		TranslateAnimation animation = new TranslateAnimation(0F, 0F, fromYDelta, toYDelta);
		animation.setDuration(300L);
		return animation;
	}


}
