/*
 * Runnable that records "Service started..." plus the supplied message in the event log under
 * SyncEngineService's tag; SQLite disk-I/O or disk-full failures during the write are printed and
 * swallowed rather than passed on.
 */
package com.dorrezo.hermes.engine;

import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;

import com.dorrezo.hermes.util.EventLog;

class ServiceStartedLogger implements Runnable { 
		final SyncEngineService service;
		final String message;
		ServiceStartedLogger(SyncEngineService inService, String inMessage) {
			service = inService;
			message = inMessage;
		}
		@Override
		public void run() {
	    	try {
	    		EventLog.logInfo(service, SyncEngineService.logTag, "Service started... " + message);
	    	} catch (SQLiteDiskIOException e) {
	            e.printStackTrace();
	        } catch (SQLiteFullException e) {
	            e.printStackTrace();
	        }
		}
	}
