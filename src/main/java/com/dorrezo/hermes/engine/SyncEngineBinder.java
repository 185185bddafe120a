/*
 * Binder holding, in a package-visible field, the SyncEngineService given to its constructor.
 */
package com.dorrezo.hermes.engine;

import android.os.Binder;

public class SyncEngineBinder extends Binder {

	final SyncEngineService service;

	public SyncEngineBinder(final SyncEngineService s) {
		super();
		this.service = s;
	}

}
