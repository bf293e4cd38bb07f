/*
 * Base for SDK tests. Before each test it starts a fresh AdServer, builds a plain Activity and
 * inits YdConfig with it, as a host app does; after each test it stops the server. Tests give the
 * server answers by key with direct() and rations(). They request banners through sendBanner or
 * requestBanner, whose listener stores the outcome in the protected fields, and drive time with
 * await and advance. held() and answerHeld() let a test keep the server's answer back until after
 * a timeout has fired.
 */
package com.yd.ydsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.config.exception.YdError;
import com.yd.common.util.ClickGuard;
import com.yd.config.util.AppConfig;
import com.yd.config.util.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.AdServer;

/**
 * Starts the stand-in ad server and the SDK as a host app does, with an Activity to show ads in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected AdServer server;
    protected Activity activity;
    /** What the last banner request got back. */
    protected View bannerView;
    /**
     * sendBanner clears bannerView and bannerError before each request, so only the latest outcome
     * is seen; bannerClicks is never reset and counts across the whole test.
     */
    protected YdError bannerError;
    protected int bannerClicks;

    @Before
    public void startSdk() throws Exception {
        server = new AdServer().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YdConfig.getInstance().init(activity, "test-app");
        // ClickGuard keeps the last click time statically, while Robolectric restarts the clock for each test
        Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        // The static field is reset by reflection in every setup, before any test can click.
        last.setAccessible(true);
        last.setLong(null, -1000);
    }

    /** The host's next start after a 头条 ration stored its app id: init hands it to the TT SDK. */
    protected void restartWithStoredTtAppId() {
        AppConfig.getInstance().put("tt_app_id", "app-tt");
        YdConfig.getInstance().init(activity, "test-app");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Requests a banner as a host app does, and waits for its answer. */
    protected void requestBanner(String key) throws Exception {
        sendBanner(key);
        // Either field being set ends the wait; both stay null until the listener hears back.
        await(() -> bannerView != null || bannerError != null);
    }

    /** Requests a banner (3 seconds at most) without waiting. */
    protected void sendBanner(String key) {
        bannerView = null;
        bannerError = null;
        new YdBanner.Builder(activity).setKey(key).setWidth(640).setHeight(100).setMaxTimeoutSeconds(3)
                .setBannerListener(new AdViewBannerListener() {
                    @Override
                    public void onReceived(View view) {
                        bannerView = view;
                    }

                    @Override
                    public void onAdClick() {
                        bannerClicks++;
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        bannerError = error;
                    }
                }).build().requestBanner();
    }

    /** Runs the main looper (and waits for the HTTP threads) until the condition holds. */
    protected void await(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of about 10 ms of real time, then the test fails. idle() runs only
        // tasks that are already due and never moves the clock, so a delayed timeout needs
        // advance() instead.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    /** Lets the main looper's clock run on, so delayed tasks (timeouts, ticks) run. */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** The answer, given only once the latch opens: till then the server answers nothing else. */
    protected static JSONObject held(JSONObject answer, final CountDownLatch latch) throws Exception {
        // A copy whose toString blocks on the latch for up to 20 seconds, so the answer is held
        // back while the server serialises it.
        return new JSONObject(answer.toString()) {
            @Override
            public String toString() {
                try {
                    latch.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupted wait restores the thread's interrupt flag, and the answer is
                    // still sent.
                    Thread.currentThread().interrupt();
                }
                return super.toString();
            }
        };
    }

    /** Opens the latch and waits till the SDK's HTTP threads are done, then runs what they posted. */
    protected void answerHeld(CountDownLatch latch) throws Exception {
        latch.countDown();
        // The SDK's executor is cast to ThreadPoolExecutor to read its active count; advance(0)
        // then runs the posted callbacks without moving the clock, so no further timeouts fire.
        ThreadPoolExecutor http = (ThreadPoolExecutor) TaskExecutor.getInstance().getExecutor();
        await(() -> http.getActiveCount() == 0);
        advance(0);
    }

    /** A direct image ad as the server sends it. */
    protected static JSONObject imageAd(String name) throws Exception {
        // Every URL is built from the name, so tests can assert on each ad's image, landing page,
        // and impression and click hit counts.
        return new JSONObject().put("creative_type", "1").put("ad_type", "2").put("ac_type", "0")
                .put("title", name).put("img_url", "http://static.example/" + name + ".png")
                .put("click_url", "http://landing.example/" + name)
                .put("impress_notice_urls", new JSONArray().put("http://track.example/impr/" + name))
                .put("click_notice_urls", new JSONArray().put("http://track.example/click/" + name));
    }

    /** A config answer holding direct ads. */
    protected static JSONObject direct(JSONObject... ads) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject ad : ads) list.put(ad);
        // ret 0 with adInfos carries the direct ads; with no arguments the list is empty.
        return new JSONObject().put("ret", 0).put("uuid", "u-direct").put("adInfos", list);
    }

    /** A config answer holding one advertiser ration per name ("广点通", "头条"), each of the given weight and ad place type. */
    protected static JSONObject rations(int type, double weight, String... names) throws Exception {
        JSONArray list = new JSONArray();
        // Ids start at 1 and rise per name, so the name at index n gets advertiserId n+1,
        // app-(n+1) and place-(n+1); YdBannerTest's set() picks rations in this order.
        int id = 1;
        for (String name : names) {
            JSONObject place = new JSONObject().put("appId", "app-" + id).put("adPlaceId", "place-" + id).put("type", type);
            list.put(new JSONObject().put("advertiserId", id++).put("name", name).put("weight", weight)
                    .put("adplaces", new JSONArray().put(place)));
        }
        return new JSONObject().put("ret", 0).put("uuid", "u-ration").put("advertiser", list);
    }
}
