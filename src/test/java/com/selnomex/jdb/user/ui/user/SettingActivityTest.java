/*
 * Checks the settings screen against the backend: clearing the cache, turning notifications off
 * through a confirm dialog, and logging out. It also covers the update check, which fetches a
 * patch and then downloads and opens the newer APK. Dialog buttons are clicked through
 * dialogButton. Downloaded files are compared byte for byte with the resources read by served.
 */
package com.selnomex.jdb.user.ui.user;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnomex.jdb.server.BackendServer;
import com.selnomex.jdb.user.App;
import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.util.FileUtil;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Clicks a button of the dialog shown last. */
    private static void dialogButton(int id, String label) {
        // Asserting the label first makes a wrong button fail the test instead of being clicked.
        TextView button = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
        assertEquals(label, button.getText().toString());
        button.performClick();
    }

    private static byte[] served(String file) throws Exception {
        // Reads the whole resource at /files/ plus the given name on BackendServer's class path,
        // as the expected bytes of a download.
        return BackendServer.class.getResourceAsStream("/files/" + file).readAllBytes();
    }

    @Test
    public void clearsTheCacheTurnsNotificationsOffAndLogsOut() throws Exception {
        AppHost.backend();
        AppHost.signedIn(AppHost.newPhone(), "secret1");
        File cacheDir = App.getInstance().getCacheDir();
        // 2048 zero bytes give the 2.0KB shown, since 2048 / 1024 = 2.0.
        Files.write(new File(cacheDir, "img.cache").toPath(), new byte[2048]);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView cache = (TextView) setting.findViewById(R.id.cache_text);
        assertEquals("2.0KB", cache.getText().toString());

        setting.findViewById(R.id.cache).performClick();
        assertEquals("0KB", cache.getText().toString());
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cacheDir.listFiles().length);

        CheckBox notify = (CheckBox) setting.findViewById(R.id.notify);
        notify.performClick();
        // The click first checks the box; notifications turn off only after the dialog's 确定
        // button.
        assertTrue(notify.isChecked());
        dialogButton(R.id.right, "确定");
        assertFalse(notify.isChecked());
        assertFalse(SharedPreUtil.getNotifyState(setting));
        // reopened, the switch shows the saved state
        assertFalse(((CheckBox) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.notify)).isChecked());

        // Logging out also needs the dialog's 确定. Afterwards the login state is false and
        // MainActivity is the next activity started.
        setting.findViewById(R.id.logout).performClick();
        dialogButton(R.id.right, "确定");
        assertFalse(SharedPreUtil.getLoginState(setting));
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUpdateCheckDownloadsTheNewerApkAndThePatch() throws Exception {
        AppHost.backend();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        List<String> patches = App.getInstance().patchManager.patches;
        setting.findViewById(R.id.update).performClick();
        assertEquals("检查更新中...", ShadowToast.getTextOfLatestToast());
        // Both a dialog and at least one patch path must be present before either is checked.
        AppHost.until(() -> ShadowDialog.getLatestDialog() != null && !patches.isEmpty());
        assertEquals("发现新版本，是否要升级？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        // The first patch path must hold exactly the bytes of the served patch file.
        assertArrayEquals(served("patch/1514764800000.apatch"), Files.readAllBytes(new File(patches.get(0)).toPath()));

        dialogButton(R.id.right, "升级");
        File apk = new File(FileUtil.getSaveDir("update"), "2.apk");
        // The APK bytes are compared only once an activity start is pending, which is the install
        // intent checked below.
        AppHost.until(() -> shadowOf(setting).peekNextStartedActivity() != null);
        assertArrayEquals(served("app/jdb-2.apk"), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());
    }
}
