/*
 * Builds a vertical LinearLayoutManager for a RecyclerView from the given context, returning a new
 * instance on every call.
 */
package com.tellaza.defa.ui;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;

public final class LayoutHelper {

	public static LinearLayoutManager getVerticalLayoutManager(Context context) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		return layoutManager;
	}
}
