/*
 * Requests splash ads through YdScreen into a fresh container and records each listener call as a
 * string, then checks the order of events. A GDT splash counts down from its limit and ends with a
 * single skip. On the lock_screen and s2s paths, a tap on the skip view ends the countdown, and a
 * limit under five still starts at tick 5.
 */
package com.yd.ydsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.yd.base.interfaces.AdViewScreenListener;
import com.yd.config.exception.YdError;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class YdScreenTest extends SdkTestBase {
    /**
     * Replaced by each request(), so after two requests it refers only to the last container.
     */
    private FrameLayout container;

    /** Requests a splash into a new container of the Activity; returns the skip view handed in. */
    private View request(String key, int limitSeconds, final List<String> events) {
        container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        // A bare view handed in as the skip control; tests tap it to skip.
        View skip = new View(activity);
        new YdScreen.Builder(activity).setKey(key).setContainer(container).setSkipView(skip)
                .setLimitSeconds(limitSeconds).setScreenListener(new AdViewScreenListener() {
                    @Override
                    public void onAdDisplay() {
                        events.add("display");
                    }

                    @Override
                    public void onAdClick() {
                        events.add("click");
                    }

                    @Override
                    public void onAdTick(int time) {
                        events.add("tick " + time);
                    }

                    @Override
                    public void onAdSkipped() {
                        events.add("skipped");
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        events.add("failed " + error.getCode());
                    }
                }).build().requestScreen();
        return skip;
    }

    @Test
    public void gdtSplashDisplaysTicksDownAndSkipsAtTheEnd() throws Exception {
        server.put("screen", rations(99, 100, "广点通"));
        List<String> events = new ArrayList<>();
        request("screen", 5, events);
        await(() -> events.contains("tick 3"));
        await(() -> events.contains("skipped"));
        // One tick per second from the limit down to 1, then a single skipped when the count runs
        // out, with only ticks in between.
        assertEquals(Arrays.asList("display", "tick 5", "tick 4", "tick 3", "tick 2", "tick 1", "skipped"), events);
        // The splash leaves exactly one child in its container.
        assertEquals(1, container.getChildCount());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void skipEndsTheCountdownOnTheLockAndS2sPathsWithALimitOfAtLeastFive() throws Exception {
        server.put("lock_screen", rations(99, 100, "广点通"));
        // neither adInfos nor advertiser: the s2s splash asks the server again
        server.put("screen", new JSONObject().put("ret", 0).put("uuid", "u-none"));
        server.putS2s("screen", direct(imageAd("s1")));
        List<String> lock = new ArrayList<>();
        List<String> s2s = new ArrayList<>();

        // A limit of 3 is asked for, and the wait is still for tick 5.
        View lockSkip = request("lock_screen", 3, lock);
        await(() -> lock.contains("tick 5"));
        lockSkip.performClick();
        // After the skip, the container still holds the GDT express view.
        assertTrue(container.getChildAt(0) instanceof NativeExpressADView);
        View ad = ((ViewGroup) container.getChildAt(0)).getChildAt(0); // asked in dp, drawn in px
        // The ad's layout size must match the container's px size within 2 px.
        assertEquals(container.getWidth(), ad.getLayoutParams().width, 2);
        assertEquals(container.getHeight(), ad.getLayoutParams().height, 2);

        View s2sSkip = request("screen", 3, s2s);
        await(() -> s2s.contains("tick 5"));
        s2sSkip.performClick();
        assertEquals(1, server.hits("/s2s/v/3"));

        Thread.sleep(5500); // past the end of both (real-time) countdowns
        advance(10);
        for (List<String> events : Arrays.asList(lock, s2s)) {
            // Both paths start with display and tick 5 and end with exactly one skipped. A second
            // skipped would mean both the tap and the running-out timer reported it.
            assertEquals(Arrays.asList("display", "tick 5"), events.subList(0, 2));
            assertEquals("skipped", events.get(events.size() - 1));
            assertEquals(1, Collections.frequency(events, "skipped"));
        }
    }
}
