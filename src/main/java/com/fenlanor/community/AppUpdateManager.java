/*
 * Runs the in-app update flow on one shared singleton. checkUpdate asks the server for update
 * info, records the download folder and file name, and shows the update dialog. The dialog's
 * buttons go through the permission listener classes into startUpdateDownload, which may first
 * warn about mobile data. The download dialog then fetches the APK, checks its MD5 and launches
 * the system installer. The fields hold the state of the most recent download dialog and file
 * name, which the download callbacks later read, so checkUpdate must run before anything else.
 */
package com.fenlanor.community;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.fenlanor.mclient.client.ZghlFileListener;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.mclient.client.utils.UtilsLib;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.UpDateInfo;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.CallUtil;
import com.fenlanor.openui.utils.Md5Util;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class AppUpdateManager {

    /**
     * Created lazily by the synchronized getInstance and never cleared, so every caller shares the
     * fields below.
     */
    private static AppUpdateManager instance;
    /**
     * The four views belong to the latest dialog built by showDownloadDialog and are replaced each
     * time it runs; setTitleText, updateProgress and the click handler all read them.
     */
    private ProgressBar progressBar;
    private AlertDialog dialog;
    private TextView titleView;
    private TextView actionButton;
    /**
     * File name under saveDir. checkUpdate overwrites it with the reported version, so a finished
     * file for the same version can be found and reused on a later check.
     */
    String apkName = "app_v";
    /**
     * Fraction from 0 to 1 last passed to the progress bar, used to throttle inProgress updates;
     * it is reset only when a download reports 0.
     */
    float lastProgress = 0;
    /**
     * Assigned only in checkUpdate, so every download and install path needs checkUpdate to have
     * run first.
     */
    String saveDir;


    /**
     * 检查更新 2
     *
     * @param openLoading
     */
    public void checkUpdate(FragmentActivity activity, boolean openLoading) {
        // The trailing slash matters because installExistingApk builds the path by plain
        // concatenation of saveDir and apkName.
        saveDir = activity.getExternalFilesDir("apk").getAbsolutePath() + "/";
        if (openLoading)
            LoadingDialog.showWithMessage(activity, "");
        ZghlMClient.getInstance().checkUpdate(new ZghlStateListener() {
            @Override
            public void onSuccess(int requestId, String data) {
                UpDateInfo upDateInfo = NetDataFormat.getDataByT(UpDateInfo.class, data);
                LoadingDialog.dismissInstance();
                if (null != upDateInfo) {
                    // A value of "1" marks a forced update; any other value, including null, makes
                    // it optional.
                    boolean apk_urgent = TextUtils.equals("1", upDateInfo.getApk_urgent());
                    // The file name carries the version, so each version is cached and MD5-checked
                    // on its own.
                    apkName = "LittleSnail_v" + upDateInfo.getApk_version();

                    // Integer division truncates: 15,728,640 gives 15, shown as "15MB", and
                    // anything under 1,048,576 shows "0MB".
                    int size = upDateInfo.getApk_size() / 1024 / 1024;
                    showUpdateDialog(activity, apk_urgent, upDateInfo.getApk_version(), size + "MB", upDateInfo.getApk_desc(),
                            upDateInfo.getApk_url(), upDateInfo.getApk_file_md5());
                }
            }

            @Override
            public void onError(int requestCode, String errorMsg) {
                // A silent check (openLoading false) reports nothing on failure; a visible one
                // closes the spinner and posts EventBus event 10004 with the message.
                if (openLoading) {
                    LoadingDialog.dismissInstance();
                    EventBus.getDefault().post(new EventBusBean(0, 10004, errorMsg));
                }
            }
        });
    }

    /**
     * Entry point from both permission callbacks; it picks the download dialog directly on Wi-Fi
     * and the mobile-data warning otherwise.
     */
    final void startUpdateDownload(Context context, String version, String apk_size, String apk_url, String apk_file_md5) {
        if (CallUtil.isWifiConnected()) {
            showDownloadDialog(context, version, apk_size, apk_url, apk_file_md5);
        } else {
            showNotWifiDialog(context, version, apk_size, apk_url, apk_file_md5);
        }
    }

    public final synchronized static AppUpdateManager getInstance() {
        if (null == instance) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    /**
     * Maps the lower-cased device manufacturer to a known store package name. Any other
     * manufacturer yields null, which MarketClickListener treats as "let any store handle it".
     */
    final String getMarketPackage(Context context) {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String marketPackage = null;
        switch (manufacturer) {
            case "huawei":
                marketPackage = "com.huawei.appmarket";
                break;
            case "xiaomi":
                marketPackage = "com.xiaomi.market";
                break;
            case "oppo":
                marketPackage = "com.heytap.market";
                break;
            case "vivo":
                marketPackage = "com.bbk.appstore";
                break;
            case "meizu": // 魅族
                marketPackage = "com.meizu.mstore";
                break;
        }
        return marketPackage;
    }


    /**
     * Updates the title only while the current download dialog is on screen; it is used to show
     * download failure.
     */
    private void setTitleText(String string) {
        if (dialog != null && dialog.isShowing()) {
            if (titleView != null) {
                titleView.setText(string);
            }
        }
    }


    /**
     * Builds the download dialog, stores its views in the fields, shows it and immediately starts
     * the download. Its single button installs when progress is 100 and otherwise cancels the
     * download and closes the dialog.
     */
    private void showDownloadDialog(Context context, String apk_version_des, String apk_size, String
            apk_url, String md5) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_download, null);
        dialog = builder.setView(view).create();
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // Offsets the dialog window vertically by -240 pixels from its default position; the
        // mobile-data dialog uses the same offset.
        wlp.y = -240;
        window.setAttributes(wlp);

        TextView mSizeText = (TextView) view.findViewById(R.id.text_size);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        actionButton = (TextView) view.findViewById(R.id.text_btn);
        titleView = (TextView) view.findViewById(R.id.text_title);
        mSizeText.setText(apk_size);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressBar.getProgress() == 100) {
                    installExistingApk(context, apkName, saveDir, md5.toUpperCase(), apk_version_des, apk_size, apk_url);
                } else { //取消下载
                    ZghlMClient.getInstance().cancelDownload();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        // The download starts after show(), because updateProgress changes the bar only while the
        // dialog is showing.
        downloadApk(context, apk_version_des, apk_size, apk_url, md5);
    }


    private void downloadApk(Context context, String apk_version_des, String apk_size, String apk_url, String md5) {
        // A file already on disk with the right MD5 is handed to the installer here, with no new
        // download; a stale file with the wrong MD5 is deleted inside this call before downloading
        // again.
        boolean isInstall = installExistingApk(context, apkName, saveDir, md5.toUpperCase(), apk_version_des, apk_size, apk_url);
        if (isInstall) { //有apk包
            updateProgress(context, 100);
            actionButton.setText(context.getResources().getString(R.string.update_now));
            return;
        }
        final Context fcontext = context;
        ZghlMClient.getInstance().downloadFile(apk_url, saveDir, apkName, new ZghlFileListener() {
            @Override
            public void onSuccess(Object data, int requestId, File file) {
                // 计算md5
                String fileMd5 = Md5Util.getFileMd5(file.getAbsolutePath());
                LogUtil.e("UpDate", "net md5:" + md5.toLowerCase() + "  fileMd5:" + fileMd5);
                // The server hash is upper-cased before the compare, here and in
                // installExistingApk, so a lower-case server value still matches.
                if (TextUtils.equals(md5.toUpperCase(), fileMd5)) { //下载完成 校验文件  如果正确，安装
                    installExistingApk(context, apkName, saveDir, md5.toUpperCase(), apk_version_des, apk_size, apk_url);
                } else { //文件校验失败
                    // On an MD5 mismatch only the title changes; the bar keeps its last value and
                    // the file stays until the next installExistingApk check deletes it.
                    setTitleText(fcontext.getResources().getString(R.string.download_fail));
                }
            }

            @Override
            public void inProgress(float progress, long total, int requestId) {
                super.inProgress(progress, total, requestId);
                // Reports the first and last callbacks plus any step of more than one point. For
                // example, after 0.30 a value of 0.305 is skipped and 0.312 is shown as 31.
                if (progress == 0 || progress - lastProgress > 0.01 || progress == 1) {
                    lastProgress = progress;
                    LogUtil.e("UpDate", total + "    " + progress);
                    // The cast truncates, so 0.999 shows 99, and only an exact 1 reaches 100 and
                    // relabels the button.
                    updateProgress(context, (int) (progress * 100));
                }

            }

            @Override
            public void onError(Object data, int requestId, String errorMsg) {
                setTitleText(fcontext.getResources().getString(R.string.download_fail));
            }
        });
    }

    private void updateProgress(Context context, int pro) {
        // The button is relabelled at 100 even if the dialog has been dismissed, while the bar is
        // set only while the dialog is showing.
        if (pro == 100) {
            if (dialog != null && actionButton != null) {
                actionButton.setText(context.getResources().getString(R.string.update_now));
            }
        }
        if (dialog != null && dialog.isShowing()) {
            progressBar.setProgress(pro);
        }
    }

    /**
     * Returns true only when a file at saveDir + apkName has the target MD5 and an install intent
     * was started, including the fallback below. An empty hash from Md5Util returns false and
     * leaves the file alone, while a mismatched hash deletes the file.
     */
    public boolean installExistingApk(
            Context context, String apkName, String saveDir, String targetMd5, String apk_version_des, String apk_size, String apk_url) {
        String filePath = saveDir + apkName;
        String fileMd5 = Md5Util.getFileMd5(filePath);
        if (TextUtils.isEmpty(fileMd5)) {
            return false;
        }
        File file = new File(filePath);
        if (TextUtils.equals(targetMd5, fileMd5)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                //兼容7.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(context, UtilsLib.getContext().getPackageName() + ".fileprovider", file);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    // Before API 24 a plain file URI works; NEW_TASK is set here but not in the
                    // branch above.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                }
                context.startActivity(intent);
            } catch (Exception e) {
                Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + context.getPackageName());
                intent.setData(uri);
                context.startActivity(intent);
            }
            return true;
        } else {
            // The mismatched file is removed so that the next download writes a fresh copy instead
            // of reusing a bad one.
            if (file.exists()) {
                file.delete();
            }
            return false;
        }
    }

    /**
     * 非wifi网络下提示
     */
    private void showNotWifiDialog(Context context, String apk_version, String apk_size,
                                   String apk_url, String apk_file_md5) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_not_wifi, null);
        // This is a local dialog, not the field, so it never becomes the target of setTitleText or
        // updateProgress.
        AlertDialog dialog = builder.setView(view).create();
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.y = -240;
        window.setAttributes(wlp);

        TextView msg2 = (TextView) view.findViewById(R.id.text_msg2);
        TextView cancel = (TextView) view.findViewById(R.id.text_cancel);
        TextView update = (TextView) view.findViewById(R.id.text_continue);
        msg2.setText(context.getResources().getString(R.string.download_need) +
                apk_size + context.getResources().getString(R.string.download_flow));
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing opens the download dialog, which starts downloading at once over
                // mobile data.
                showDownloadDialog(context, apk_version, apk_size, apk_url, apk_file_md5);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 升级
     *
     * @param force 是否强制升级  0 可忽略  1强制
     */
    private void showUpdateDialog(FragmentActivity context, boolean force, String apk_version, String
            apk_size, String apk_desc, String apk_url, String apk_file_md5) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_msg, null);
        AlertDialog dialog = builder.setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        if (force) {
            dialog.setCancelable(false);
            // Back is already blocked by setCancelable(false); this listener also consumes the
            // search key so it cannot leave the dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {//拦截搜索键
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    }
                    return false;
                }
            });
        }

        TextView version = (TextView) view.findViewById(R.id.text_version);
        TextView size = (TextView) view.findViewById(R.id.text_size);
        TextView msgText = (TextView) view.findViewById(R.id.text_msg);

        ImageView mCloseBtn = (ImageView) view.findViewById(R.id.iv_close);
        TextView update = (TextView) view.findViewById(R.id.text_update);
        TextView update_market = (TextView) view.findViewById(R.id.text_update_now);
        TextView update_later = (TextView) view.findViewById(R.id.text_update_latter);
        View line = view.findViewById(R.id.line);

        version.setText(apk_version);
        size.setText(apk_size);
        msgText.setText(Html.fromHtml(apk_desc));
        msgText.setText(apk_desc);
        // Both update buttons receive the dialog and the force flag, so their permission callbacks
        // can leave a forced dialog open after the download starts.
        update.setOnClickListener(new UpdateClickListener(this, context, apk_version, apk_size, apk_url, apk_file_md5, force, dialog));
        update_market.setOnClickListener(new MarketClickListener(this, context, apk_version, apk_size, apk_url, apk_file_md5, force, dialog));
        update_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (force) {
            mCloseBtn.setVisibility(View.GONE);
            update_later.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            // With the later button and divider gone, the store button is restyled to stand alone.
            update_market.setBackgroundResource(R.drawable.main_btn_bg2);
        }
        dialog.show();
    }
}
