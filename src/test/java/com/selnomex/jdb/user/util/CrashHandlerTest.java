/*
 * Checks that CrashHandler, installed as the default uncaught-exception handler, reports a crash
 * to the server's error logs. The exception must then pass on to the handler that was default when
 * init ran. A recording handler is installed, init is called again over it, and a worker thread
 * throws. The recorder notes whether the report was already on the server at the moment it was
 * called.
 */
package com.selnomex.jdb.user.util;

import com.alibaba.fastjson.JSONObject;
import com.selnomex.jdb.server.BackendServer;
import com.selnomex.jdb.user.App;
import com.selnomex.jdb.user.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * True when a log of this user has info containing the text; the scan runs under the server's
     * monitor.
     */
    private static boolean reported(BackendServer server, String phone, String text) {
        synchronized (server) {
            for (JSONObject log : server.errorLogs) {
                if (phone.equals(log.getString("userName")) && log.getString("info").contains(text)) return true;
            }
        }
        return false;
    }

    @Test
    public void anUncaughtExceptionIsReportedThenHandedOn() throws Exception {
        BackendServer server = AppHost.backend();
        String phone = AppHost.newPhone();
        AppHost.signedIn(phone, "secret1");
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        // a handler installed before the app starts: CrashHandler must hand on to it after reporting
        List<Boolean> reportedBefore = new CopyOnWriteArrayList<>();
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        // These lists are written on the worker thread and read on the test thread, hence
        // copy-on-write lists.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            reportedBefore.add(reported(server, phone, e.getMessage()));
            handedOn.add(e);
        });
        CrashHandler.getInstance().init(App.getInstance());
        try {
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom " + phone);
            });
            worker.start();
            AppHost.until(() -> !handedOn.isEmpty());
            worker.join(5000);
            assertEquals("boom " + phone, handedOn.get(0).getMessage());
            assertTrue(reportedBefore.get(0));
        } finally {
            // Setting null and calling init again leaves CrashHandler as the default without this
            // recorder behind it.
            Thread.setDefaultUncaughtExceptionHandler(null);
            CrashHandler.getInstance().init(App.getInstance());
        }
    }
}
