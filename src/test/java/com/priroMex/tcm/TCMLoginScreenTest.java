/*
 * Drives the login screen through TCMDevice steps and checks both the line printed after the last
 * step and the values left in the preference. Robolectric gives each test a fresh application and
 * empty preferences, so every test starts logged out.
 */
package com.priroMex.tcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.priroMex.tcm.app.TCMApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in, and open the app again while logged in. */
@RunWith(RobolectricTestRunner.class)
public class TCMLoginScreenTest {

	static final String PORTAL = "http://localhost:7070/PRCADD/control";
	static final String LOGIN = "start;type:edt_url=" + PORTAL + ";type:edt_username=asha;type:edt_password=p w;tap:btn_login";
	/**
	 * Built from the typed values: the password's space becomes %20, followed by fixed action,
	 * event and applicationtype parameters.
	 */
	static final String VALIDATE = PORTAL + "?loginName=asha&passWord=p%20w&action=base&event=validate&applicationtype=mobile";

	private final TCMDevice device = new TCMDevice();

	@Test
	public void loginIsStoredAndThePortalEndsOnTheValidateUrl() throws Exception {
		assertEquals("tap:btn_login | TCMDynamicWebApp | priroMex TCM | " + VALIDATE, device.steps(LOGIN, null));
		assertTrue(TCMApp.tcmPreference.getIsLoggedIn());
		assertEquals(PORTAL, TCMApp.tcmPreference.geturl());
		assertEquals("asha", TCMApp.tcmPreference.getusername());
		assertEquals("p w", TCMApp.tcmPreference.getpassowrd());
	}

	@Test
	public void anEmptyFieldIsNamedAndNothingIsStoredOrOpened() throws Exception {
		// With all three fields empty, only the portal address is named, since the url is checked
		// first.
		assertEquals("tap:btn_login | TCMLoginScreen | Please enter the portal address", device.steps("start;tap:btn_login", null));
		// dialog:OK closes the first alert. With url and user name now filled, the next empty
		// field found is the password.
		assertEquals("tap:btn_login | TCMLoginScreen | Please enter the password",
				device.steps("dialog:OK;type:edt_url=" + PORTAL + ";type:edt_username=asha;tap:btn_login", null));
		assertFalse(TCMApp.tcmPreference.getIsLoggedIn());
		assertNull(TCMApp.tcmPreference.geturl());
	}

	@Test
	public void openingTheAppAgainWhileLoggedInGoesStraightToThePortal() throws Exception {
		device.steps(LOGIN, null);
		// The second start relaunches the login screen, which finds the flag set and forwards at
		// once, so the line names the web screen without any typing.
		assertEquals("start | TCMDynamicWebApp | priroMex TCM | " + VALIDATE, device.steps("start", null));
	}
}
