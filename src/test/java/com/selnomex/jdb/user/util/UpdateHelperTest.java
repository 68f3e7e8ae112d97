/*
 * Drives UpdateHelper against the backend with a prepared patch file and a server version set
 * through the seed. The first test shows that an automatic check with nothing newer stays silent,
 * while a check the user asks for toasts. It also shows that an ignored version is offered again
 * only on request, and that a patch as new as the installed one is not downloaded. The second test
 * shows that failed downloads of a patch and an APK toast and leave no file. Each test restores
 * the seed in finally.
 */
package com.selnomex.jdb.user.util;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selnomex.jdb.server.BackendServer;
import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.net.NetUrl;
import com.selnomex.jdb.user.ui.user.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    private static void setServerVersion(BackendServer server, int versionCode) {
        synchronized (server) {
            server.seed.getJSONObject("app").put("versionCode", versionCode);
        }
    }

    @Test
    public void onlyTheUserHearsThereIsNoUpdateAndIgnoredVersionsAndOldPatchesAreSkipped() throws Exception {
        BackendServer server = AppHost.backend();
        SettingActivity ctx = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // the installed patch is as new as the server's: it is not fetched again
        File patchDir = new File(FileUtil.getSaveDir(UpdateHelper.PatchDirTag));
        new File(patchDir, "1514764800000.apatch").createNewFile();
        try {
            // the server has nothing newer than the installed version 1
            setServerVersion(server, 1);
            UpdateHelper.tryToUpdate(ctx);
            // Of these two checks only the second, passed true, may toast. After 500 ms more,
            // exactly one toast and no dialog must have appeared.
            UpdateHelper.tryToUpdate(ctx, true);
            AppHost.until(() -> ShadowToast.shownToastCount() > 0);
            AppHost.settle(500);
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals("已经是最新版本啦", ShadowToast.getTextOfLatestToast());
            assertEquals(0, ShadowDialog.getShownDialogs().size());
            // The patch dir still lists only the prepared file, so no patch was downloaded.
            assertArrayEquals(new String[]{"1514764800000.apatch"}, patchDir.list());

            // version 2 is offered; once ignored, it is offered again only when the user asks
            setServerVersion(server, 2);
            UpdateHelper.tryToUpdate(ctx);
            AppHost.until(() -> ShadowDialog.getShownDialogs().size() == 1);
            TextView ignore = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.center);
            assertEquals("忽略该版", ignore.getText().toString());
            ignore.performClick();
            UpdateHelper.tryToUpdate(ctx);
            // 800 ms without a second dialog shows the automatic check stayed silent for the
            // ignored version.
            AppHost.settle(800);
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            UpdateHelper.tryToUpdate(ctx, true);
            AppHost.until(() -> ShadowDialog.getShownDialogs().size() == 2);
        } finally {
            // Leaves versionCode at 2 whichever step failed.
            setServerVersion(server, 2);
        }
    }

    @Test
    public void downloadsAnsweredWithAnErrorStatusSaveNothing() throws Exception {
        BackendServer server = AppHost.backend();
        SettingActivity ctx = Robolectric.buildActivity(SettingActivity.class).setup().get();
        File patchDir = new File(FileUtil.getSaveDir(UpdateHelper.PatchDirTag));
        new File(patchDir, "1514764800000.apatch").createNewFile();
        JSONObject patch;
        synchronized (server) {
            patch = server.seed.getJSONObject("patch");
            // The replacement patch's time, 1514764900000, is 100000 above the installed file's
            // 1514764800000, so it counts as newer and a download is tried.
            server.seed.put("patch", new JSONObject().fluentPut("url", "files/patch/none.apatch").fluentPut("time", 1514764900000L));
        }
        try {
            setServerVersion(server, 1);
            UpdateHelper.tryToUpdate(ctx); // a newer patch that is answered 404
            UpdateHelper.tryToDownloadApk(NetUrl.getResourceUrl("files/app/none.apk"), "3", false, ctx);
            AppHost.until(() -> ShadowToast.shownToastCount() > 0);
            AppHost.settle(500);
            assertEquals("十分抱歉，下载失败了，请稍后重试吧", ShadowToast.getTextOfLatestToast());
            // The APK name 3 passed above would give 3.apk, which must not exist after the
            // failure.
            assertFalse(new File(FileUtil.getSaveDir("update"), "3.apk").exists());
            assertArrayEquals(new String[]{"1514764800000.apatch"}, patchDir.list());
        } finally {
            synchronized (server) {
                // The original patch entry, saved before the swap, is put back.
                server.seed.put("patch", patch);
            }
            setServerVersion(server, 2);
        }
    }
}
