/*
 * Text result callback used by HttpClient's doGet and doPost; exactly one method fires per
 * request.
 */
package com.yd.config.http;

/**
 * Answer of an HttpClient request read as text, delivered on the main looper.
 */
public interface HttpCallbackStringListener {
    void onSuccess(String response);

    void onError(Exception e);
}
