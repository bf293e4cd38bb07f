/*
 * Shows a web page full screen under a 40dp header bar with back, close and refresh icons, with
 * every view built in code. launch puts the address in the "url" extra, and onCreate reads it back
 * and loads it into a SignUrlWebView. initChildView has to run before operateClick, because the
 * click wiring uses the icon fields that initChildView creates. Any download the page starts is
 * handed to another app through a browsable VIEW intent.
 */
package com.yd.common.h5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yd.config.util.DeviceInfo;
import com.yd.config.util.ResourceUtils;

public class YdH5Activity extends Activity {
    /**
     * Start address read from the intent; the back button also compares the current page against
     * it.
     */
    private String url;
    private SignUrlWebView webView ;
    private ImageView ivBack;//后退
    private ImageView ivClose;//关闭
    private ImageView ivRefresh;//刷新
    /**
     * Any Context can start the screen; the page address travels in the "url" extra.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, YdH5Activity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removing the title bar has to happen before setContentView, or the window rejects the
        // feature request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout layoutFrame = new LinearLayout(this);
        layoutFrame.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutFrameLp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutFrame.setLayoutParams(layoutFrameLp);

        RelativeLayout headLayout = new RelativeLayout(this);
        headLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.dp2px(40.0F)));
        // This creates ivBack, ivClose and ivRefresh, which the next call dereferences; in the
        // other order it would throw a NullPointerException.
        initChildView(headLayout);//子控件
        operateClick();//子控件点击事件
        // The web view is created after its click handlers exist, which is fine because the
        // handlers only read the field when tapped.
        webView = new SignUrlWebView(this);
        LinearLayout.LayoutParams webViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewLp);
        layoutFrame.removeAllViews();
        layoutFrame.addView(headLayout);
        layoutFrame.addView(webView);
        setContentView(layoutFrame);
        url=getIntent().getStringExtra("url");
        // A missing or empty extra leaves the web view blank, and the header still works.
        if(!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
        }
        bindDownloaderListener();
    }
    private void bindDownloaderListener() {
        webView.setDownloadListener(new BrowserDownloadListener());
    }
    /**
     * Every download the page starts is passed to another app by URL; the user agent, headers,
     * type and length are ignored. A link no installed app can open is dropped.
     */
    class BrowserDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            downloadByBrowser(url);
        }

    }
    /**
     * 使用外置浏览器下载
     */
    private void downloadByBrowser(String url) {
        // CATEGORY_BROWSABLE limits the match to activities that accept links opened from a
        // browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void operateClick() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //销毁界面
                onBackPressed();
            }
        });
        // Reload is skipped while the web view is still null.
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView !=null){
                    webView.reload();
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //webview 可以后退
                if (webView.canGoBack()) {
                   String currentUrl = webView.getUrl();
                   if(currentUrl.equals(url)){
                       onBackPressed();
                   }else {
                       webView.goBack();
                   }
                } else {
                    //销毁界面
                    onBackPressed();
                }

            }
        });
    }

    /**
     * Places back 10dp from the left, close 60dp from the left and refresh 20dp in from the right
     * edge, all vertically centred. The icons are loaded from bitmaps by file name.
     */
    private void initChildView(RelativeLayout headLayout) {

        ivBack = new ImageView(this);
        RelativeLayout.LayoutParams  ivBackParams = new RelativeLayout.LayoutParams(DeviceInfo.dp2px(30.0F), DeviceInfo.dp2px(20.0F));
        ivBackParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ivBackParams.setMargins(DeviceInfo.dp2px(10.0F), 0, 0, 0);
        ivBack.setLayoutParams(ivBackParams);
        ivClose=new ImageView(this);
        RelativeLayout.LayoutParams  ivCloseParams = new RelativeLayout.LayoutParams(DeviceInfo.dp2px(20.0F), DeviceInfo.dp2px(20.0F));
        ivCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ivCloseParams.setMargins(DeviceInfo.dp2px(60.0F), 0, 0, 0);
        ivClose.setLayoutParams(ivCloseParams);
        ivRefresh = new ImageView(this);
        RelativeLayout.LayoutParams ivRefreshParams = new RelativeLayout.LayoutParams(DeviceInfo.dp2px(20.0F), DeviceInfo.dp2px(20.0F));
        ivRefreshParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ivRefreshParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivRefreshParams.setMargins(0, 0, DeviceInfo.dp2px(20.0F), 0);
        ivRefresh.setLayoutParams(ivRefreshParams);
        ivBack.setImageBitmap(ResourceUtils.getBitmap(this, "icn_back.png"));
        ivClose.setImageBitmap(ResourceUtils.getBitmap(this, "icn_close.png"));
        ivRefresh.setImageBitmap(ResourceUtils.getBitmap(this, "icn_refresh.png"));
        headLayout.addView(ivBack);
        headLayout.addView(ivClose);
        headLayout.addView(ivRefresh);
    }
}
