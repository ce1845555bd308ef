/*
 * Reports whether a save succeeded, with the file path or null.
 */
package com.velderex.facewin.tasks;

public abstract interface ResultCallback {
	public abstract void onResult(boolean success, String path);
}
