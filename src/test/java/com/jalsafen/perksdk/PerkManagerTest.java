/*
 * Exercises PerkManager's public calls end to end against the server run by Stubs: session start,
 * user status, pages, events, claims, sign-in and ad units. Each test starts from PerkTestBase's
 * session, in which the SDK is already initialized, as the first assertion checks. idle delivers
 * posted AsyncTask results, nextHeard takes the next listener reason, and nextPage the next page
 * address.
 */
package com.jalsafen.perksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import start.Stubs;

@RunWith(RobolectricTestRunner.class)
public class PerkManagerTest extends PerkTestBase {

	@Test
	public void sessionHasTheServersStatusCountriesAndIdsAndAnUnknownKeyLeavesItUninitialised() throws Exception {
		assertTrue(Utils.m_bInitSDK);
		assertTrue(PerkManager.ALGetUserStatus());
		// The server builds its id from the key and the advertising id, joined by "-".
		assertEquals(KEY + "-" + Utils.m_strAdvertisingId, Utils.m_strAppsaholicID);
		// "us" is in the server's country list; "FR" is not.
		assertTrue(PerkManager.getPerkAvailable("us"));
		assertFalse(PerkManager.getPerkAvailable("FR"));

		// An unknown key gets an answer other than 200, so getIdThread reports "SDK Not
		// Initialized" and leaves the flag false.
		PerkManager.startSession(activity, "no-such-key");
		assertEquals("SDK Not Initialized", nextHeard());
		assertFalse(Utils.m_bInitSDK);
	}

	@Test
	public void userStatusTogglesOnTheServerAndTheThreeArgumentFormOnlyWhenItDiffers() {
		// The two-argument form toggles on each call: true becomes false.
		PerkManager.ALSetUserStatus(activity, KEY);
		idle();
		assertFalse(PerkManager.ALGetUserStatus());
		// The three-argument form toggles only when the wanted status differs, so false stays
		// false, and true flips it back.
		PerkManager.ALSetUserStatus(activity, KEY, false);
		idle();
		assertFalse(PerkManager.ALGetUserStatus());
		PerkManager.ALSetUserStatus(activity, KEY, true);
		idle();
		assertTrue(PerkManager.ALGetUserStatus());
	}

