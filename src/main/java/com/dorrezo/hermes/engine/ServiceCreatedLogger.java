/*
 * Runnable that writes a "Service created" info entry to the event log for the given
 * SyncEngineService, under its tag, and swallows SQLite disk-I/O and disk-full errors so a failed
 * write only prints a stack trace.
 */
package com.dorrezo.hermes.engine;

import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;

import com.dorrezo.hermes.util.EventLog;

class ServiceCreatedLogger implements Runnable { 
		final SyncEngineService service;
		ServiceCreatedLogger(SyncEngineService inService) {
			service = inService;
		}
		@Override
		public void run() {
	    	try {
	    		EventLog.logInfo(service, SyncEngineService.logTag, "Service created - " + SyncEngineService.logTag);
	    	} catch (SQLiteDiskIOException e) {
	            e.printStackTrace();
	        } catch (SQLiteFullException e) {
	            e.printStackTrace();
	        }
		}
	}
