/*
 * Drives YdInterstitial through its builder and checks the dialog it shows. request() expects
 * exactly one display and no failure, and returns the newest Robolectric dialog, which must differ
 * from the one before the call and be showing. Direct and s2s image ads appear in the SDK's
 * AdDialog, while GDT and TT rations show another kind of dialog. A late s2s answer must end only
 * in the timeout error, and bad arguments only in toasts with no config request.
 */
package com.yd.ydsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yd.base.interfaces.AdViewInterstitialListener;
import com.yd.common.dialog.AdDialog;
import com.yd.config.exception.YdError;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;

public class YdInterstitialTest extends SdkTestBase {
    /**
     * Written by the one listener shared by every request in a test; request() zeroes both before
     * each call.
     */
    private int displays;
    private YdError failed;

    private final AdViewInterstitialListener listener = new AdViewInterstitialListener() {
        @Override
        public void onAdDisplay() {
            displays++;
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdFailed(YdError error) {
            failed = error;
        }
    };

    /** Requests an interstitial and returns the dialog it shows. */
    private Dialog request(String key) throws Exception {
        // Taken before the request so the await below can tell a newly shown dialog from one left
        // by an earlier request in the same test.
        Dialog before = ShadowDialog.getLatestDialog();
        displays = 0;
        failed = null;
        new YdInterstitial.Builder(activity).setKey(key).setInterstitialListener(listener).build().requestInterstitial();
        await(() -> displays > 0 || failed != null);
        assertNull(failed);
        // A second onAdDisplay for one request would fail here, so each ad must be reported once.
        assertEquals(1, displays);
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** An AdDialog whose layout holds the ad's view with its image. */
    private static void assertShowsImage(Dialog dialog) {
        assertTrue(dialog instanceof AdDialog);
        // The dialog's content frame holds the SDK's layout. Its first child is the ad view, whose
        // first child must be an ImageView; the casts throw if that tree changes.
        ViewGroup layout = (ViewGroup) ((FrameLayout) dialog.findViewById(android.R.id.content)).getChildAt(0);
        View ad = layout.getChildAt(0);
        assertTrue(((RelativeLayout) ad).getChildAt(0) instanceof ImageView);
    }

    @Test
    public void directGdtTtAndS2sInterstitialsAreShown() throws Exception {
        server.put("direct", direct(imageAd("p1")));
        assertShowsImage(request("direct"));

        server.put("gdt", rations(2, 100, "广点通"));
        // Only the dialog's type is checked: a GDT interstitial is shown in some dialog other than
        // AdDialog.
        assertFalse(request("gdt") instanceof AdDialog);

        // A TT ration needs an app id handed to TTAdSdk.init at start; without one the stub's
        // loads end in onError.
        restartWithStoredTtAppId();
        server.put("tt", rations(2, 100, "头条"));
        assertFalse(request("tt") instanceof AdDialog);

        server.put("s2s", new JSONObject().put("ret", 0).put("uuid", "u-s2s"));
        server.putS2s("s2s", direct(imageAd("p2")));
        assertShowsImage(request("s2s"));
        assertEquals(1, server.hits("/s2s/v/3"));
    }

    @Test
    public void anS2sInterstitialArrivingAfterTheTimeoutIsNotShown() throws Exception {
        server.put("late", new JSONObject().put("ret", 0).put("uuid", "u-late"));
        server.putS2s("late", direct(imageAd("l1")));
        Dialog before = ShadowDialog.getLatestDialog();
        new YdInterstitial.Builder(activity).setKey("late").setInterstitialListener(listener).build().requestInterstitial();
        // The clock is only moved once the s2s request is out. Advancing 5000 ms then ends the
        // request with code 7423, the one this test expects after the timeout.
        await(() -> server.hits("/s2s/v/3") == 1);
        advance(5000);
        assertEquals(7423, failed.getCode());
        await(() -> server.hits("track.example/impr/l1") == 1); // the view was made after the timeout
        // No display and no new dialog: the late ad must stay hidden even though its impression
        // was reported.
        assertEquals(0, displays);
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void missingActivityKeyOrListenerIsToasted() throws Exception {
        Context app = activity.getApplicationContext();
        // An application Context is refused with a toast before any request is made.
        new YdInterstitial.Builder(app).setKey("k").setInterstitialListener(listener).build().requestInterstitial();
        assertEquals("请传入持有Activity引用的Context", ShadowToast.getTextOfLatestToast());
        // A WeakReference to null stands for a collected Activity. Only that the call returns
        // without throwing is checked; no toast text is asserted.
        new YdInterstitial(new WeakReference<Context>(null), "k", listener).requestInterstitial(); // the Activity was collected

        new YdInterstitial.Builder(activity).setInterstitialListener(listener).build().requestInterstitial();
        assertEquals("参数不齐全", ShadowToast.getTextOfLatestToast());
        // Reset because the previous call left the same toast text, which would otherwise let the
        // next assertion pass on its own.
        ShadowToast.reset();
        new YdInterstitial.Builder(activity).setKey("k").build().requestInterstitial();
        assertEquals("参数不齐全", ShadowToast.getTextOfLatestToast());
        // None of the rejected requests reached the config endpoint.
        assertEquals(0, server.hits("mediaconfig"));
    }
}
