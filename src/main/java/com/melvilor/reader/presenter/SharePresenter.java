/*
 * Drives sharing through the Umeng social SDK and the storage-permission checks around it. Both
 * share methods build a web-link card with the launcher icon as thumbnail and hand it to a
 * ShareAction for the chosen platform. An inline listener routes the SDK's result to the
 * ShareResultCallback view. On success the listener may also ask the ShareReporter to upload a
 * share report, and the upload's outcome goes back to the same view. The permission checks and
 * openAppSettings let a caller obtain storage access before sharing.
 */
package com.melvilor.reader.presenter;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.melvilor.reader.R;
import com.melvilor.reader.app.App;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.listener.ShareResultCallback;
import com.melvilor.reader.store.ShareReporter;
import com.melvilor.reader.store.ShareReporterImpl;
import com.melvilor.reader.util.LogUtils;

/**
 * 分享presenter
 */
public class SharePresenter {

    /**
     * Log tag used by both share listeners.
     */
    private static final String shareLogTag = "友盟分享";
    /**
     * Receives share success and failure, plus the result of the report upload.
     */
    private ShareResultCallback view = null;
    /**
     * Built in the constructor and used only from the success callbacks to upload a share report.
     */
    private ShareReporter reportUploader = null;

    public SharePresenter(ShareResultCallback view) {
        this.view = view;
        this.reportUploader = new ShareReporterImpl();
    }

    /**
     * Returns true when both storage permissions are held, or when the device runs below Android
     * 6.0, where they are granted at install time. Otherwise it starts the runtime request through
     * the fragment and returns false. The caller must then wait for the fragment's
     * onRequestPermissionsResult with request code 123 before sharing.
     */
    public boolean checkStoragePermission(Fragment fragment) {
        boolean hasStoragePermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE};
            int hasPermission0 = ContextCompat.checkSelfPermission(App.getInstance(), permissions[0]);
            int hasPermission1 = ContextCompat.checkSelfPermission(App.getInstance(), permissions[1]);
            // If either permission is missing, both are requested together.
            if (hasPermission0 != PackageManager.PERMISSION_GRANTED
                    || hasPermission1 != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(permissions, 123);
                hasStoragePermission = false;
            }
        }
        return hasStoragePermission;
    }

    /**
     * Same check as the Fragment overload, but the result arrives in the activity's
     * onRequestPermissionsResult with request code 123.
     */
    public boolean checkStoragePermission(Activity activity) {
        boolean hasStoragePermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE};
            int hasPermission0 = ContextCompat.checkSelfPermission(App.getInstance(), permissions[0]);
            int hasPermission1 = ContextCompat.checkSelfPermission(App.getInstance(), permissions[1]);
            if (hasPermission0 != PackageManager.PERMISSION_GRANTED
                    || hasPermission1 != PackageManager.PERMISSION_GRANTED) {
                // Activity.requestPermissions exists only from API 23, which the version check
                // above guarantees.
                activity.requestPermissions(permissions, 123);
                hasStoragePermission = false;
            }
        }
        return hasStoragePermission;
    }

    /**
     * Shares a web link rather than a bare image: the URL comes from App.getShareUrl and the title
     * and description come from AppConstants. The launcher icon serves only as the thumbnail. The
     * call returns at once, and the result arrives later through the listener.
     */
    public void shareImage(SHARE_MEDIA shareMedia, Activity activity) {


        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                LogUtils.info(shareLogTag, "开始分享");
           }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                LogUtils.info(shareLogTag, "分享成功");
                view.onShareSuccess("");
                // The report upload runs only when the app's share state is 0. Any other value
                // skips it, after onShareSuccess has already fired.
                if (App.getInstance().getShareState() == 0) {
                    LogUtils.info("执行上报", "执行上报:" + App.getInstance().getShareState());
                    reportUploader.report(new ShareReporter.ShareCallback() {
                        @Override
                        public void onSuccess(String message) {
                            view.onShareReported(message);
                        }

                        @Override
                        public void onFailure(String message) {
                            view.onShareReportFailed(message);
                        }
                    });
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                LogUtils.info(shareLogTag, "分享出错:" + t.getMessage());
                // An error message containing code 2008 is reported to the view as the target app
                // not being installed. Every other error becomes a generic share failure.
                if (t.getMessage().contains("错误码：2008")) {
                    view.onShareFailed("没有安装该应用");
                } else {
                    view.onShareFailed("分享失败");
                }
            }

            // Cancellation is only logged; the view is not notified.
            @Override
            public void onCancel(SHARE_MEDIA platform) {
                LogUtils.info(shareLogTag, "分享取消");
             }
        };

        UMImage image = new UMImage(App.getInstance(), R.mipmap.ic_launcher); // 分享的缩略图

        UMWeb web = new UMWeb(App.getInstance().getShareUrl());
        web.setTitle(AppConstants.SHARE_TITLE);   //分享文本标题
        web.setDescription(AppConstants.SHARE_DESCRIPTION);   //分享文本内容
        web.setThumb(image); // 设置缩略图
        // share() starts the share, and its outcome arrives through umShareListener.
        new ShareAction(activity).setPlatform(shareMedia)
                .withText(AppConstants.SHARE_TITLE)
                .withMedia(web)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Same flow as shareImage, but the caller supplies the link, title and description. The title
     * is also sent as the share text.
     */
    public void shareWeb(SHARE_MEDIA shareMedia, Activity activity, String webUrl, String title, String description) {
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                LogUtils.info(shareLogTag, "onStart");
             }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                LogUtils.info(shareLogTag, "onResult");
                LogUtils.info(shareLogTag, "分享成功");
                view.onShareSuccess("");
                if (App.getInstance().getShareState() == 0) {
                    LogUtils.info("执行上报", "执行上报" + App.getInstance().getShareState());
                    reportUploader.report(new ShareReporter.ShareCallback() {
                        @Override
                        public void onSuccess(String message) {
                            view.onShareReported(message);
                        }

                        @Override
                        public void onFailure(String message) {
                            view.onShareReportFailed(message);
                        }
                    });
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                LogUtils.info(shareLogTag, "分享出错:" + t.getMessage());
                if (t.getMessage().contains("错误码：2008")) {
                    view.onShareFailed("没有安装该应用");
                } else {
                    view.onShareFailed("分享失败");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                LogUtils.info(shareLogTag, "onCancel");
            }
        };

        UMImage image = new UMImage(App.getInstance(), R.mipmap.ic_launcher); // 分享的缩略图

        UMWeb web = new UMWeb(webUrl);
        web.setTitle(title);   //分享文本标题
        web.setDescription(description);   //分享文本内容
        web.setThumb(image); // 设置缩略图
        new ShareAction(activity).setPlatform(shareMedia)
                .withText(title)
                .withMedia(web)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Opens the system details page for this app, addressed by a package: URI carrying the app's
     * own package name, where the user can grant permissions by hand.
     */
    public void openAppSettings(Context context) {
        //打开设置权限页面
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        Uri uri = Uri.fromParts("package", App.getInstance().getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
