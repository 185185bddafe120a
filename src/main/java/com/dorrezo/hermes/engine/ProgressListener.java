/*
 * Callback interface that receives progress as a single int value.
 */
package com.dorrezo.hermes.engine;

public interface ProgressListener {
	public void onProgress(int percent);
}
