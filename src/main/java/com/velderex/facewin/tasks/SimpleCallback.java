/*
 * Callback base with empty defaults, so users override only the events they need.
 */
package com.velderex.facewin.tasks;

public abstract class SimpleCallback<T> {
	public void onStart() {
	}

	public void onSuccess(T result) {
	}

	public void onProgress(int value) {
	}

	public void onCancel() {
	}

	public void onError(int value) {
	}
}
