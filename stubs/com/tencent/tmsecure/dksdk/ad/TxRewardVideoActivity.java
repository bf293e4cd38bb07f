/*
 * Stand-in for the TMS ad SDK's TxRewardVideoActivity, not the real SDK: written from this
 * project's callers only. It plays nothing: it shows a plain solid-colour view, and a tap closes it.
 */
package com.tencent.tmsecure.dksdk.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * The screen the reward video plays on.
 */
public class TxRewardVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setBackgroundColor(Color.DKGRAY);
        view.setOnClickListener(v -> finish());
        setContentView(view);
    }
}
