/*
 * Result of an ad request: onSuccess receives the parsed AdRation, and onFailed receives a text
 * message.
 */
package com.yd.common.listener;

import com.yd.common.pojo.AdRation;

public interface ApiListener {
    void onSuccess(AdRation adRation);

    void onFailed(String message);
}
