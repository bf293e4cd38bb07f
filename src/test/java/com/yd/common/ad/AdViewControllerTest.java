/*
 * Renders direct banner ads through the test server and clicks them, checking each ac_type's
 * effect. The types are: a landing page with macro-filled click notices and a guard against quick
 * second clicks; a download with a progress notification and an install offer, including types
 * that first ask the click URL for the file link; a deep link with fallback codes; and a mini
 * program that falls back to requesting the click URL. Because of ClickGuard, show waits 600 ms of
 * fake time before returning the image, and so does every repeated click.
 */
package com.yd.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yd.common.h5.YdH5Activity;
import com.yd.common.util.ClickGuard;
import com.yd.ydsdk.SdkTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Clicks on a direct banner ad, which AdViewController renders, by its ac_type. */
public class AdViewControllerTest extends SdkTestBase {


    private ShadowApplication app() {
        return shadowOf(activity.getApplication());
    }

    /**
     * app_package is "com.example." plus the name, which becomes the downloaded file's name and
     * the installed-app check.
     */
    private static JSONObject ad(String name, String acType) throws Exception {
        return imageAd(name).put("ac_type", acType).put("app_package", "com.example." + name);
    }

    /** Requests a banner holding the ad, shows it 30 px from the left and returns the clickable image. */
    private View show(JSONObject ad) throws Exception {
        // The ad's title is its placement key, so each ad is served under its own key.
        String key = ad.getString("title");
        server.put(key, direct(ad));
        requestBanner(key);
        FrameLayout root = new FrameLayout(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(640, 100);
        // The left margin of 30 px is the x value that the click macros are expected to carry.
        lp.setMargins(30, 40, 0, 0);
        root.addView(bannerView, lp);
        activity.setContentView(root);
        // Without this wait, the first click could fall inside the guard interval and be ignored.
        advance(600); // past ClickGuard's interval since any click before
        return ((ViewGroup) bannerView).getChildAt(0);
    }

    @Test
    public void landingPageClickReportsNoticesWithMacrosAndRefusesAQuickSecondClick() throws Exception {
        View image = show(ad("land", "0").put("click_position", "1")
                .put("click_url", "http://landing.example/land?x=__DOWN_X__&y=__UP_Y__")
                .put("click_notice_urls", new JSONArray().put("http://track.example/click/land?dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__"))
                .put("before_impress_notice_urls", new JSONArray().put("http://track.example/before/land")));
        // The impression notice and the pre-impression notice are each sent once before any click.
        await(() -> server.hits("track.example/impr/land") == 1 && server.hits("track.example/before/land") == 1);
        int[] at = new int[2];
        image.getLocationOnScreen(at);
        // The image sits at x = 30 on screen, the value expected in the macros.
        assertEquals(30, at[0]);

        // performClick carries no touch point; the expected down and up macros equal the image's
        // own screen position.
        image.performClick();
        image.performClick();
        assertEquals(1, bannerClicks);
        // __DOWN_X__, __DOWN_Y__ and __UP_X__ are replaced by 30, the image's y and 30.
        String notice = "track.example/click/land?dx=30&dy=" + at[1] + "&ux=30";
        await(() -> server.hits(notice) == 1);
        Intent page = app().getNextStartedActivity();
        assertEquals(YdH5Activity.class.getName(), page.getComponent().getClassName());
        // The landing URL gets the same replacement before it opens in YdH5Activity.
        assertEquals("http://landing.example/land?x=30&y=" + at[1], page.getStringExtra("url"));

        // After the guard interval, a click counts again and sends the notice again.
        advance(600);
        image.performClick();
        assertEquals(2, bannerClicks);
        await(() -> server.hits(notice) == 2);
    }

    @Test
    public void downloadClicksShowProgressAndOfferTheInstall() throws Exception {
        View direct = show(ad("dl", "1").put("click_url", "http://dl.example/dl.apk")
                .put("download_start_notice_urls", new JSONArray().put("http://track.example/dl-start"))
                .put("download_notice_urls", new JSONArray().put("http://track.example/dl-done")));
        // ac_type "1" starts a download of click_url and shows a toast at once.
        direct.performClick();
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int progress = -1;
        // The loop runs main-looper tasks, sleeping when idle, until the install Activity starts
        // or 500 rounds pass, and keeps the last progress seen.
        for (int i = 0; i < 500 && app().peekNextStartedActivity() == null; i++) {
            if (looper.isIdle()) Thread.sleep(10); else looper.runOneTask();
            Notification n = shadowOf(nm).getNotification(0);
            if (n != null) progress = n.extras.getInt(Notification.EXTRA_PROGRESS);
        }
        // The last progress shown before the install offer is 100.
        assertEquals(100, progress);
        assertInstallOffered("com.example.dl.apk");
        // The progress notification is removed once the install is offered.
        assertEquals(0, shadowOf(nm).size());
        await(() -> server.hits("track.example/dl-start") == 1 && server.hits("track.example/dl-done") == 1);

        // "4" and "5" ask the click URL for dstlink (the stand-in answers .../app.apk) and download that
        show(ad("ask4", "4").put("click_url", "http://landing.example/click/ask4")).performClick();
        await(() -> app().peekNextStartedActivity() != null);
        assertInstallOffered("com.example.ask4.apk");
        // A click_url ending in "?" gets the s parameter appended directly, with no extra "&".
        View ask5 = show(ad("ask5", "5").put("click_url", "http://landing.example/click/ask5?"));
        ask5.performClick();
        await(() -> app().peekNextStartedActivity() != null);
        assertInstallOffered("com.example.ask5.apk");
        // The s value is URL-encoded JSON that begins with the click's down_x.
        assertEquals(1, server.hits("landing.example/click/ask5?s=%7B%22down_x%22"));
        // Both the "4" and the "5" ad downloaded the file from the returned link.
        assertEquals(2, server.hits("landing.example/app.apk"));
        // a second click asks the same URL again, not one with a second parameter appended
        advance(600);
        ask5.performClick();
        await(() -> server.hits("landing.example/click/ask5?s=") == 2);
        // No second s is appended after the first one's closing brace.
        assertEquals(0, server.hits("%7Ds="));
    }

    private void assertInstallOffered(String file) {
        Intent install = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is named after app_package, not after the download URL.
        assertTrue(install.getDataString(), install.getDataString().endsWith("/" + file));
    }

    @Test
    public void deepLinkOpensTheAppOrTheLandingPageReportingItsCode() throws Exception {
        View image = show(ad("dp", "6").put("deep_url", "dpapp://open/item")
                .put("deeplink_notice_urls", new JSONArray().put("http://track.example/dp?code=__DP_CODE__")));
        // The app is not installed, so the landing page opens and code 3 is reported.
        image.performClick();
        assertEquals(YdH5Activity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
        await(() -> server.hits("dp?code=3") == 1);

        // Installing the package named in app_package makes the deep link the path taken.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.dp";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        advance(600);
        image.performClick();
        // The deep link is started as an Intent with its URL as the data, and code 1 is reported.
        Intent open = app().getNextStartedActivity();
        assertEquals("dpapp://open/item", open.getDataString());
        await(() -> server.hits("dp?code=1") == 1);

        // installed, but nothing answers the link: the landing page, code 2
        app().checkActivities(true);
        advance(600);
        image.performClick();
        assertEquals(YdH5Activity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
        await(() -> server.hits("dp?code=2") == 1);
    }

    @Test
    public void miniProgramClickRequestsTheClickUrl() throws Exception {
        // WXAPIFactory makes the real API; with no WeChat installed its sendReq fails the signature check
        show(ad("mini", "7").put("wxAppId", "wx-app").put("miniProgramOriginId", "gh_origin")
                .put("miniPath", "pages/index")).performClick();
        await(() -> server.hits("landing.example/mini") == 1);
        assertEquals(1, bannerClicks);
        // No Activity is started; the click is counted and then both the click URL and its notice
        // are requested.
        assertNull(app().peekNextStartedActivity());
        await(() -> server.hits("track.example/click/mini") == 1);
    }
}
