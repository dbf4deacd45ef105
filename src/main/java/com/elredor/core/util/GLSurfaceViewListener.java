/*
 * The view calls both methods on a snapshot of its listeners: the created call after the base
 * class has seen the surface, and the destroyed call before it.
 */
package com.elredor.core.util;

/**
 * Listens to what a GLSurfaceView tells about its own drawing surface: when it is created and when
 * it is destroyed. Both come on the UI thread; the GL context is made afterwards on the GL thread
 * (Renderer.onSurfaceCreated) and is lost with the surface.
 */
public interface GLSurfaceViewListener {
	public void glSurfaceViewCreated(GLSurfaceView glSurfaceView);

	public void glSurfaceViewDestroyed(GLSurfaceView glSurfaceView);
}
