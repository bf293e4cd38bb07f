/*
 * Stand-in for the GDT ad SDK's BrowserType, not the real SDK: where a clicked native ad opens
 * its page; the stand-in opens nothing.
 */
package com.qq.e.ads.cfg;

public enum BrowserType {
    Inner
}
