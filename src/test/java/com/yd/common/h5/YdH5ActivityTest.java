/*
 * Tests the SDK's web page Activity. open() calls YdH5Activity.launch, takes the intent that call
 * started, and builds the Activity from it under Robolectric. It then keeps the header bar and the
 * SignUrlWebView it finds in the content frame. The first test checks the loaded URL, the three
 * header icons, and that downloads leave the page as an ACTION_VIEW browsable intent. The second
 * drives the header icons for refresh, back and close. Both tests need open() to run first,
 * because header and web are set only there.
 */
package com.yd.common.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yd.ydsdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class YdH5ActivityTest extends SdkTestBase {
    private static final String PAGE = "http://landing.example/page";

    /**
     * Point at the views of the page opened last; icon(n) reads header, so a test must call open()
     * before using either field.
     */
    private ViewGroup header;
    private SignUrlWebView web;

    /** Launches the page as the SDK does and starts the activity from the intent it sent. */
    private YdH5Activity open() {
        YdH5Activity.launch(activity, PAGE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(YdH5Activity.class.getName(), intent.getComponent().getClassName());
        YdH5Activity page = Robolectric.buildActivity(YdH5Activity.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        // The view tree is read by position: the content frame's first child is the header and its
        // second is the web view, so reordering the layout breaks these casts.
        ViewGroup frame = (ViewGroup) content.getChildAt(0);
        header = (ViewGroup) frame.getChildAt(0);
        web = (SignUrlWebView) frame.getChildAt(1);
        return page;
    }

    private ImageView icon(int index) {
        return (ImageView) header.getChildAt(index);
    }

    @Test
    public void pageShowsUnderHeaderAndDownloadsGoToTheBrowser() {
        YdH5Activity page = open();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Three icons, each drawn from a bitmap; the second test uses index 0 as back, 1 as close
        // and 2 as refresh.
        assertEquals(3, header.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(((BitmapDrawable) icon(i).getDrawable()).getBitmap());
        }

        ShadowWebView shadow = shadowOf(web);
        shadow.getDownloadListener().onDownloadStart("http://cdn.example/app.apk", "ua", "", "application/vnd.android.package-archive", 2048);
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://cdn.example/app.apk", browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));

        // a link no installed app opens leaves the page as it is
        shadowOf(page.getApplication()).checkActivities(true);
        shadow.getDownloadListener().onDownloadStart("blob:http://landing.example/file", "ua", "", "application/pdf", 10);
        assertFalse(page.isFinishing());
    }

    @Test
    public void headerRefreshesStepsBackAndCloses() {
        YdH5Activity page = open();
        icon(2).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // a page followed from the start page: back steps back in the WebView
        shadowOf(web).setCanGoBack(true);
        web.loadUrl("http://landing.example/next");
        icon(0).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // on the start page, back closes even with history behind it
        web.loadUrl(PAGE);
        icon(0).performClick();
        assertTrue(page.isFinishing());

        // A fresh page, because the first is finishing; open() repoints header and web at it, so
        // icon(1) is the new page's close icon.
        YdH5Activity other = open();
        icon(1).performClick();
        assertTrue(other.isFinishing());
    }
}
