package com.syrira.sdk.session;

public class SessionManager {

	private static final String FIRST_RUN_TIME = "first_run_time";

	private final long    mFirstRunTime;
	private final boolean mFirstRun;

	/**
	 * Stores the first-run time when none is stored yet; this object then stands for the first
	 * run.
	 */
	public SessionManager(SecurePreferences prefs) {
		long firstRunTime = prefs.getLong(FIRST_RUN_TIME, 0);
		mFirstRun = firstRunTime == 0;
		if ( mFirstRun ) {
			firstRunTime = System.currentTimeMillis();
			prefs.putLong(FIRST_RUN_TIME, firstRunTime);
		}
		mFirstRunTime = firstRunTime;
	}

	public boolean isFirstRun() {
		return mFirstRun;
	}

	/**
	 * Milliseconds since the epoch.
	 */
	public long getFirstRunTime() {
		return mFirstRunTime;
	}
}
