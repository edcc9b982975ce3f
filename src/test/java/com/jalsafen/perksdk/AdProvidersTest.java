/*
 * Drives the survey, PubNative and TapSense providers against the server run by Stubs and checks
 * the whole path. Covered are the progress dialog while a survey offer is pending, the fallback
 * when there is no survey, the page and headers each ad opens, and the points and notification
 * each completed ad brings. The test activity and the helpers idle, nextHeard, nextPage and
 * dialogText come from PerkTestBase.
 */
package com.jalsafen.perksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pollfish.main.PollFish;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import start.Stubs;

@RunWith(RobolectricTestRunner.class)
public class AdProvidersTest extends PerkTestBase {

	@After
	public void noSurvey() {
		// The PollFish fields are static, so they are cleared after each test to keep one test's
		// survey out of the next.
		PollFish.surveyOffered = false;
		PollFish.lastRequestUUID = null;
	}

	private void loadPollfish() {
		Pollfish.loadPollfish();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog must show before the offer is answered; idle then delivers the
		// answer.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		idle();
	}

	@Test
	public void noSurveyGivesTheDialogAndContinueFallsBackToTheNextAd() {
		loadPollfish();
		// For the first request, the id is "PLF-", then the server's device id, then "-1".
		assertEquals("PLF-" + Utils.m_strAppsaholicID + "-1", PollFish.lastRequestUUID);
		assertEquals("No surveys available right now.  Try again later.", dialogText());

		// Continuing after "no survey" finishes the screen and falls back to the PubNative page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertTrue(nextPage().startsWith(URLConstants.pubNativeURL + "api_key=" + KEY));
	}

	@Test
	public void surveyPlayedThroughEarnsPointsAndItsCloseOpensTheClaimPage() throws Exception {
		PollFish.surveyOffered = true;
		loadPollfish();
		// With a survey offered, the progress dialog is gone before the survey opens.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		PollFish.openedListener.onPollfishOpened();
		// A completed survey reports to the ads endpoint with source "PLF" and earns the 15 points
		// the server gives.
		PollFish.completedListener.onPollfishSurveyCompleted(false, 100);
		idle();
		assertEquals("Points earned", nextHeard());
		assertEquals(15, PerkManager.getEventPoints());
		assertEquals("You earned 15 points for an ad!", PerkManager.getNotificationText());
		assertEquals("PLF", Stubs.perkServer.lastForm("/v1/ads.json").get("ad_source"));

		// Closing the survey finishes the screen, opens the claim page and leaves the unclaimed
		// flag false.
		PollFish.closedListener.onPollfishClosed();
		assertTrue(activity.isFinishing());
		assertTrue(nextPage().startsWith(URLConstants.claimNotificationURL));
		assertFalse(Utils.m_bIsUnclaimed);
	}

	@Test
	public void offerAnswerOtherThan200OrAFailedRequestStartsNoSurveyAndHidesTheProgress() throws Exception {
		// The server answers an id it doesn't know with a status other than 200, so no survey is
		// requested, and the progress dialog still goes away.
		Utils.m_strAppsaholicID = "no-such-device";
		loadPollfish();
		assertNull(PollFish.lastRequestUUID);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With the server stopped, the request fails outright; the finally block restarts it so
		// later tests still have one.
		Stubs.perkServer.stop();
		Stubs.perkServer = null;
		try {
			loadPollfish();
		} finally {
			Stubs.start();
		}
		assertNull(PollFish.lastRequestUUID);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the provider's page, checks its address and headers, then completes its ad. */
	private void playAd(String url, String source, String points, String... headers) throws Exception {
		// Opening a provider's page first fires "Leaving application".
		assertEquals("Leaving application", nextHeard());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(url, started.getStringExtra("url"));
		PerkSDKActivity page = Robolectric.buildActivity(PerkSDKActivity.class, started).setup().get();
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		Map<String, String> sent = shadowOf(webView).getLastAdditionalHttpHeaders();
		Bundle given = started.getBundleExtra("com.android.browser.headers");
		// The WebView's load carries exactly the header keys the intent carries, and each header
		// named by the caller keeps its value.
		assertEquals(given.keySet(), sent.keySet());
		for (String header : headers) {
			assertEquals(given.getString(header), sent.get(header));
		}
		// Device-Info is among them and holds the device description read at start-up.
		assertEquals(Utils.m_sDeviceInfo, sent.get("Device-Info"));

		if (source.equals("PNV")) {
			PubNative.onAdComplete();
		} else {
			TapSense.onAdComplete();
		}
		idle();
		assertEquals("Points earned", nextHeard());
		assertEquals(Integer.parseInt(points), PerkManager.getEventPoints());
		assertEquals("You earned " + points + " points for an ad!", dialogText());
		// The completed ad leaves one unclaimed event.
		assertEquals("1", PerkManager.fetchNotifications());
		assertEquals(source, Stubs.perkServer.lastForm("/v1/ads.json").get("ad_source"));
	}

	@Test
	public void pubNativePageAndAdEnd() throws Exception {
		PubNative.loadPubNative();
		// PubNative's page is addressed by the advertising id, and its ad earns 5 points.
		playAd(URLConstants.pubNativeURL + "api_key=" + KEY + "&advertising_id=" + Utils.m_strAdvertisingId, "PNV", "5");
	}

	@Test
	public void tapSensePageAndAdEnd() throws Exception {
		TapSense.loadTapSense();
		// TapSense's page is addressed by the server's id and forwards Accept-Language and
		// User-Agent; its ad earns 6 points.
		playAd(URLConstants.tapsenseURL + "api_key=" + KEY + "&appsaholic_id=" + Utils.m_strAppsaholicID, "TAP", "6",
				"Accept-Language", "User-Agent");
	}

	@Test
	public void failedAdEndStillShowsTheReturnNotificationAndRefreshesTheCount() {
		// The unknown id makes the ad end fail, yet the earlier notification text is shown again,
		// and the count request is still sent with that id.
		Utils.m_strAppsaholicID = "no-such-device";
		Utils.m_strNotificationText = "Earlier text";
		TapSense.onAdComplete();
		idle();
		assertEquals("Earlier text", dialogText());
		assertEquals("no-such-device", Stubs.perkServer.lastForm("/v1/events/unclaimed.json").get("appsaholic_id"));
	}
}
