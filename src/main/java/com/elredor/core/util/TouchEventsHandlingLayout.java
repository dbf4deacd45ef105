/*
 * Only passes the context to RelativeLayout, and overrides none of its touch or layout methods.
 */
package com.elredor.core.util;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The layout that holds the application's views (the drawing surface, web views, the debug view).
 */
public class TouchEventsHandlingLayout extends RelativeLayout {
	public TouchEventsHandlingLayout(Context context) {
		super(context);
	}
}
