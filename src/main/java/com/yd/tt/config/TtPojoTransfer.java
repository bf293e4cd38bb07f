/*
 * Converts one SDK feed ad into a YdNativePojo whose callbacks route back into this transfer.
 * ttToYd copies title, description, source, icon, first image and a button text, and keeps the
 * feed ad and adapter in fields; the pojo's bind methods store the container and click views, and
 * render registers them with the SDK. Exposure is reported to the adapter at most once, whether
 * reportDisplay or the SDK's show callback comes first, and both SDK click callbacks report a
 * click with the list index.
 */
package com.yd.tt.config;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.yd.common.pojo.YdNativePojo;
import com.yd.tt.TtFeedAdapter;

import java.util.List;

public class TtPojoTransfer {
    /**
     * Filled by the pojo's bind methods and read by registerInteraction; each ttToYd call
     * overwrites the ad, adapter and pojo fields, so one transfer serves one ad at a time.
     */
    private ViewGroup viewGroup;
    private List<View> clickViewList;
    YdNativePojo ydNativePojo;
    TTFeedAd ttFeedAd;
    TtFeedAdapter adapter;


    //将TtNative 转换成 YdNativePojo，成员都拷贝一份
    public YdNativePojo ttToYd(int index,TTFeedAd ttFeedAd,TtFeedAdapter adapter){
        this.ttFeedAd=ttFeedAd;
        this.adapter=adapter;
        // bindViewGroup and bindClickViews must run before render, because registerInteraction hands those fields
        // to registerViewForInteraction.
        ydNativePojo=new YdNativePojo() {
            @Override
            public void bindViewGroup(ViewGroup viewGroup) {
                TtPojoTransfer.this.viewGroup=viewGroup;
            }
            @Override
            public void bindClickViews(List<View> views) {
                TtPojoTransfer.this.clickViewList=views;
            }
            @Override
            public void render() {//注册视图交互
                // uuid here is the pojo's own field, passed with the index to the click and
                // exposure reports.
                registerInteraction(index, uuid);
            }
            @Override
            public void reportDisplay() {//上报曝光
                // The isReportExposure flag is shared with onAdShow in registerInteraction, so exposure is
                // reported at most once, whichever fires first.
                if(isReportExposure) return;
                isReportExposure=true;
                adapter.reportExposure(uuid);
            }
            // Left empty; clicks are reported from the SDK callbacks registered in
            // registerInteraction.
            @Override
            public void clickAD(View view) {
            }
        };
        ydNativePojo.title=ttFeedAd.getTitle();
        ydNativePojo.desc=ttFeedAd.getDescription();
        ydNativePojo.source=ttFeedAd.getSource();
        if(ttFeedAd.getIcon()!=null){
            ydNativePojo.iconUrl=ttFeedAd.getIcon().getImageUrl();
        }
        // Only the first image is copied; a null or empty list leaves imgUrl unset, as a null icon
        // leaves iconUrl unset.
        if(ttFeedAd.getImageList()!=null && ttFeedAd.getImageList().size()>0){
            ydNativePojo.imgUrl=ttFeedAd.getImageList().get(0).getImageUrl();
        }
        //根据互动类型设置按钮文字
        ydNativePojo.btnText=getADButtonText(ttFeedAd.getInteractionType());

        return ydNativePojo;
    }

    /**
     * 4 and 5 get their own texts; 2, 3 and every other value fall back to the same default text.
     */
    private static String getADButtonText(int interactionType) {
        switch (interactionType) {
            case 2:
                return "查看详情";
            case 3:
                return "查看详情";
            case 4:
                return "点击下载";
            case 5:
                return "立即拨打";
            default:
                return "查看详情";
        }
    }

    private void registerInteraction(int index,String uuid){
        // The same list is passed as both the clickable and the creative views.
        ttFeedAd.registerViewForInteraction(viewGroup,clickViewList, clickViewList, new TTNativeAd.AdInteractionListener() {//广告交互回调
            @Override   //广告展示了
            public void onAdShow(TTNativeAd ttNativeAd) {
                if (ttNativeAd != null)
                    if(ydNativePojo!=null &&!ydNativePojo.isReportExposure){//上报曝光
                        ydNativePojo.isReportExposure=true;
                        if(adapter!=null){
                            adapter.reportExposure(uuid);
                        }
                    }
            }

            // Creative clicks and ordinary clicks report identically, with the index given to
            // ttToYd.
            @Override//点击创意区域
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                if (ttNativeAd != null ) {
                    if(adapter !=null){
                        adapter.reportClick(index,uuid);
                    }
                }
            }

            @Override//点击广告
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                if (ttNativeAd != null) {
                    if(adapter !=null){
                        adapter.reportClick(index,uuid);
                    }
                }
            }
        });
    }
}
