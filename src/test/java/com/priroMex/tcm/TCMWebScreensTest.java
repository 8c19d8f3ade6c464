/*
 * Checks the portal screen, TCMDynamicWebApp, and the registration screen, TCMDashBoardScreen,
 * through TCMDevice steps. The follow_web WebView is inspected through Robolectric's
 * ShadowWebView: last loaded url, goBack and reload counts, and its WebViewClient. Every test
 * starts with LOGIN, so the portal is on top and the preference holds the test login.
 */
package com.priroMex.tcm;

import static com.priroMex.tcm.TCMLoginScreenTest.LOGIN;
import static com.priroMex.tcm.TCMLoginScreenTest.PORTAL;
import static com.priroMex.tcm.TCMLoginScreenTest.VALIDATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priroMex.tcm.activity.TCMDashBoardScreen;
import com.priroMex.tcm.activity.TCMDynamicWebApp;
import com.priroMex.tcm.app.TCMApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

/** The portal and Student Registration screens. */
@RunWith(RobolectricTestRunner.class)
public class TCMWebScreensTest {

	private static final String REGISTRATION = "http://localhost:7070/PRCADD/OnlineWebSiteEnquiry/";

	private final TCMDevice device = new TCMDevice();

	/**
	 * Looked up on the top screen at each call, so after a step it returns the WebView of
	 * whichever screen is now on top.
	 */
	private WebView webView() {
		return (WebView) device.view("follow_web");
	}

	@Test
	public void registrationOpensAndBothWaysBackReloadTheLoginUrl() throws Exception {
		device.steps(LOGIN, null);
		Activity portal = device.top();
		// Loading another page first means the line after returning proves the portal reloads the
		// validate url instead of keeping this page.
		webView().loadUrl("http://localhost:7070/PRCADD/page");
		assertEquals("tap:titlebar_one | TCMDashBoardScreen | Student Registration | " + REGISTRATION, device.steps("tap:titlebar_one", null));
		assertEquals("tap:btn_header_left | TCMDynamicWebApp | priroMex TCM | " + VALIDATE, device.steps("tap:btn_header_left", null));
		// The portal that comes back is the same instance, not a new one.
		assertSame(portal, device.top());
		webView().loadUrl("http://localhost:7070/PRCADD/page");
		// On the registration screen, bottombar_one keeps that screen and its registration url.
		assertEquals("tap:bottombar_one | TCMDashBoardScreen | Student Registration | " + REGISTRATION, device.steps("tap:titlebar_one;tap:bottombar_one", null));
		assertEquals("tap:bottombar_three | TCMDynamicWebApp | priroMex TCM | " + VALIDATE, device.steps("tap:bottombar_three", null));
		// a portal that the system made anew from the dashboard's intent, which has no extras
		Activity restarted = Robolectric.buildActivity(TCMDynamicWebApp.class, new Intent(portal, TCMDynamicWebApp.class)).setup().get();
		// The intent carries no extras, so the validate url, with the test login in it, can only
		// come from what the login stored.
		assertEquals(VALIDATE, shadowOf((WebView) restarted.findViewById(R.id.follow_web)).getLastLoadedUrl());
	}

