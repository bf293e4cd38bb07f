/*
 * Displays one ad from a list and handles its clicks. showAd stores the context, first ad, style
 * and size in fields and reports the ad, then picks a path. Creative type 1 downloads the image
 * (as a GIF for style 8) and wraps it in a sized RelativeLayout that goes to onAdViewReceived;
 * type 2 passes the whole list to onNativeAdReceived. Click listeners record the click position on
 * adInfo and call onAdClicked, which picks a download, deep link, mini program or web page by
 * ac_type. Each showAd overwrites the fields, so one controller serves one ad at a time.
 */
package com.yd.common.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yd.common.net.HttpClient;
import com.yd.common.util.ClickGuard;
import com.yd.common.h5.YdH5Activity;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.exception.YdError;
import com.yd.config.util.DeviceInfo;
import com.yd.config.http.HttpCallbackBytesListener;
import com.yd.config.http.HttpCallbackStringListener;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class AdViewController {
    private int adStyle;
    /**
     * Held weakly, yet every use calls get() directly, so the context must still be alive when
     * images load or clicks arrive.
     */
    private WeakReference<Context> contextRef;
    /**
     * The ad being shown; click handlers and network callbacks read it and change it in place.
     */
    private AdInfoPoJo adInfo;
    private int viewWidth;
    private int viewHeight;

    /**
     * listInfo must be non-empty, and only its first element drives the view path. reportAdInfo
     * runs first; for creative types other than 1 and 2, nothing else happens after that report.
     */
    public void showAd(WeakReference<Context> contextRef,List<AdInfoPoJo> listInfo, int adStyle, int viewWidth, int viewHeight, OnYqAdListener listener) {
        this.contextRef = contextRef;
        this.adInfo = listInfo.get(0);
        this.adStyle = adStyle;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        AdReporter.getInstance().reportAdInfo(adInfo);
        if (adInfo.creative_type.equals("1")) {
            showGifAd(listener);
        } else if (adInfo.creative_type.equals("2")){
            // Native ads with adtype "1" get no callback here; all others receive the full list,
            // not just the first item.
            if(!adInfo.adtype.equals("1")){
                listener.onNativeAdReceived(listInfo);
            }
        }
    }

    private void showGifAd(final OnYqAdListener listener) {
        // Only style 8 tries an animated GIF; every other style goes straight to the static image
        // path.
        if (8 ==  adStyle) {
            try {
                // Checks at runtime that the GIF library is present; if it is not, the exception
                // falls through to the static image path below.
                Class.forName("pl.droidsonroids.gif.GifImageView");
                final GifImageView gifImageView = new GifImageView(contextRef.get());
                gifImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getX and getY are relative to the parent, while getLocationOnScreen
                        // gives absolute coordinates. Both are stored on adInfo before
                        // onAdClicked, so the click handling that follows sees this click's
                        // position.
                        adInfo.r_pos_x = v.getX();
                        adInfo.r_pos_y = v.getY();
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        adInfo.a_pos_x = location[0];
                        adInfo.a_pos_y = location[1];
                        onAdClicked(listener);
                    }
                });
                HttpClient.getInstance().doGet(adInfo.img_url, new HttpCallbackBytesListener() {
                    @Override
                    public void onSuccess(byte[] data) {
                        try {
                            // If the bytes are not a decodable GIF, the catch retries with
                            // showImageAd, which downloads the same URL again and shows it as a
                            // bitmap.
                            pl.droidsonroids.gif.GifDrawable gifDrawable = new pl.droidsonroids.gif.GifDrawable(data);
                            gifImageView.setImageDrawable(gifDrawable);
                            wrapInLayout(gifImageView, listener);
                            // Exposure is reported only after the view has been built and handed
                            // to the listener.
                            AdReporter.getInstance().reportExposure(adInfo);
                        } catch (Exception ex) {
                            showImageAd(listener);
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        // A network failure ends with onAdFailed; unlike a decode failure, it gets
                        // no static-image fallback.
                        listener.onAdFailed(new YdError(e.toString()));
                    }
                });
            } catch (Exception e) {
                showImageAd(listener);
            }
        } else {
            showImageAd(listener);
        }
    }

    /**
     * Downloads img_url and decodes it as a bitmap, stretched with FIT_XY to whatever size
     * wrapInLayout gives. It then delivers the wrapped view and reports exposure; a download error
     * goes to onAdFailed.
     */
    private void showImageAd(final OnYqAdListener listener) {
        final ImageView imageView = new ImageView(contextRef.get());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adInfo.r_pos_x = v.getX();
                adInfo.r_pos_y = v.getY();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                adInfo.a_pos_x = location[0];
                adInfo.a_pos_y = location[1];
                onAdClicked(listener);
            }
        });
        HttpClient.getInstance().doGet(adInfo.img_url, new HttpCallbackBytesListener() {
            @Override
            public void onSuccess(byte[] data) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                Bitmap bitmap = BitmapFactory.decodeStream(bais);
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                wrapInLayout(imageView, listener);
                AdReporter.getInstance().reportExposure(adInfo);
            }

            @Override
            public void onError(Exception e) {
                listener.onAdFailed(new YdError(e.toString()));
            }
        });
    }

    //点击事件处理
    private void onAdClicked(OnYqAdListener listener){
        // When ClickGuard refuses, the click is ignored entirely: no listener callback, no report
        // and no navigation.
        if(!ClickGuard.isAllowed()){
            return;
        }
        // The listener callback and the click report come first, before the macro replacement and
        // the action chosen by ac_type.
        listener.onAdClick();
        AdReporter.getInstance().reportClick(adInfo);
        // With click_position "1", click_url and every click_notice_urls entry are rewritten in
        // place with macros filled from adInfo, so the download or request below uses the replaced
        // URL.
        if(adInfo.click_position.equals("1")){
            //宏替换重新更新clickurl和对应的clickurl数组的宏
            adInfo.click_url = AdReporter.getInstance().replaceMacros(adInfo.click_url,adInfo);
            List<String > clickurls = adInfo.click_notice_urls;
            if(clickurls != null){
                for(int j = 0;j < clickurls.size();j++){
                    clickurls.set(j,AdReporter.getInstance().replaceMacros(clickurls.get(j),adInfo));
                }
            }
        }

        final String ac_type = adInfo.ac_type;
        // Types 1 and 4 both end in a download, so the start status is reported before the branch
        // that performs it.
        if(ac_type.equals("1") || ac_type.equals("4")){
            AdDownloader.getInstance().reportStatus(contextRef.get(),adInfo,AdDownloader.STATUS_DOWNLOAD_START);
        }
        if(ac_type.equals("1")){
            Toast.makeText(contextRef.get(), "开始下载...", Toast.LENGTH_SHORT).show();
            // Type 1 treats click_url itself as the file to download.
            AdDownloader.getInstance().download(contextRef.get(), adInfo,adInfo.click_url);
        } else if(ac_type.equals("4")){
            //下载前跟clickurl
            HttpClient.getInstance().doGet(adInfo.click_url,clickCallback);
        } else if(ac_type.equals("5")){
            // Type 5 fills this JSON template with coordinates from adInfo, encodes it with
            // DeviceInfo.encode and appends it to click_url after "s=". As with type 4, the
            // response goes to clickCallback, which downloads its dstlink.
            String uplist = "{\"down_x\":\"%d\",\"down_y\":\"%d\",\"up_x\":\"%d\",\"up_y\":\"%d\"}";
            String params = String.format(uplist, adInfo.up_x, adInfo.up_y, adInfo.up_x, adInfo.up_y);
            //clickurl获取后台的dstlink
            HttpClient.getInstance().doGet(adInfo.click_url + "s=" + DeviceInfo.encode(params),clickCallback);
        }else if (ac_type.equals("6")) {
            // Types 6 and 7 open a deep link or a mini program; any other ac_type opens click_url
            // in YdH5Activity.
            openDeepLink(contextRef.get(),adInfo);
        } else if (ac_type.equals("7")){
            openMiniProgram(contextRef.get(),adInfo);
        }else{
            YdH5Activity.launch(contextRef.get(), adInfo.click_url);
        }
    }

    /**
     * Reports status 1 when the deep-link activity starts, 3 when deep_url is empty or the package
     * is not installed, and 2 when the launch throws. Every case other than success opens
     * click_url in YdH5Activity instead.
     */
    private void openDeepLink(Context context, AdInfoPoJo adInfoPoJo){
        try {
            if(!TextUtils.isEmpty(adInfoPoJo.deep_url)){
                if(DeviceInfo.isAppInstalled(adInfoPoJo.app_package)){
                    Toast.makeText(context, "正在启动", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is needed because the context may not be an Activity, and starting
                    // an activity from a context that is not an Activity requires this flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(adInfoPoJo.deep_url));
                    context.startActivity(intent);
                    //上报deep_url成功
                    AdReporter.getInstance().reportDeepLink(adInfoPoJo.deeplink_notice_urls,1);

                }else{
                    YdH5Activity.launch(context, adInfoPoJo.click_url);
                    //上报deep_url失败
                    AdReporter.getInstance().reportDeepLink(adInfoPoJo.deeplink_notice_urls,3);
                }
            }else{
                YdH5Activity.launch(context, adInfoPoJo.click_url);
                //上报deep_url失败
                AdReporter.getInstance().reportDeepLink(adInfoPoJo.deeplink_notice_urls,3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            YdH5Activity.launch(context, adInfoPoJo.click_url);
            //上报deep_url失败
            AdReporter.getInstance().reportDeepLink(adInfoPoJo.deeplink_notice_urls,2);
        }
    }
    /**
     * Launches the release build of the mini program named by miniProgramOriginId through the
     * WeChat SDK, then requests click_url and ignores the result. Any exception is only printed,
     * with no fallback page.
     */
    private void openMiniProgram(Context context, AdInfoPoJo adInfoPoJo){
        //小程序跳转
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(context, adInfoPoJo.wxAppId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = adInfoPoJo.miniProgramOriginId; // 填小程序原始id
            // A null, empty or whitespace-only path is left unset instead of being sent as blank.
            if(!TextUtils.isEmpty(adInfoPoJo.miniPath) && adInfoPoJo.miniPath.trim().length() > 0){
                req.path = adInfoPoJo.miniPath;
            }
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 0-正式版，1-开发版，2-体验版
            api.sendReq(req);
            HttpClient.getInstance().doGet(adInfoPoJo.click_url, new HttpCallbackStringListener() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onError(Exception e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Holds the clickid from the most recent response handled by handleClickResponse.
     */
    String clickId;
    /**
     * Shared by types 4 and 5; empty responses and network errors are dropped without notice.
     */
    private HttpCallbackStringListener clickCallback = new HttpCallbackStringListener() {
        @Override
        public void onSuccess(String response) {
            if(!TextUtils.isEmpty(response)){
                handleClickResponse(response);
            }
        }

        @Override
        public void onError(Exception e) {
        }
    };

    /**
     * Builds a new RelativeLayout on each call and hands it to onAdViewReceived. Style 1 scales to
     * the screen width and keeps the requested aspect ratio: a 1080 screen with 640x100 gives
     * 1080*100/640 = 168 in integer math, and viewWidth must be nonzero. Styles 2, 3 and 8 use
     * viewWidth by viewHeight; every other style, 7 and 99 included, fills the parent.
     */
    private void wrapInLayout(View view, OnYqAdListener listener) {
        RelativeLayout container = new RelativeLayout(contextRef.get());
        switch (adStyle) {
            case 1:
                int realW = DeviceInfo.getScreenWidth();
                int realH = realW * viewHeight/viewWidth;
                RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(realW, realH);
                container.removeAllViews();
                // Detaches the view from any earlier parent, because addView throws for a view
                // that already has one.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view, bannerLayoutParams );
                break;
            case 2:
            case 3:
            case 8:
                RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                container.addView(view, imageLayoutParams );
                break;
            case 7:
            case 99: {
                RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                container.addView(view, fillParams);
                break;
            }
            default:
                RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                container.addView(view, fillParams);
                break;
        }

        listener.onAdViewReceived(container);
    }


    /**
     * Acts only for ac_type 4 or 5. The response must hold data.dstlink and data.clickid; a
     * missing key or invalid JSON throws JSONException, which is swallowed, so nothing downloads.
     * clickId is saved before the download starts.
     */
    private void handleClickResponse(String response){
        if(adInfo == null || TextUtils.isEmpty(response) || TextUtils.isEmpty(adInfo.ac_type)) return;
        if(adInfo.ac_type.equals("4") || adInfo.ac_type.equals("5")){
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.getJSONObject("data");
                String url = data.getString("dstlink");
                this.clickId = data.getString("clickid");
                AdDownloader.getInstance().download(contextRef.get(),adInfo,url);
            } catch (JSONException e) {
            }
        }
    }
}
