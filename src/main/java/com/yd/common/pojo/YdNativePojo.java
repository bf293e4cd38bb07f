/*
 * Base for a native ad shown in the app's own views. It holds the shared text and image fields,
 * and subclasses supply rendering, view binding, click registration, display reporting and click
 * handling. The isReportExposure flag has no logic here, so setting and checking it falls to
 * subclasses and callers.
 */
package com.yd.common.pojo;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class YdNativePojo {


    public String title;
    public String desc;
    public String iconUrl;
    public String imgUrl;
    public String btnText;
    public List<String> imgList;
    public String uuid;
    public String source;
    public String appPage;
    /**
     * 是否已经进行曝光
     */
    public boolean isReportExposure;


    /**
     * 渲染数据
     */
    public abstract void render();

    /**
     * 绑定展示广告的view
     */
    public abstract void bindViewGroup(ViewGroup adView);

    /**
     * 注册点击事件
     */
    public abstract void bindClickViews(List<View> views);


    /**
     * 上报展示
     */
    public abstract void reportDisplay();


    /**
     * 点击广告 向广告商 上报
     */
    public abstract void clickAD(View view);

    /**
     * Only the title, description, icon, image and button text are printed.
     */
    @Override
    public String toString() {
        return "YdNativePojo{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", btnText='" + btnText + '\'' +
                '}';
    }


}
