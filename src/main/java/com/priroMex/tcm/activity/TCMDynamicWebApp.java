/*
 * Hosts the main logged-in session in a WebView. onCreate takes the base address, username and
 * password from intent extras, falling back to TCMApp.tcmPreference. initVar then loads a validate
 * address carrying the username and password as query parameters. Other screens set the static
 * toRefresh flag before starting this one, making onResume reload once: it re-validates with
 * stored credentials when the redirected preference is set, and loads a fixed login page
 * otherwise. WebViewClient callbacks post to a Handler that shows and hides a progress dialog, and
 * they answer HTTP auth from stored credentials.
 */
package com.priroMex.tcm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.priroMex.tcm.R;
import com.priroMex.tcm.app.TCMApp;
import com.priroMex.tcm.preference.TCMPreference;
import com.priroMex.tcm.utility.SingletoneWebview;
import com.priroMex.tcm.utility.TCMBasicUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint({ "ParserError", "SetJavaScriptEnabled" })
public class TCMDynamicWebApp extends Activity implements View.OnClickListener, View.OnTouchListener {

	private String fetchedurl = "",username="",password="";
	private WebView  myWebView;
	private ImageView lHeaderLeftButton;  
	// Starts false because initVar already loads the page during onCreate; TCMDashBoardScreen sets
	// it true before coming back here, and onResume clears it so only one reload follows.
	public static boolean toRefresh = false;
	private ProgressDialog pdialog;
	private ImageView lHeaderRightButton;
	private TCMPreference   isdPreference;
	private TCMBasicUtils   isdUtils;
	private Context         mContext;
	// Unlike the other fields, this one is not used anywhere in the shown methods.
	private final ExecutorService Threadpool = Executors.newCachedThreadPool();
	private TextView mytext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Each of the three values prefers an intent extra and uses the stored preference only
		// when the key is absent; the keys here are lowercase, e.g. "fetchedurl".
		fetchedurl=intent.hasExtra("fetchedurl")?intent.getStringExtra("fetchedurl"):TCMApp.tcmPreference.geturl();
		username=intent.hasExtra("username")?intent.getStringExtra("username"):TCMApp.tcmPreference.getusername();
		password=intent.hasExtra("password")?intent.getStringExtra("password"):TCMApp.tcmPreference.getpassowrd();
		// requestWindowFeature must come before setContentView, otherwise the framework rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SingletoneWebview.InitInstance();
		setContentView(R.layout.dynamic_priromex_web_app);
		initVar();
	}


	@Override
	protected void onResume() {
		super .onResume();
		if (toRefresh) {
			toRefresh=false;
	// TCMDashBoardScreen sets this preference before starting this activity; it is cleared at once
	// so a later refresh without it shows the login page instead.
	if(TCMApp.tcmPreference.getisredirected()){
		    TCMApp.tcmPreference.setisredirected(false);
			// These locals shadow the fields and read the preferences afresh, so values stored
			// after onCreate are used; the fields themselves stay unchanged.
			String username=TCMApp.tcmPreference.getusername();
			String password=TCMApp.tcmPreference.getpassowrd();
			String fetchedurl=TCMApp.tcmPreference.geturl();
			// Same query layout as the initial load in initVar. Uri.encode escapes reserved
			// characters, so a username "a b" becomes "a%20b" and a password "p&q" becomes
			// "p%26q", keeping them from splitting into extra parameters.
			String 	finalURL = fetchedurl+"?loginName="+Uri.encode(username)+"&passWord="+Uri.encode(password)+"&action=base&event=validate&applicationtype=mobile";
			// Only the base address is logged, which keeps the encoded credentials out of the log.
			Log.e("final url2",fetchedurl);
			myWebView.loadUrl(finalURL);
			mytext.setText( "priroMex TCM");
			
		}else
		{
			// Without the redirected preference, a fixed login page is shown instead of validating
			// stored credentials.
			myWebView.loadUrl("http://test.tcm-portal.example:7070/PRCADD/control?action=base&event=showlogin");
			mytext.setText( "priroMex TCM");
		}
	}
		}


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dynamic_priromex_web_app, container, false);		             
		WebView myWebView = (WebView) v.findViewById(R.id.follow_web);
		return v;
	}

	/**
	 * Method is called for saving the WebView state
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the WebView back/forward history into the bundle so a recreated activity can
		// rebuild it.
		myWebView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override  
	protected void onRestoreInstanceState(Bundle savedInstanceState) {  
		super.onRestoreInstanceState(savedInstanceState); 
		// Runs after super and after onCreate has assigned myWebView, so the saved history reaches
		// the new WebView.
		myWebView.restoreState(savedInstanceState); 
	}
	/**
	 * Method for initializing all the variables and making all the declarations here.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "SetJavaScriptEnabled" })
	private void initVar() {

		mytext=(TextView)this.findViewById(R.id.header_title);

		lHeaderLeftButton = (ImageView) this.findViewById(R.id.btn_header_left);
		lHeaderLeftButton.setVisibility(View.VISIBLE);
		lHeaderLeftButton.setOnClickListener(this);
		
		// The refresh button and the two title-bar buttons are all dispatched by onClick below.
		findViewById(R.id.btn_refresh).setOnClickListener(this);
		findViewById(R.id.titlebar_one).setOnClickListener(this);
        findViewById(R.id.titlebar_four).setOnClickListener(this);

		isdUtils = new TCMBasicUtils(TCMDynamicWebApp.this);
		isdPreference = new TCMPreference(TCMDynamicWebApp.this);
		this.mContext = this.getApplicationContext();
		myWebView = (WebView) findViewById(R.id.follow_web);		
		WebSettings settings = myWebView.getSettings();
		settings.setLoadsImagesAutomatically(true);
		// JavaScript is needed by the pages and by the "Android" bridge object registered below.
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);//zoom controls will be displayed on the screen 
		settings.setSavePassword(false); // no passwords in cleartext
		settings.setAppCacheEnabled(true); // create application caches      

		settings.setAllowContentAccess(true); // explicitly enable content access
		settings.setAllowFileAccess(true); // explicitly enable file access
		settings.setEnableSmoothTransition(true); // smooth transitions for panning and zooming

		settings.getDefaultZoom();
		settings.setLoadsImagesAutomatically(true);
		// Every load goes to the network, so reload and the onResume loads always show fresh
		// server content.
		settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);//specify cache behavior for all attempts
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		myWebView.setScrollbarFadingEnabled(true);
		// Appends " Webview priroMex" to the default user agent, a marker the server can match on.
		String userAgent = myWebView.getSettings().getUserAgentString()+" Webview priroMex";
		myWebView.getSettings().setUserAgentString(userAgent);
		// Page scripts can reach MyJavaScriptInterface under the global name Android.
		myWebView.addJavascriptInterface(new MyJavaScriptInterface(this), "Android");
		myWebView.setWebViewClient(new MyWebViewClient());//prevent the webView from displaying the standard browser UI(even requests)
		myWebView.setWebChromeClient(new WebChromeClient() {  
			@Override  
			public void onProgressChanged(WebView view, int progress)
			{
				TCMDynamicWebApp.this.setProgress(progress * 1000);  
			}  
		});  
 
		// First load, made as soon as the WebView is set up; e.g. base ".../control", username
		// "a", password "b" gives
		// ".../control?loginName=a&passWord=b&action=base&event=validate&applicationtype=mobile".
		String 	finalURL = fetchedurl+"?loginName="+Uri.encode(username)+"&passWord="+Uri.encode(password)+"&action=base&event=validate&applicationtype=mobile";
		Log.e("final url3",fetchedurl);
		myWebView.loadUrl(finalURL);
		mytext.setText( "priroMex TCM");

	}



	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.titlebar_one:
			Intent i = new Intent(getApplicationContext(),TCMDashBoardScreen.class);
			// Passes the stored url under "fetchedUrl", the key TCMDashBoardScreen reads, and sets
			// its toRefresh so its onResume loads the page derived from that address.
			i.putExtra("fetchedUrl", TCMApp.tcmPreference.geturl());
			TCMDashBoardScreen.toRefresh = true;
			startActivity(i);
			
			break;
		case R.id.btn_header_left:
			goBack();
			break;
			
		case R.id.titlebar_four:
			// Logout happens only after the user confirms in the dialog.
			showConfirmationAlert();
			
			break;
			
		case R.id.btn_refresh:
			// Reloads the current page; with LOAD_NO_CACHE this always fetches it again.
			myWebView.reload();
			break;
		default:
			break;
		}
	}

	// Object exposed to page scripts as Android; showHTML only logs when given null and otherwise
	// does nothing.
	class MyJavaScriptInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		MyJavaScriptInterface(Context c) {
			mContext = c;
		}


		public void showHTML(String html) {
			if (html == null) {
				Log.d("on showHTML", "HTML is null");
			}

		}
	}

	// Reuses an already showing dialog by changing its text, so several page starts before a
	// finish leave one dialog rather than a stack.
	private void updateProgress(String msg) {
		if (pdialog != null && pdialog.isShowing()) {
			pdialog.setMessage(msg);
			return;
		}
		// Indeterminate dialog with an empty title, created against this activity.
		pdialog = ProgressDialog
				.show(TCMDynamicWebApp.this,
						"", msg, true);
	}

	private void dismissProgress() {
		// The null check covers a finish that arrives before any start has created the dialog.
		if (null != pdialog && pdialog.isShowing()) {
			pdialog.dismiss();
		}
	}


	private class MyWebViewClient extends WebViewClient {


		public MyWebViewClient() {
		}
    
		@Override  
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {  
			// Resends the form data without asking the user, so reloading a POST result submits
			// the form again.
			resend.sendToTarget();  
			Log.e("onFormResubmission", "resend");  
		}  
		@Override  
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			System.err.println("onReceivedError : Error on loading");
		} 

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// Answers every HTTP auth challenge with the stored username and password, whatever
			// the host or realm.
			handler.proceed(TCMApp.tcmPreference.getusername(), TCMApp.tcmPreference.getpassowrd());
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// the query part may carry login credentials
			Log.e("on page started url", " " + String.valueOf(url).split("\\?")[0]);
			super.onPageStarted(view, url, favicon);
			// Posted through progressHandler, so the dialog change runs as its own message after
			// this callback returns.
			progressHandler.sendEmptyMessage(SHOW_PROGRESS);		

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Same stripping as onPageStarted: String.valueOf turns a null url into "null", and
			// splitting on a literal '?' keeps only what precedes it, so ".../control?loginName=a"
			// logs as ".../control".
			Log.e("on page finished url", "" + String.valueOf(url).split("\\?")[0]);
			super.onPageFinished(view, url);
			// Pairs with the SHOW_PROGRESS from onPageStarted; dismissProgress does nothing if no
			// dialog is showing.
			progressHandler.sendEmptyMessage(CANCEL_PROGRESS);
			Log.d("on page finished", "after updateBottomBar");
		}

	}

	// Compile-time int constants, which is what lets handleMessage use these instance fields as
	// case labels.
	private final int SHOW_PROGRESS = 1;
	private final int CANCEL_PROGRESS = 2;


	// Shows or hides the loading dialog while pages load
	private Handler progressHandler = new Handler() {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {

			// Any other message code is ignored.
			switch (msg.what) {
			case SHOW_PROGRESS:
				updateProgress("Loading...");
				break;
			case CANCEL_PROGRESS:
				dismissProgress();
				break;
			}
		}

	};


	@Override
	public void onBackPressed() {
		
		this.goBack();
	
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the default finish never runs; goBack decides what happens
		// instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			this.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}


	private void goBack() {
	
		// Steps back through web history while any remains; only an empty history leaves the
		// screen.
		if(myWebView.canGoBack()) {
			myWebView.goBack();
		}
		else {
			// Cleared so that coming back to this activity from the launcher resumes the current
			// page without reloading.
			toRefresh=false;
	        // ACTION_MAIN with CATEGORY_HOME opens the device home screen and leaves this activity
	        // in the background instead of finishing it.
	        Intent showhomepage= new Intent(Intent.ACTION_MAIN);
			showhomepage.addCategory(Intent.CATEGORY_HOME);
			startActivity(showhomepage);
		}
	}
	
	
	private void gotoTCMMenuScreen(){
		// REORDER_TO_FRONT brings an existing instance of this activity to the front instead of
		// creating a new one.
		Intent mainIntent = new Intent(TCMDynamicWebApp.this, TCMDynamicWebApp.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		TCMDynamicWebApp.this.startActivity(mainIntent);
	}
	// Builds a one-button dialog that back and outside taps cannot dismiss; the button only closes
	// it.
	public void alertUserP(Context context, String titleTxt, String strMsg, String postiveTxt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(strMsg)
		.setTitle(titleTxt)
		.setCancelable(false)
		.setPositiveButton(postiveTxt,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/************** logout method ***********/
	private void showConfirmationAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(TCMDynamicWebApp.this);
		builder.setMessage("Are you sure to logout the app ?")
		.setTitle("Alert!")
		.setCancelable(false)
		.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Marks the user as logged out and passes null to the url, username and password
				// setters, which onCreate and the auth callback otherwise read.
				TCMApp.tcmPreference.setIsLoggedIn(false);
				TCMApp.tcmPreference.seturl(null);
				TCMApp.tcmPreference.setusername(null);
				TCMApp.tcmPreference.setpassword(null);
				// NEW_TASK with CLEAR_TASK empties the current task, so back from the login screen
				// cannot reach these screens.
				startActivity(new Intent(getApplicationContext(),TCMLoginScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			} 
		});
		AlertDialog alert = builder.create();
		alert.show();

	}
	
	
	public void cancelLoadUrl() {
		// Stops any page load in progress.
		myWebView.stopLoading();
	}

	public Context getContext() {

		return this;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch event unconsumed, so normal view handling continues.
		return false;
	}
	
}
