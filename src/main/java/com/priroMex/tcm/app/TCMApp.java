/*
 * Application.onCreate runs before any activity, so screens can read the shared tcmPreference
 * statically.
 */
package com.priroMex.tcm.app;

import android.app.Application;

import com.priroMex.tcm.preference.TCMPreference;

public class TCMApp extends Application {

	public static TCMPreference tcmPreference;

	@Override
	public void onCreate() {
		super.onCreate();
		tcmPreference = new TCMPreference(this);
	}
}