	@Test
	public void backGoesBackInTheWebViewElseLeavesTheScreen() throws Exception {
		device.steps(LOGIN, null);
		// With history, the header-left button steps back inside the WebView and the portal stays
		// on top.
		shadowOf(webView()).setCanGoBack(true);
		assertEquals("tap:btn_header_left | TCMDynamicWebApp | priroMex TCM | " + VALIDATE, device.steps("tap:btn_header_left", null));
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());
		shadowOf(webView()).setCanGoBack(false);
		// Without history, back leaves the portal; the login screen already finished, so the task
		// is empty and the home screen shows.
		assertEquals("back | home screen", device.steps("back", null));
		// start goes straight to the portal through the stored login, then titlebar_one opens
		// registration.
		device.steps("start;tap:titlebar_one", null);
		shadowOf(webView()).setCanGoBack(true);
		assertEquals("back | TCMDashBoardScreen | Student Registration | " + REGISTRATION, device.steps("back", null));
		// The count is read on the registration screen's own WebView, which went back once and
		// stayed on top.
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());
	}

	@Test
	public void refreshReloadsBothScreens() throws Exception {
		device.steps(LOGIN + ";tap:btn_refresh", null);
		// The registration screen has its own WebView, so its reload count starts again and reads
		// 1.
		assertEquals(1, shadowOf(webView()).getReloadInvocations());
		device.steps("tap:titlebar_one;tap:btn_refresh", null);
		assertEquals(1, shadowOf(webView()).getReloadInvocations());
	}

	@Test
	public void logoutAsksThenClearsTheLoginOrOnlyClosesTheQuestion() throws Exception {
		// titlebar_four only asks; the question shows in the line while the portal stays.
		assertEquals("tap:titlebar_four | TCMDynamicWebApp | priroMex TCM | " + VALIDATE + " | Are you sure to logout the app ?",
				device.steps(LOGIN + ";tap:titlebar_four", null));
		// No closes the question and leaves the login stored.
		assertEquals("dialog:No | TCMDynamicWebApp | priroMex TCM | " + VALIDATE, device.steps("dialog:No", null));
		assertTrue(TCMApp.tcmPreference.getIsLoggedIn());
		// The registration screen's bottombar_four asks the same question, and Yes clears the flag
		// and all three strings before showing the login screen.
		assertEquals("dialog:Yes | TCMLoginScreen", device.steps("tap:titlebar_one;tap:bottombar_four;dialog:Yes", null));
		assertFalse(TCMApp.tcmPreference.getIsLoggedIn());
		assertNull(TCMApp.tcmPreference.geturl());
		assertNull(TCMApp.tcmPreference.getusername());
		assertNull(TCMApp.tcmPreference.getpassowrd());
		// Nothing is left under the login screen, so back reaches the home screen.
		assertEquals("back | home screen", device.steps("back", null));
		// With the flag cleared, start shows the form rather than the portal.
		assertEquals("start | TCMLoginScreen", device.steps("start", null));
		// A full login, logout and new login: the validate url carries only the second user name
		// and password.
		assertEquals("tap:btn_login | TCMDynamicWebApp | priroMex TCM | " + PORTAL + "?loginName=ravi&passWord=x&action=base&event=validate&applicationtype=mobile",
				device.steps(LOGIN + ";tap:titlebar_four;dialog:Yes;type:edt_url=" + PORTAL + ";type:edt_username=ravi;type:edt_password=x;tap:btn_login", null));
	}

	@Test
	public void loadingDialogShowsWhileAPageLoadsAndHttpAuthIsAnswered() throws Exception {
		device.steps(LOGIN, null);
		pageLoadsAndAuthentication();
		device.steps("tap:titlebar_one", null);
		pageLoadsAndAuthentication();
	}

	/**
	 * Calls the screen's WebViewClient callbacks directly instead of loading a real page.
	 */
	private void pageLoadsAndAuthentication() {
		WebViewClient client = shadowOf(webView()).getWebViewClient();
		client.onPageStarted(webView(), VALIDATE, null);
		// Idling runs any posted work, so a dialog shown or dismissed by the callback is in place
		// before the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(device.showingDialog() instanceof ProgressDialog);
		ArrayList<View> loading = new ArrayList<>();
		// Exactly one view in the dialog's window must show the text "Loading...".
		device.showingDialog().getWindow().getDecorView().findViewsWithText(loading, "Loading...", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, loading.size());
		client.onPageFinished(webView(), VALIDATE);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(device.showingDialog());
		String[] answer = new String[2];
		// The handler records what proceed receives; the client must answer with the stored user
		// name and password, whatever the host and realm.
		client.onReceivedHttpAuthRequest(webView(), new HttpAuthHandler() {
			@Override
			public void proceed(String username, String password) {
				answer[0] = username;
				answer[1] = password;
			}
		}, "localhost", "portal");
		assertArrayEquals(new String[] {"asha", "p w"}, answer);
	}

	@Implements(WebView.class)
	public static class StopLoadingShadow extends ShadowWebView {
		boolean stopped;

		@Implementation
		protected void stopLoading() {
			stopped = true;
		}
	}

	@Test
	@Config(shadows = StopLoadingShadow.class)
	public void cancelLoadUrlStopsTheLoad() throws Exception {
		device.steps(LOGIN, null);
		((TCMDynamicWebApp) device.top()).cancelLoadUrl();
		// Shadow.extract returns the shadow instance attached to this WebView, so its flag shows
		// the portal's call.
		assertTrue(((StopLoadingShadow) Shadow.extract(webView())).stopped);
		device.steps("tap:titlebar_one", null);
		((TCMDashBoardScreen) device.top()).cancelLoadUrl();
		// This is the registration screen's WebView with its own new shadow, so true here comes
		// from that screen's own cancelLoadUrl.
		assertTrue(((StopLoadingShadow) Shadow.extract(webView())).stopped);
	}

	@Test
	public void rotationKeepsTheWebViewState() throws Exception {
		device.steps(LOGIN, null);
		shadowOf(webView()).pushEntryToHistory("http://localhost:7070/PRCADD/page");
		// recreate destroys and rebuilds the portal as a rotation does. The new WebView must end
		// on the pushed page, not on the validate url loaded at login.
		device.screen().recreate();
		assertEquals("http://localhost:7070/PRCADD/page", shadowOf(webView()).getLastLoadedUrl());
	}
}
