/*
 * Runs ExampleActivity end to end in one Robolectric test. It starts an AdServer, gives the banner
 * key a direct image ad and the native key one ration, builds the Activity, and lets it run for
 * about two seconds. At the end it prints the requests the server received and stops the server.
 */
package com.yd.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import standin.AdServer;

/**
 * Runs the example under Robolectric against the stand-in ad server: `mvn -B test -Dtest=ExampleMain`.
 * The banner placement holds a direct image ad, the native placement a GDT ration.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {
    @Test
    public void run() throws Exception {
        AdServer server = new AdServer().start();
        server.put("example_banner", new JSONObject("{\"ret\":0,\"uuid\":\"example\",\"adInfos\":[{\"creative_type\":\"1\","
                + "\"ad_type\":\"2\",\"ac_type\":\"0\",\"img_url\":\"http://static.example/banner.png\","
                + "\"click_url\":\"http://landing.example/banner\",\"impress_notice_urls\":[\"http://track.example/impr\"]}]}"));
        server.put("example_native", new JSONObject("{\"ret\":0,\"uuid\":\"example\",\"advertiser\":[{\"advertiserId\":1,"
                + "\"name\":\"广点通\",\"weight\":100,\"adplaces\":[{\"appId\":\"app\",\"adPlaceId\":\"place\",\"type\":3}]}]}"));
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // Each of the 200 rounds moves the looper clock on by 10 ms so timeouts can fire, and
        // sleeps 10 ms so the SDK's HTTP threads get real time to answer.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        System.out.println("server saw: " + server.requests());
        server.stop();
    }
}
