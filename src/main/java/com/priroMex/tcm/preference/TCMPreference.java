/*
 * Each setter writes one key and calls commit(), which writes synchronously, so a value is saved
 * before the next screen starts. Getters fall back to false or null, so before any login the three
 * strings read as null.
 */
package com.priroMex.tcm.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored login: portal url, user name, password and the logged-in and redirected flags.
 */
public class TCMPreference {

	private final SharedPreferences preferences;

	public TCMPreference(Context context) {
		// Every instance opened with this name and MODE_PRIVATE shares one file, so values set
		// here are seen by any later instance.
		preferences = context.getSharedPreferences("TCMPreference", Context.MODE_PRIVATE);
	}

	public void setisredirected(boolean isredirected) {
		preferences.edit().putBoolean("isredirected", isredirected).commit();
	}

	public boolean getisredirected() {
		return preferences.getBoolean("isredirected", false);
	}

	public void setIsLoggedIn(boolean isLoggedIn) {
		preferences.edit().putBoolean("isLoggedIn", isLoggedIn).commit();
	}

	public boolean getIsLoggedIn() {
		return preferences.getBoolean("isLoggedIn", false);
	}

	public void seturl(String url) {
		preferences.edit().putString("url", url).commit();
	}

	public String geturl() {
		return preferences.getString("url", null);
	}

	public void setusername(String username) {
		preferences.edit().putString("username", username).commit();
	}

	public String getusername() {
		return preferences.getString("username", null);
	}

	public void setpassword(String password) {
		preferences.edit().putString("password", password).commit();
	}

	/**
	 * Reads the key "password", the same key setpassword writes.
	 */
	public String getpassowrd() {
		return preferences.getString("password", null);
	}
}
