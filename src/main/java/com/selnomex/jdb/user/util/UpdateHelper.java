/*
 * Checks the server for a newer app version and a hot patch, downloads both and drives the install
 * prompts. tryToUpdate sends the timestamp of the stored patch with the update check. A patch URL
 * in the reply leads to saving the patch and handing it to the patch manager. An apk URL leads
 * either to a forced download with no dialog or to a dialog offering upgrade, cancel or ignore.
 * tryToDownloadApk reuses an apk already saved for that version or downloads it, then
 * proccessApkFile installs it. Shared preferences hold the forced version and URL, a
 * forced-downloading flag and the ignored version; the first three keys are public for other
 * classes.
 */
package com.selnomex.jdb.user.util;

import android.app.Activity;
import android.content.Context;

import com.selnomex.jdb.user.App;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.bean.UpdateEntity;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.net.NetUrl;
import com.selnomex.jdb.user.net.NetUtil;
import com.selnomex.jdb.user.widget.CustomDialog;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UpdateHelper {
    /**
     * The version code is part of the patch directory, so patches saved under one app version code
     * are not found once the version code changes.
     */
    static final String PatchDirTag = "patch/" + AppUtil.getSoftwareVersionCode();

    public static final String SharedHasUpdateTag = "version_has_update_tag";
    public static final String SharedForceVersionTag = "version_force_version_tag";
    public static final String SharedForceUrlTag = "version_force_url_tag";
    public static final String SharedForceDownloadingTag = "version_force_downloading_tag";
    private static final String SharedIgnoreTag = "version_ignore_tag";
    private static final String UpdateDirTag = "update";
    private static final String PatchFileType = ".apatch";
    private static final String UpdateFileType = ".apk";

    public static void tryToUpdate(Activity ctx){
        tryToUpdate(ctx, false);
    }

    public static void tryToUpdate(Activity ctx, boolean isUserCheckUpdate) {
        // This is "0" unless exactly one .apatch file sits in the patch directory.
        String timestamp = getLatestPatchTimestamp();
        NetController.checkUpdate(timestamp, new NetController.DefaultNetCallback(){
            @Override
            public void onNetComplete(ResultEntity result) {
                // A failed check is dropped silently, even when the user asked for it.
                if(result.getIsSuccess()){
                    UpdateEntity entity = (UpdateEntity) result.getData();
                    String patchUrl = NetUrl.getResourceUrl(entity.getPatchUrl());
                    // The patch download is asynchronous and independent of the apk handling
                    // below, so one reply can trigger both.
                    if(!StringUtil.isNullOrEmpty(patchUrl)) {
                        NetUtil.downloadAsyn(patchUrl, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Logger.e("download patch occurred a error:" + e.getMessage() + "\n" + e.toString());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                //an error status brings no patch: keep the old ones
                                if(!response.isSuccessful()){
                                    response.close();
                                    return;
                                }
                                //clear all old patch files
                                FileUtil.deleteFile(new File(FileUtil.getSaveDir(PatchDirTag)));
                                String newFilePath = getSavePatchFileName();
                                // The file name is the current time in milliseconds. Only a
                                // successful save is registered with the patch manager.
                                boolean result = FileUtil.saveFile(response.body().byteStream(), newFilePath);
                                if(result){
                                    App.getInstance().patchManager.addPatch(newFilePath);
                                }
                            }
                        });
                    }
                    String apkUrl = NetUrl.getResourceUrl(entity.getUrl());
                    // An empty apk URL means no newer version. Only a user-started check tells the
                    // user so; automatic checks stay silent.
                    if(StringUtil.isNullOrEmpty(apkUrl)){
                        if(isUserCheckUpdate) {
                            //如果请求没有apk字段值, 则表示为最新版本
                            ctx.runOnUiThread(() -> {
                                ToastUtil.toastMsg(ctx, "已经是最新版本啦");
                            });
                        }
                    }else{
                        //forceVersion is always saved, whether the update is forced or not.
                        SharedPreUtil.putValue(App.getInstance(), SharedForceVersionTag, entity.getVersionNo());
                        if (entity.isForceUpdate()) {
                            //if need force update, must save sharedForceUrlTag
                            SharedPreUtil.putValue(App.getInstance(), SharedForceUrlTag, apkUrl);
                            // A forced update skips the dialog entirely. The stored URL stays set
                            // until the download succeeds.
                            tryToDownloadApk(apkUrl, entity.getVersionNo(), true, ctx);
                        } else {
                            String version = SharedPreUtil.getValue(App.getInstance(), SharedIgnoreTag);
                            // Only automatic checks honour an ignored version; a manual check
                            // always shows the dialog.
                            if(!isUserCheckUpdate && version.equals(entity.getVersionNo())){
                                //is not force update, user has marked ignore this version.
                                return;
                            }
                            ctx.runOnUiThread(() -> {
                                CustomDialog mDialogBuilder = new CustomDialog(ctx);

                                mDialogBuilder.setTitle("温馨提示");
                                mDialogBuilder.setMessage("发现新版本，是否要升级？");
                                // Behaviour follows the button labels, not the slot names: the
                                // positive slot cancels and the negative slot upgrades.
                                mDialogBuilder.setPositiveButton("取消", v -> {
                                    mDialogBuilder.hide();
                                });
                                mDialogBuilder.setNeutralButton("忽略该版", v -> {
                                    mDialogBuilder.hide();
                                    //remember the ignored version
                                    SharedPreUtil.putValue(App.getInstance(), SharedIgnoreTag, entity.getVersionNo());
                                });
                                mDialogBuilder.setNegativeButton("升级", v -> {
                                    mDialogBuilder.hide();
                                    tryToDownloadApk(apkUrl, entity.getVersionNo(), false, ctx);
                                });

                                mDialogBuilder.show();
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the target as <update dir>/<version>.apk, so a file already downloaded for that
     * version is reused without a network call. For example, version "2.1" gives <update
     * dir>/2.1.apk.
     */
    public static void tryToDownloadApk(String url, String version, boolean isForce, Context ctx){
        if(StringUtil.isNullOrEmpty(url)) return;
        String saveDir = FileUtil.getSaveDir(UpdateDirTag);
        StringBuffer sb = new StringBuffer(saveDir);
        sb.append("/");
        sb.append(version);
        sb.append(UpdateFileType);
        String localFilePath = sb.toString();
        File localFile = new File(localFilePath);
        // The version comes from the server reply. A value such as "../x" would resolve outside
        // the update directory, so the download is refused.
        if(!isInsideDir(localFile, saveDir)){
            Logger.w("apk path is outside the update directory: " + localFilePath);
            return;
        }
        if(localFile.exists()){
            proccessApkFile(localFilePath, isForce, ctx);
        }else{
            //forced updates are only downloaded over wifi
            if(isForce && !AppUtil.isWifiConnected()){
                return;
            }
            //mark that a forced update is downloading
            if(isForce){
                // The flag is set before the request. It is cleared on forced failures and after a
                // successful forced save.
                SharedPreUtil.putBoolean(App.getInstance(), SharedForceDownloadingTag, true);
            }
            NetUtil.downloadAsyn(url, new Callback() {
                final String noticeNotForceError = "十分抱歉，下载失败了，请稍后重试吧";

                @Override
                public void onFailure(Call call, IOException e) {
                    // The toast is shown only for a non-forced update with an Activity. Every
                    // other failure clears the downloading flag, which changes nothing when it was
                    // never set.
                    if(!isForce && ctx instanceof Activity) {
                        ((Activity)ctx).runOnUiThread(() -> {
                            ToastUtil.toastMsg(ctx, noticeNotForceError);
                        });
                    }else{
                        //If it is forced update, you must end download flag
                        SharedPreUtil.putBoolean(App.getInstance(), SharedForceDownloadingTag, false);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //an error status is a failed download, its body is no apk
                    boolean result = response.isSuccessful() && FileUtil.saveFile(response.body().byteStream(), localFilePath);
                    response.close();
                    if(result){
                        if(isForce){
                            //if is force update, end force update tag
                            SharedPreUtil.putValue(App.getInstance(), SharedForceUrlTag, "");
                            SharedPreUtil.putBoolean(App.getInstance(), SharedForceDownloadingTag, false);
                        }
                        // The callback runs off the UI thread; proccessApkFile moves the UI work
                        // onto the Activity's UI thread.
                        proccessApkFile(localFilePath, isForce, ctx);
                    }else if(!isForce && ctx instanceof Activity){
                        ((Activity)ctx).runOnUiThread(() -> {
                            ToastUtil.toastMsg(ctx, noticeNotForceError);
                        });
                    }else{
                        //If it is forced update, you must end download flag
                        SharedPreUtil.putBoolean(App.getInstance(), SharedForceDownloadingTag, false);
                    }
                }
            });
        }
    }

    /**
     * A forced update shows a dialog that cannot be dismissed with back and has only an upgrade
     * button. The dialog's callback calls onBackPressed on the activity. A non-forced update
     * installs at once.
     */
    public static void proccessApkFile(String apkFilePath, boolean isForce, Context ctx){
        if(ctx instanceof Activity) {

            ((Activity) ctx).runOnUiThread(() -> {
                if (isForce) {
                    CustomDialog mDialogBuilder = new CustomDialog(ctx, () -> {
                        //quit this activity if user not upgrade
                        ((Activity)ctx).onBackPressed();
                    });

                    mDialogBuilder.setTitle("温馨提示");
                    mDialogBuilder.setMessage("发现新版本，且已在Wifi环境下利用空闲时间为您下载好升级包！");
                    mDialogBuilder.setCanBack(false);
                    mDialogBuilder.setPositiveButtonGone();
                    mDialogBuilder.setNegativeButton("升级", v -> {
                        AppUtil.installApk((Activity) ctx, apkFilePath);
                    });

                    mDialogBuilder.show();
                }else{
                    AppUtil.installApk((Activity)ctx, apkFilePath);
                }
            });
        }else{
            // Without an Activity no dialog or install can run, so the file is only logged. It
            // stays at its versioned path, where tryToDownloadApk finds it on a later call.
            Logger.w("apk downloaded in receiver, wait next startup to process it");
        }
    }

    /**
     * Example: a single file "12345.apatch" gives "12345". A missing directory (listFiles returns
     * null), an empty one or two or more files all give "0".
     */
    private static String getLatestPatchTimestamp(){
        String timestamp = "0";
        File dir = new File(FileUtil.getSaveDir(PatchDirTag));
        //only a single patch file is expected in the patch directory
        File[] innerFiles = dir.listFiles();
        if(innerFiles != null && innerFiles.length == 1){
            String name = innerFiles[0].getName();
            if(!StringUtil.isNullOrEmpty(name) && name.contains(PatchFileType)){
                timestamp = name.substring(0, name.indexOf(PatchFileType));
            }
        }
        return timestamp;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Appending the
     * separator keeps "/x/update2/a" from matching base "/x/update". Any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File file, String dir){
        try {
            String base = new File(dir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The milliseconds in this name are what getLatestPatchTimestamp later reads back as the patch
     * timestamp.
     */
    static String getSavePatchFileName(){
        StringBuffer sb = new StringBuffer(FileUtil.getSaveDir(PatchDirTag));
        sb.append("/");
        sb.append(System.currentTimeMillis());
        sb.append(PatchFileType);
        return sb.toString();
    }
}
