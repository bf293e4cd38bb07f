/*
 * Loads rewarded videos with VideoAdManager and records each callback as a string. The first case
 * plays a TT video from prepared to close, checks that the load timeout stays silent once the
 * video is ready, and shows that a weight of 0 sends the load to the TMS player Activity instead.
 * The second case pins the timeout: a limit of 3 seconds fails with 7423 at exactly 3000 ms of
 * fake time, never at 2999.
 */
package com.yd.base.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.tmsecure.dksdk.ad.TxRewardVideoActivity;
import com.yd.base.interfaces.AdViewVideoListener;
import com.yd.config.exception.YdError;
import com.yd.ydsdk.SdkTestBase;

import org.junit.Test;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VideoAdManagerTest extends SdkTestBase {

    /**
     * timeoutSeconds is the load limit in seconds, which the manager turns into milliseconds.
     */
    private VideoAdManager load(String key, int timeoutSeconds, final List<String> events) {
        VideoAdManager video = new VideoAdManager();
        // Failures are recorded with their error code so that the timeout's 7423 can be matched.
        video.loadVideo(new WeakReference<>(activity), key, 1, 1, timeoutSeconds, new AdViewVideoListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onVideoPrepared() {
                events.add("prepared");
            }

            @Override
            public void onVideoReward() {
                events.add("reward");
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
        return video;
    }

    @Test
    public void ttVideoPreparesAndPlaysAndTheS2sVideoOpensItsPlayer() throws Exception {
        // a 头条 ration stored its app id; the host's next start hands it to the TT SDK
        restartWithStoredTtAppId();
        server.put("video", rations(5, 100, "头条"));
        List<String> events = new ArrayList<>();
        VideoAdManager tt = load("video", 5, events);
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("prepared"), events);
        // Ready only after "prepared", and before show is called.
        assertTrue(tt.isAdReady());
        // A video that is already prepared is not failed by the timeout.
        advance(5000); // the timeout stays silent once prepared
        tt.show();
        await(() -> events.contains("close"));
        assertEquals(Arrays.asList("prepared", "show", "reward", "close"), events);
        // A played video is used up, so it is no longer ready.
        assertFalse(tt.isAdReady());

        // weights below 100 leave the rest to the s2s (TMS) video
        server.put("video-s2s", rations(5, 0, "头条"));
        List<String> s2sEvents = new ArrayList<>();
        VideoAdManager s2s = load("video-s2s", 5, s2sEvents);
        await(() -> !s2sEvents.isEmpty());
        assertEquals(Arrays.asList("prepared"), s2sEvents);
        assertTrue(s2s.isAdReady());
        s2s.show();
        // Showing the server-to-server video starts TxRewardVideoActivity rather than playing in
        // place.
        assertEquals(TxRewardVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeoutComesAfterTheGivenSecondsInMilliseconds() throws Exception {
        // the server takes the request but never answers: nothing comes
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            List<String> events = new ArrayList<>();
            load("video", 3, events);
            // At 2999 ms nothing has happened yet.
            advance(2999);
            assertEquals(Collections.emptyList(), events);
            // One more millisecond reaches 3 × 1000 ms and the failure fires exactly once.
            advance(1);
            assertEquals(Arrays.asList("failed 7423"), events);
        }
    }
}