	@Test
	public void portalOpensItsPageOfflineGivesTheNetworkDialogAndInfoItsDialog() {
		// The started intent has no url extra, so PerkSDKActivity builds the portal address from
		// idParams.
		PerkManager.showPortal(activity, KEY);
		Intent started = shadowOf(app).getNextStartedActivity();
		PerkSDKActivity page = Robolectric.buildActivity(PerkSDKActivity.class, started).setup().get();
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(URLConstants.portalURL + "?api_key=" + KEY + "&appsaholic_id=" + Utils.m_strAppsaholicID,
				shadowOf(webView).getLastLoadedUrl());

		PerkManager.showAlertInfo(activity);
		assertEquals("Earn reward points as you play. Claim them in the rewards portal.", dialogText());

		// With no active network, showPortal shows the network dialog and starts no page.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PerkManager.showPortal(activity, KEY);
		assertEquals("No network connection. Please connect and try again.", dialogText());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void prodFlagSetBeforeTheFirstAddressIsReadGivesTheDevHosts() throws Exception {
		// A class loader of its own, so that URLConstants is first read after the flag is set.
		ClassLoader fresh = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()}, null);
		Class<?> urls = fresh.loadClass(URLConstants.class.getName());
		// Written through URLConstants in this loader before any of its addresses is read, so the
		// address initializers see false.
		urls.getField("bIsProd").setBoolean(null, false);
		// False gives the staging host.
		assertEquals("http://staging.appsaholic.com/dash/v3/perk/perk_sdk_start", urls.getField("portalURL").get(null));
	}

	@Test
	public void trackEventBringsBackPointsAndIgnoresASecondCallWhileOneRuns() throws Exception {
		// The second call comes before idle, while the first is still outstanding, so only
		// level_complete's 10 points come back.
		PerkManager.trackEvent(activity, KEY, "level_complete", true, perkInterface);
		PerkManager.trackEvent(activity, KEY, "daily_login", true, perkInterface);
		idle();

		assertEquals("Point Earned", nextHeard());
		assertEquals(10, PerkManager.getEventPoints());
		assertEquals("10 points", PerkManager.getPointsText());
		assertEquals("You earned 10 points for Level Complete!", PerkManager.getNotificationText());
		assertEquals("You earned 10 points for Level Complete!", dialogText());
		// The one earned event is now unclaimed.
		assertEquals("1", PerkManager.fetchNotifications());
	}

	@Test
	public void trackEventEarnsNothingBeforeInitOrForAnUnknownEventAndShowsNothingWhenSuppressed() throws Exception {
		// An unknown event brings no points, no listener reason, no dialog and no unclaimed event.
		PerkManager.trackEvent(activity, KEY, "no_such_event", false, perkInterface);
		idle();
		assertNull(heard.poll());
		assertNull(dialogText());
		assertEquals("0", PerkManager.fetchNotifications());

		// Suppressed notifications still earn points and fire the listener, but show no dialog.
		PerkManager.suppressNotifications(true);
		PerkManager.trackEvent(activity, KEY, "daily_login", false, perkInterface);
		idle();
		assertEquals("Point Earned", nextHeard());
		assertEquals(5, PerkManager.getEventPoints());
		assertNull(dialogText());

		// With the SDK uninitialized, trackEvent reports at once, with no request and no idle
		// needed.
		Utils.m_bInitSDK = false;
		PerkManager.trackEvent(activity, KEY, "daily_login", false, perkInterface);
		assertEquals("SDK Not Initialized", nextHeard());
	}

	@Test
	public void unclaimedEventsAreFetchedAndClaimed() {
		PerkManager.trackEvent(activity, KEY, "level_complete", false, perkInterface);
		idle();
		assertEquals("1", PerkManager.fetchNotifications());
		// The claim page is addressed by the advertising id rather than the server's id.
		PerkManager.claimNotificationPage(activity);
		assertEquals(URLConstants.claimNotificationURL + "?api_key=" + KEY + "&advertising_id="
				+ Utils.m_strAdvertisingId, nextPage());

		// Claiming makes the 10 points available and brings the count back to 0.
		PerkManager.claimPoints(activity, KEY);
		idle();
		assertEquals("10", PerkManager.getAppsaholicAvailablePoints());
		assertEquals("0", PerkManager.fetchNotifications());
	}

	@Test
	public void dataPointsAndLoginPagesOpenAndASignedInUserLogsOut() {
		PerkManager.launchDataPoints(activity);
		assertTrue(nextPage().startsWith(URLConstants.datapointsURL + "?api_key=" + KEY));
		// True means the login page was opened, because no user is signed in.
		assertTrue(PerkManager.launchLoginPage(activity));
		Intent login = shadowOf(app).getNextStartedActivity();
		assertTrue(login.getStringExtra("url").startsWith(URLConstants.loginURL + "?api_key=" + KEY));

		// The login page reaches its success address once the user has signed in.
		PerkSDKActivity page = Robolectric.buildActivity(PerkSDKActivity.class, login).setup().get();
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// Reaching the success address starts userInfoGET and finishes the page; idle then
		// delivers the user.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, URLConstants.sucessSignIn);
		idle();
		assertEquals("user-" + Utils.m_strAppsaholicID, PerkManager.getAppsaholicUserID());
		assertEquals("Maze Player", PerkManager.getAppsaholicUsername());
		assertEquals("0", PerkManager.getAppsaholicPendingPoints());
		// With a user signed in, launchLoginPage returns false and opens no page.
		assertFalse(PerkManager.launchLoginPage(activity));

		// Logging out is local and lets launchLoginPage open the page again.
		PerkManager.logoutUser();
		assertEquals("", PerkManager.getAppsaholicUserID());
		assertTrue(PerkManager.launchLoginPage(activity));
	}

	@Test
	public void adUnitsRunThroughTheirProviderToTheirPoints() throws Exception {
		// Per unit: the ad type, the provider page the server's choice leads to (TapSense for
		// video, PubNative otherwise), and the points it earns.
		String[][] units = {{"notification", URLConstants.pubNativeURL, "2"}, {"video", URLConstants.tapsenseURL, "8"},
				{"display", URLConstants.pubNativeURL, "3"}};
		for (String[] unit : units) {
			// Each unit starts with the test activity as the current context.
			Utils.m_objContext = activity;
			if (unit[0].equals("notification")) {
				PerkManager.showAdUnit("level_complete");
			} else if (unit[0].equals("video")) {
				PerkManager.showVideoAdUnit("level_complete");
			} else {
				PerkManager.showDisplayAdUnit("level_complete");
			}
			// Idle delivers the ad-start answer, which starts AdsActivity with the server's ad
			// source.
			idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(AdsActivity.class.getName(), started.getComponent().getClassName());
			// Setup runs AdsActivity's onCreate, which loads the provider and opens its page.
			ActivityController<AdsActivity> ad = Robolectric.buildActivity(AdsActivity.class, started).setup();
			assertTrue(nextPage().startsWith(unit[1] + "api_key=" + KEY));
			assertEquals("Leaving application", nextHeard());

			// Coming back to AdsActivity runs onRestart, which posts the ad end and finishes the
			// activity.
			ad.pause().stop().restart();
			idle();
			assertEquals("Point Earned", nextHeard());
			assertEquals(Integer.parseInt(unit[2]), PerkManager.getEventPoints());
			assertEquals("You earned " + unit[2] + " points for an ad!", dialogText());
			assertTrue(ad.get().isFinishing());
		}
		// One unclaimed event per unit.
		assertEquals("3", PerkManager.fetchNotifications());
	}

	@Test
	public void settingsReachTheRequests() {
		// Optional values are sent only while non-empty, so they are reset to empty at the end for
		// other tests.
		PerkManager.setSubId("sub-7");
		PerkManager.setAdBlockStatus("1");
		PerkManager.trackEvent(activity, KEY, "daily_login", false, perkInterface);
		idle();
		Map<String, String> sent = Stubs.perkServer.lastForm("/v1/events.json");
		assertEquals("sub-7", sent.get("sub_id"));
		assertEquals("1", sent.get("ad_block_status"));
		// The api_key sent is the key PerkManager keeps.
		assertEquals(PerkManager.getAppKey(), sent.get("api_key"));
		PerkManager.setSubId("");
		PerkManager.setAdBlockStatus("");
	}
}
