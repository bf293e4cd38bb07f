/*
 * Stand-in for the TT ad SDK's AdSlot, not the real SDK: written from this project's callers only.
 * It keeps the code id and the ad count, which the stand-in's loads use; the other settings are
 * taken and ignored.
 */
package com.bytedance.sdk.openadsdk;

/**
 * One ad request: the code id of the ad place and how many ads to load.
 */
public class AdSlot {
    String codeId;
    int adCount = 1;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
