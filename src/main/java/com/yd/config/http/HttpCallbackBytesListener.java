/*
 * Byte-array result callback used by HttpClient's byte-returning doGet; exactly one method fires
 * per request.
 */
package com.yd.config.http;

/**
 * Answer of an HttpClient request read as raw bytes (images, files), delivered on the main looper.
 */
public interface HttpCallbackBytesListener {
    void onSuccess(byte[] data);

    void onError(Exception e);
}
