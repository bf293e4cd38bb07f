/*
 * Runs SpreadAdView splashes against the test server and records each listener callback as a
 * string per splash. One case checks the GDT, TT and server-to-server sources: each puts one ad
 * view in its container and a counting skip button above it, and each ends in exactly one display
 * and one close. The other case checks the failure paths: an empty answer fails at once with code
 * 0. An answer held back, or one never sent, fails with 7423 when the countdown ends, and a late
 * answer does not add further callbacks.
 */
package com.yd.base.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yd.base.interfaces.AdViewSpreadListener;
import com.yd.config.exception.YdError;
import com.yd.ydsdk.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SpreadAdViewTest extends SdkTestBase {
    /**
     * The skip callback appends the splash key here, so the test can tell which splash was
     * skipped.
     */
    private final List<String> skips = new ArrayList<>();

    /** Shows a splash in a new container of the Activity, its callbacks going to the given list. */
    private SpreadAdView show(final String key, final List<String> events) {
        // Each splash gets its own container, so several splashes can run side by side in one
        // Activity.
        RelativeLayout container = new RelativeLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        SpreadAdView spread = new SpreadAdView();
        // The lambda is the skip handler; the listener turns each callback into a word, with
        // failures carrying their error code.
        spread.show(new WeakReference<>(activity), key, container, v -> skips.add(key), new AdViewSpreadListener() {
            @Override
            public void onAdDisplay() {
                events.add("display");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdFailed(YdError error) {
                events.add("failed " + error.getCode());
            }
        });
        return spread;
    }

    private static String text(SpreadAdView spread) {
        return spread.skipButton.getText().toString();
    }

    @Test
    public void gdtTtAndS2sSplashesShowUnderACountingSkipButtonAndCloseAtTheEnd() throws Exception {
        // a 头条 ration stored its app id; the host's next start hands it to the TT SDK
        restartWithStoredTtAppId();
        // "spread-s2s" answers with no ration and a uuid, so the server-to-server direct ad is
        // what fills it.
        server.put("spread-gdt", rations(7, 100, "广点通")).put("spread-tt", rations(7, 100, "头条"))
                .put("spread-s2s", new JSONObject().put("ret", 0).put("uuid", "u-none"))
                .putS2s("spread-s2s", direct(imageAd("s1")));
        List<String> gdt = new ArrayList<>(), tt = new ArrayList<>(), s2s = new ArrayList<>();
        SpreadAdView gdtView = show("spread-gdt", gdt);
        SpreadAdView ttView = show("spread-tt", tt);
        SpreadAdView s2sView = show("spread-s2s", s2s);

        await(() -> gdt.contains("display") && tt.contains("display") && s2s.contains("display"));
        // The skip button is the second child of the ad container's parent, so it is drawn above
        // the ad.
        assertSame(gdtView.skipButton, ((ViewGroup) gdtView.adContainer.getParent()).getChildAt(1));
        for (SpreadAdView spread : Arrays.asList(gdtView, ttView, s2sView)) {
            // Each source put exactly one view into its container.
            assertEquals(1, spread.adContainer.getChildCount());
        }
        // The test waits until the countdown text reaches "3s" before clicking skip.
        await(() -> text(gdtView).startsWith("3s"));
        gdtView.skipButton.performClick();
        // Only the clicked splash reports a skip; the others close when their countdown ends.
        assertEquals(Arrays.asList("spread-gdt"), skips);

        // A skipped splash and an expired one both end with a single close and no click or failure
        // callback.
        await(() -> gdt.contains("close") && tt.contains("close") && s2s.contains("close"));
        for (List<String> events : Arrays.asList(gdt, tt, s2s)) {
            assertEquals(Arrays.asList("display", "close"), events);
        }
    }

    @Test
    public void nothingCameIs7423AtTheCountdownEndAndAFailureClosesOnce() throws Exception {
        // no ration and no s2s ad: failed at once
        server.put("spread-empty", new JSONObject().put("ret", 0).put("uuid", "u-none"));
        List<String> empty = new ArrayList<>();
        show("spread-empty", empty);
        await(() -> empty.contains("close"));

        // the ad comes only after the countdown end
        CountDownLatch answer = new CountDownLatch(1);
        // The answer is withheld until the latch is released below, so it arrives after the
        // countdown has already ended.
        server.put("spread-late", held(rations(7, 100, "广点通"), answer));
        List<String> late = new ArrayList<>();
        show("spread-late", late);
        // Two config requests so far, one for "spread-empty" and one for "spread-late", so the
        // late request is pending.
        await(() -> server.hits("mediaconfig") == 2);

        // the server takes the request but never answers: nothing comes
        List<String> nothing = new ArrayList<>();
        // Port 0 picks a free port; the socket never accepts, but the system still queues the
        // connection, so requests hang unanswered.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // While this port is set, HTTP requests connect to the silent socket.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            SpreadAdView spread = show("spread-nothing", nothing);
            // The countdown is visible even though no ad came.
            await(() -> text(spread).startsWith("3s"));
            await(() -> !nothing.isEmpty() && !late.isEmpty());
        }
        // The server port is restored so that later requests reach the test server again.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The held answer arrives only now, after "spread-late" has timed out, and it must not add
        // callbacks.
        answerHeld(answer);

        // A timeout reports 7423 and closes once; the empty answer reports code 0.
        assertEquals(Arrays.asList("failed 7423", "close"), nothing);
        assertEquals(Arrays.asList("failed 7423", "close"), late);
        assertEquals(Arrays.asList("failed 0", "close"), empty);
    }
}
