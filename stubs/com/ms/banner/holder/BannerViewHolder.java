/*
 * Replacement for com.ms.banner's BannerViewHolder (not served in a registry with this API): makes and
 * binds the view of one banner page.
 */
package com.ms.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * Makes the view of a page and binds it to the page's data.
 */
public interface BannerViewHolder<T> {

    View createView(Context context);

    void onBind(Context context, int position, T data);
}
