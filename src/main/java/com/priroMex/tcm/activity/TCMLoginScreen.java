/*
 * Signs the user in to a portal and hands the login to TCMDynamicWebApp. On create, a stored
 * logged-in flag skips the form and forwards the stored url, user name and password at once.
 * Otherwise the form shows, and a login tap checks the three fields in order. It stores them with
 * the flag through TCMApp's shared preference and then forwards the same values. The preference
 * must already exist, which TCMApp.onCreate ensures before any activity starts.
 */
package com.priroMex.tcm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.priroMex.tcm.R;
import com.priroMex.tcm.app.TCMApp;

public class TCMLoginScreen extends Activity implements View.OnClickListener {

	private EditText edtUrl, edtUsername, edtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On this path the layout is never set and the fields stay null, but the screen finishes
		// at once, so onClick never runs.
		if (TCMApp.tcmPreference.getIsLoggedIn()) {
			gotoTCMDynamicWebApp(TCMApp.tcmPreference.geturl(), TCMApp.tcmPreference.getusername(), TCMApp.tcmPreference.getpassowrd());
			return;
		}
		setContentView(R.layout.scr_login);
		edtUrl = (EditText) findViewById(R.id.edt_url);
		edtUsername = (EditText) findViewById(R.id.edt_username);
		edtPassword = (EditText) findViewById(R.id.edt_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String url = edtUrl.getText().toString();
		String username = edtUsername.getText().toString();
		String password = edtPassword.getText().toString();
		// Only the first empty field is reported, checked url, then user name, then password; with
		// url and password both empty, only the portal address message shows. Spaces alone count
		// as filled.
		if (TextUtils.isEmpty(url)) {
			alertUser("Please enter the portal address");
		} else if (TextUtils.isEmpty(username)) {
			alertUser("Please enter the user name");
		} else if (TextUtils.isEmpty(password)) {
			alertUser("Please enter the password");
		} else {
			// Storing before forwarding lets the next launch take the logged-in path in onCreate.
			TCMApp.tcmPreference.seturl(url);
			TCMApp.tcmPreference.setusername(username);
			TCMApp.tcmPreference.setpassword(password);
			TCMApp.tcmPreference.setIsLoggedIn(true);
			gotoTCMDynamicWebApp(url, username, password);
		}
	}

	/**
	 * finish() takes the login screen out of the task, so back from the web screen leaves the app
	 * instead of coming back here.
	 */
	private void gotoTCMDynamicWebApp(String url, String username, String password) {
		Intent intent = new Intent(getApplicationContext(), TCMDynamicWebApp.class);
		intent.putExtra("fetchedurl", url);
		intent.putExtra("username", username);
		intent.putExtra("password", password);
		startActivity(intent);
		finish();
	}

	private void alertUser(String strMsg) {
		// A null listener means OK only dismisses the alert and leaves the typed fields as they
		// are.
		new AlertDialog.Builder(TCMLoginScreen.this).setTitle("Alert!").setMessage(strMsg).setPositiveButton("OK", null).show();
	}
}
