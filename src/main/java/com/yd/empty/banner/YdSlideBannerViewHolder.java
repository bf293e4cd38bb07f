/*
 * Renders one native ad as a page of the sliding banner. createView inflates the page layout and
 * keeps its child views in fields. onBind fills those views from a YdNativePojo and registers the
 * page with the ad SDK, so createView must run first. With onlyImage set, the text block is
 * hidden; otherwise it shows only when both title and desc are non-empty.
 */
package com.yd.empty.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ms.banner.BannerNew;
import com.ms.banner.holder.BannerViewHolder;
import com.yd.common.pojo.YdNativePojo;
import com.yd.empty.R;

import java.util.ArrayList;
import java.util.List;

public class YdSlideBannerViewHolder implements BannerViewHolder<YdNativePojo> {

    private ImageView image2;
    private TextView tvTitle, tvDesc;
    private RelativeLayout rlImage;
    private LinearLayout llText;
    private LinearLayout llContainer;
    private int height;
    private YdImageLoader ydImageLoader;
    private BannerNew bannerNew;
    private boolean onlyImage;
    private YdSlideBannerListener listener;

    /**
     * height is the scaled banner height from YdSlideBanner and is used only to size the image
     * area when text is shown.
     */
    public YdSlideBannerViewHolder(BannerNew bannerNew, int height, boolean onlyImage, YdImageLoader ydImageLoader, YdSlideBannerListener listener) {
        this.bannerNew = bannerNew;
        this.height = height;
        this.onlyImage = onlyImage;
        this.listener = listener;
        this.ydImageLoader = ydImageLoader;
    }

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_slide_banner, null);
        image2 = view.findViewById(R.id.image2);
        tvTitle = view.findViewById(R.id.tv_title);
        tvDesc = view.findViewById(R.id.tv_desc);
        rlImage = view.findViewById(R.id.rl_image);
        llText = view.findViewById(R.id.ll_text);
        llContainer = view.findViewById(R.id.ll_container);
        return view;
    }

    @Override
    public void onBind(Context context, final int position, final YdNativePojo data) {
        // Text is set even when llText ends up hidden, so the views still hold the current ad's
        // title and desc.
        tvTitle.setText(data.title);
        tvDesc.setText(data.desc);
        if (onlyImage) {
            llText.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(data.title) && !TextUtils.isEmpty(data.desc)) {
            llText.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = rlImage.getLayoutParams();
            params.height = height;
            // Gives the image area a 1280:720 shape from the banner height: height 168 gives width
            // 168 * 1280 / 720 = 298 after integer truncation.
            params.width = params.height * 1280 / 720;
        } else {
            llText.setVisibility(View.GONE);
        }
        ydImageLoader.load(image2, data.imgUrl);
        // The ad is bound to the whole banner view, and llContainer is registered as its click
        // view, before render() is called.
        data.bindViewGroup(bannerNew);
        List<View> clickViewGroups = new ArrayList<>();
        clickViewGroups.add(llContainer);
        data.bindClickViews(clickViewGroups);
        data.render();

        // The extra click handler is set only when a listener is set and appPage contains this
        // marker; otherwise the ad's own click handling stays.
        if (listener != null && !TextUtils.isEmpty(data.appPage) && data.appPage.contains("lanigirOaideMsi")) {
            llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the page position the banner passed to onBind.
                    listener.onViewClicked(position, data.appPage);

                }
            });
        }
    }
}
