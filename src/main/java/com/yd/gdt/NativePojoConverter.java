/*
 * Wraps one native ad, from either the unified or the older SDK data type, in a YdNativePojo whose
 * overridden methods forward view binding, exposure and clicks to the SDK and to GdtNativeAdapter.
 * toPojo keeps its state on the converter itself: the container, the click views, the pojo and the
 * adapter. So each converter serves one ad, and GdtNativeAdapter creates a new one per ad. For
 * unified ads the caller must call bindViewGroup and bindClickViews before render, because render
 * binds the SDK to that container and those views. refToPojo keeps no converter state and sets
 * click listeners directly on the given views.
 */
package com.yd.gdt;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.yd.common.pojo.YdNativePojo;

import java.util.List;

public class NativePojoConverter {
    private NativeAdContainer adContainer;
    private List<View> clickViews;
    /**
     * The pojo last built by toPojo; the exposure listener reads its isReportExposure flag.
     */
    YdNativePojo pojo;
    private GdtNativeAdapter adapter;

    YdNativePojo toPojo(final int index, final NativeUnifiedADData unifiedData, GdtNativeAdapter adapter) {
        this.adapter = adapter;
        pojo = new YdNativePojo() {
            @Override
            public void bindViewGroup(ViewGroup viewGroup) {
                // Swaps viewGroup for a NativeAdContainer that wraps it and keeps its layout
                // params. viewGroup must already sit inside a ViewGroup parent. The container takes
                // its old index in that parent.
                ViewGroup rootGroup = (ViewGroup) viewGroup.getParent();
                ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
                int childIndex = rootGroup.indexOfChild(viewGroup);
                rootGroup.removeView(viewGroup);

                adContainer = new NativeAdContainer(viewGroup.getContext());
                adContainer.addView(viewGroup);
                adContainer.setLayoutParams(params);
                rootGroup.addView(adContainer, childIndex);
            }

            @Override
            public void bindClickViews(List<View> views) {
                // The views are only stored here; they reach the SDK when render calls
                // bindAdEvents.
                clickViews = views;
            }

            @Override
            public void render() {
                bindAdEvents(unifiedData, index, uuid);
            }

            @Override
            public void reportDisplay() {

            }

            @Override
            public void clickAD(View clickView) {
                // A manual click only notifies the adapter; clicks the SDK detects arrive through
                // bindAdEvents.
                if (null != adapter) adapter.reportClick(index, uuid);
            }
        };

        pojo.title = unifiedData.getTitle();
        pojo.desc = unifiedData.getDesc();
        pojo.iconUrl = unifiedData.getIconUrl();
        pojo.imgUrl = unifiedData.getImgUrl();
        pojo.imgList = unifiedData.getImgList();
        pojo.btnText = unifiedButtonText(unifiedData);
        return pojo;
    }

    private void bindAdEvents(NativeUnifiedADData unifiedData, final int index, final String uuid) {
        // Passes a 0 by 0 FrameLayout.LayoutParams with the container and click views. adContainer
        // must be non-null here, so bindViewGroup has to have run first.
        unifiedData.bindAdToView(adContainer.getContext(), adContainer, new FrameLayout.LayoutParams(0, 0), clickViews);
        unifiedData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                Log.d("GdtPojoTransfer", "onADExposed: ");
                // The flag on the pojo keeps exposure to one report per ad, even if the SDK calls
                // this again.
                if (pojo != null && !pojo.isReportExposure) {
                    pojo.isReportExposure = true;
                    //上报曝光
                    if (null != adapter) adapter.reportExposure(uuid);
                }
            }

            @Override
            public void onADClicked() {
                Log.d("GdtPojoTransfer", "onADClicked:  clickUrl: " + unifiedData.ext.get("clickUrl"));
                // Clicks the SDK detects go through the same reportClick as clickAD, which drops
                // the click when the adapter has no listener.
                if (null != adapter) adapter.reportClick(index, uuid);
            }

            @Override
            public void onADError(AdError adError) {
                Log.d("GdtPojoTransfer", "onADError error code :" + adError.getErrorCode() + "  error msg: " + adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
                Log.d("GdtPojoTransfer", "onADStatusChanged: ");
            }
        });
    }

    /**
     * Non-app ads get one fixed label, and app ads are labelled by getAppStatus. Status 4 shows
     * the raw progress, so 37 gives "37%", and any unlisted status falls to the default label.
     */
    private String unifiedButtonText(NativeUnifiedADData adData) {
        if (adData == null) {
            return "……";
        }
        if (!adData.isAppAd()) {
            return "查看详情";
        }
        switch (adData.getAppStatus()) {
            case 0:
                return "下载";
            case 1:
                return "启动";
            case 2:
                return "更新";
            case 4:
                return adData.getProgress() + "%";
            case 8:
                return "安装";
            case 16:
                return "下载失败,点击重试";
            default:
                return "浏览";
        }
    }

    YdNativePojo refToPojo(final int index, final NativeADDataRef data, GdtNativeAdapter adapter) {
        YdNativePojo pojo = new YdNativePojo() {
            @Override
            public void bindViewGroup(ViewGroup viewGroup) {
                // Exposure goes to the SDK each time a view group is bound, but to the adapter
                // only once per pojo, through isReportExposure.
                data.onExposured(viewGroup);

                if (!isReportExposure) {
                    isReportExposure = true;
                    adapter.reportExposure(uuid);
                }
            }

            @Override
            public void bindClickViews(List<View> views) {
                for (View view : views) {
                    // Each view gets its own listener, which replaces any click listener already
                    // set on it.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            data.onClicked(v);
                            if (null != adapter)
                                adapter.reportClick(index, uuid);
                        }
                    });
                }
            }

            @Override
            public void render() {

            }

            @Override
            public void reportDisplay() {
            }

            @Override
            public void clickAD(View clickView) {
                data.onClicked(clickView);
                if (null != adapter) adapter.reportClick(index, uuid);
            }
        };

        pojo.title = data.getTitle();
        pojo.desc = data.getDesc();
        pojo.iconUrl = data.getIconUrl();
        pojo.imgUrl = data.getImgUrl();
        pojo.imgList = data.getImgList();
        pojo.btnText = refButtonText(data);
        return pojo;
    }

    /**
     * Uses the same status codes as unifiedButtonText but different labels. Status 4 with progress
     * 37 gives the download label plus "37%", and with progress 0 the label alone. Unlisted
     * statuses and non-app ads share one label.
     */
    private static String refButtonText(NativeADDataRef data) {
        if (null == data)
            return "……";
        if (!data.isAPP())
            return "查看详情";
        switch (data.getAPPStatus()) {
            case 0:
                return "点击下载";
            case 1:
                return "点击启动";
            case 2:
                return "点击更新";
            case 4:
                return data.getProgress() > 0 ? "下载中" + data.getProgress() + "%" : "下载中";
            case 8:
                return "下载完成";
            case 16:
                return "下载失败,点击重试";
        }
        return "查看详情";
    }
}
