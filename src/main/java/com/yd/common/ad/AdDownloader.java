/*
 * Downloads an ad's app file and hands it to the system installer, reporting progress and status
 * along the way. download() resolves the target file on the calling thread and streams the body on
 * the TaskExecutor. All UI work goes back to the main looper through mainHandler: progress
 * updates, removing the notification, the finish report and the install intent. reportStatus maps
 * a status code to one of the ad's notice-URL lists and passes it to AdReporter.
 */
package com.yd.common.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.util.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 应用下载: saves an ad's app file with a progress notification, then offers its install.
 */
public class AdDownloader {
    /*下载状态上报: 4 开始下载, 5 下载完成, 6 安装完成*/
    static final int STATUS_DOWNLOAD_START = 4;
    private static final int STATUS_DOWNLOAD_FINISH = 5;
    private static final int STATUS_INSTALL_FINISH = 6;

    private static AdDownloader instance;

    /**
     * Notification updates and starting the installer are posted here, because the copy loop runs
     * on a worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized AdDownloader getInstance() {
        if (instance == null) {
            instance = new AdDownloader();
        }
        return instance;
    }

    /**
     * Downloads the url on the TaskExecutor into the app's external download dir (the cache dir
     * when there is none), named after the ad's package. On the main looper it shows the progress
     * through UpdateNotifier, reports the download as finished and opens the installer; a failed
     * download removes the notification and the partial file.
     */
    public void download(Context context, final AdInfoPoJo info, final String url) {
        // A missing context or URL returns silently, with no notification and no report.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The application context outlives the calling Activity, and it is what the worker and the
        // install step keep using.
        final Context appContext = context.getApplicationContext();
        final UpdateNotifier notifier = new UpdateNotifier(appContext);
        // getExternalFilesDir returns null when external storage is unavailable, hence the
        // fallback to the internal cache dir.
        File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = appContext.getCacheDir();
        }
        // With app_package "com.x" the file is "com.x.apk"; with an empty package and adid 42 it
        // is "ad_42.apk". A second download of the same package overwrites the first.
        String name = TextUtils.isEmpty(info.app_package) ? "ad_" + info.adid : info.app_package;
        final File file = new File(dir, name + ".apk");

        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // 10 s to connect and 30 s for each read; a timeout throws into the catch
                    // below.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    // Only an exact 200 is accepted, so even another 2xx counts as a failure and
                    // the file is removed.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    // Returns -1 when the server sends no length, and then progress stays at 0
                    // throughout.
                    long total = conn.getContentLengthLong();
                    long done = 0;
                    int shown = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = conn.getInputStream();
                         OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // The product is a long, so large files do not overflow. For example,
                            // total 2,000,000 and done 1,000,000 give 50.
                            final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            // A post happens only when the whole percentage changes, at most 101
                            // times, not once per 8 KB chunk.
                            if (progress != shown) {
                                shown = progress;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifier.showProgress(progress);
                                    }
                                });
                            }
                        }
                    }
                    // This runs after try-with-resources has closed the file, so the installer
                    // sees it complete.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifier.cancelNotification();
                            reportStatus(appContext, info, STATUS_DOWNLOAD_FINISH);
                            install(appContext, file);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes a partial file so a broken download is never offered for install.
                    file.delete();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifier.cancelNotification();
                        }
                    });
                } finally {
                    // The connection is released on success and failure alike.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Requests the ad's notice list for the status: 4 download_start_notice_urls, 5
     * download_notice_urls, 6 install_notice_urls; any other status reports nothing.
     */
    public void reportStatus(Context context, AdInfoPoJo info, int status) {
        List<String> urls;
        if (status == STATUS_DOWNLOAD_START) {
            urls = info.download_start_notice_urls;
        } else if (status == STATUS_DOWNLOAD_FINISH) {
            urls = info.download_notice_urls;
        } else if (status == STATUS_INSTALL_FINISH) {
            urls = info.install_notice_urls;
        } else {
            // Any status other than 4, 5 or 6 sends nothing.
            return;
        }
        // AdReporter ignores a null list and empty URLs.
        AdReporter.getInstance().request(urls);
    }

    private void install(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // The context here is the application context, and starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
