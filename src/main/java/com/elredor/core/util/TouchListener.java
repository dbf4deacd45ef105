/*
 * Declares four touch callbacks: the single-pointer ones carry one id and position, and the others
 * parallel arrays in which ids[i], xs[i] and ys[i] describe one pointer.
 */
package com.elredor.core.util;

import android.view.View;

/**
 * Listens to the touches on a view: one pointer going down or up with its id and position, and
 * every pointer at once (ids and positions in arrays of the same order) when they move or are
 * cancelled.
 */
public interface TouchListener {
	public void touchBegins(View view, int id, float x, float y);

	public void touchEnds(View view, int id, float x, float y);

	public void touchesCancelled(View view, int[] ids, float[] xs, float[] ys);

	public void touchesMoved(View view, int[] ids, float[] xs, float[] ys);
}
