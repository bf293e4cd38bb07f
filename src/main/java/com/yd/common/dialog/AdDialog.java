/*
 * Interstitial dialog that wraps a given ad view. The constructor stores the view and makes the
 * dialog cancelable. onCreate centres the view in a FrameLayout, lays a small close button over
 * its top right corner and makes the window background transparent.
 */
package com.yd.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 插屏弹窗: shows the ad view centred on a transparent window, with a close control at its top
 * right corner; back also closes it.
 */
public class AdDialog extends Dialog {
    private final View adView;

    /**
     * The view must have no parent.
     */
    public AdDialog(Context context, View adView) {
        // setCancelable(true) is what lets the back key dismiss the dialog.
        super(context);
        this.adView = adView;
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        float density = getContext().getResources().getDisplayMetrics().density;

        FrameLayout layout = new FrameLayout(getContext());
        // addView throws if adView already has a parent; that is the constructor's precondition.
        layout.addView(adView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        //关闭按钮
        TextView close = new TextView(getContext());
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        // Half-transparent black behind the "×" keeps it readable over any ad.
        close.setBackgroundColor(0x80000000);
        // 24 dp converted to pixels; at density 2.0 the button is 48 px square.
        int size = (int) (24 * density);
        layout.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(layout);
        // Without this the dialog's default window background would show around the ad.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
