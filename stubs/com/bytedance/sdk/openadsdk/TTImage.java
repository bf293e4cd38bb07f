/*
 * Stand-in for the image type of the TT ad SDK's feed ads, not the real SDK: written from this
 * project's callers only, which read nothing but its url.
 */
package com.bytedance.sdk.openadsdk;

/**
 * An image of a feed ad.
 */
public class TTImage {
    private final String imageUrl;

    TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
