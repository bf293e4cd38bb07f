/*
 * Checks AdTracker's request, impression, display-effect, click and error logs for a GDT banner.
 * Each log's query is decrypted with Crypto and read as JSON. The banner path runs through the
 * shared test base, and each log is awaited before its fields are checked. A last case sends two
 * impressions straight away and checks that neither takes the other's ad place.
 */
package com.yd.base.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.util.Crypto;
import com.yd.ydsdk.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

/** AdTracker's logs as a GDT banner ration sends them. */
public class AdTrackerTest extends SdkTestBase {
    /** The one log whose path has the text, its encrypted query read back. */
    private JSONObject log(String path) throws Exception {
        // Exactly one hit is required, so a repeated log for the same path would make this wait
        // fail.
        await(() -> server.hits(path) == 1);
        for (String url : server.requests()) {
            if (url.contains(path)) {
                // Everything after the first '?' is the encrypted JSON; it is decrypted with the
                // same Crypto instance the tracker uses.
                return new JSONObject(Crypto.getInstance().decrypt(url.substring(url.indexOf('?') + 1)));
            }
        }
        return null;
    }

    @Test
    public void rationRequestImpressionEffectAndClickAreLogged() throws Exception {
        server.put("gdt-banner", rations(1, 100, "广点通"));
        requestBanner("gdt-banner");
        assertNotNull(bannerView);

        // The ration request log names the placement key, the ad place, the app id and one
        // requested ad.
        JSONObject requested = log("api.example:8081/yd3/log/v/3?");
        assertEquals("gdt-banner", requested.getString("mid"));
        assertEquals("place-1", requested.getString("adPlaceId"));
        assertEquals("app-1", requested.getString("appId"));
        assertEquals(1, requested.getInt("adCount"));
        // pid is the uuid of the ration answer, and advtp is 1 for this ration.
        JSONObject impression = log("/log/newMimpr/v3?");
        assertEquals("gdt-banner", impression.getString("mid"));
        assertEquals("u-ration", impression.getString("pid"));
        assertEquals(1, impression.getInt("advtp"));

        // The display-effect log is sent only once the banner is attached to the window.
        activity.setContentView(bannerView);
        assertEquals("place-1", log("/log/newImprEffect/v/3?").getString("adPlaceId"));
        ((ViewGroup) bannerView).getChildAt(0).performClick();
        assertEquals(1, bannerClicks);
        assertEquals("gdt-banner", log("/log/newMclick/v3?").getString("mid"));
    }

    @Test
    public void anAdapterErrorIsLoggedWithItsCode() throws Exception {
        JSONObject config = rations(1, 100, "广点通");
        // An empty appId makes the GDT adapter fail before any impression.
        config.getJSONArray("advertiser").getJSONObject(0).getJSONArray("adplaces").getJSONObject(0).put("appId", "");
        server.put("gdt-empty", config);
        requestBanner("gdt-empty");
        JSONObject error = log("/log/newErrorLog/v3?");
        // The adapter's own error code is sent as a string.
        assertEquals("2014001", error.getString("code"));
        assertEquals("gdt-empty", error.getString("mid"));
        // A failed ration sends no impression log.
        assertEquals(0, server.hits("/log/newMimpr/v3?"));
    }

    @Test
    public void twoQuickLogsEachCarryTheirOwnAdPlace() throws Exception {
        // Both calls go out immediately, so each log must carry its own ration rather than a
        // shared one.
        for (String id : new String[] {"a", "b"}) {
            AdPlace place = new AdPlace();
            place.adPlaceId = "place-" + id;
            Ration ration = new Ration();
            ration.adplaces = Collections.singletonList(place);
            AdTracker.getInstance().trackImpression("mid-" + id, "pid", ration);
        }
        await(() -> server.hits("/log/newMimpr/v3?") == 2);
        for (String url : server.requests()) {
            JSONObject log = new JSONObject(Crypto.getInstance().decrypt(url.substring(url.indexOf('?') + 1)));
            // "mid-a" maps to "place-a" and "mid-b" to "place-b", so crossed fields fail this
            // check.
            assertEquals(log.getString("mid").replace("mid-", "place-"), log.getString("adPlaceId"));
        }
    }
}
