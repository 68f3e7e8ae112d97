/*
 * Tests NetUtil's answer parsing and NetController's requests. Results collects each ResultEntity
 * and asserts it arrives on the main looper, and parse runs one raw answer through parseBaseEntity
 * and then idles the main looper so the posted callback runs. Answers are DES envelopes built by
 * envelope. The cases cover a body that is not encrypted, truncated JSON, an empty body, a failure
 * envelope, string data, array data, and data that does not parse as the wanted class.
 */
package com.selnomex.jdb.user.net;

import android.os.Looper;

import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.bean.OrganizationItemEntity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.util.security.DesCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    /** Keeps the results, and fails if one arrives off the main thread. */
    static class Results extends NetController.DefaultNetCallback {
        /**
         * Results are kept in arrival order, and parse takes them from the head.
         */
        final List<ResultEntity> list = new ArrayList<>();

        @Override
        public void onNetComplete(ResultEntity result) {
            // Fails the test when a callback runs on a worker thread.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            list.add(result);
        }

        /** The result of an answer parsed on the main thread, after the posts run. */
        ResultEntity parse(String answer, boolean isArray, Class<?> cls) {
            NetUtil.parseBaseEntity(answer, true, isArray, cls, this);
            assertTrue(list.isEmpty()); // posted, never run at once
            shadowOf(Looper.getMainLooper()).idle();
            // Removing the head keeps the list empty for the next parse, which the emptiness check
            // relies on.
            return list.remove(0);
        }
    }

    /**
     * data is inserted raw, so the caller passes a JSON literal. For example, "\"SN1001\"" gives
     * {"success":true,"msg":"ok","data":"SN1001"} before encryption.
     */
    private static String envelope(boolean success, String msg, String data) throws Exception {
        return DesCipher.encrypt("{\"success\":" + success + ",\"msg\":\"" + msg + "\",\"data\":" + data + "}");
    }

    @Test
    public void parseBaseEntityTellsEachKindOfAnswerApart() throws Exception {
        Results cb = new Results();
        // Plain HTML fails to decrypt and yields "解密出错".
        ResultEntity r = cb.parse("<html>502 Bad Gateway</html>", false, String.class);
        assertFalse(r.getIsSuccess());
        assertEquals("解密出错", r.getMsg());
        // The text decrypts, but the JSON is cut off, so the answer is reported as malformed.
        assertEquals("服务器数据畸形", cb.parse(DesCipher.encrypt("{\"success\":tr"), false, String.class).getMsg());
        assertEquals("服务器数据畸形", cb.parse("", false, String.class).getMsg()); // empty body

        r = cb.parse(envelope(false, "密码错误", "\"\""), false, OrganizationItemEntity.class);
        assertFalse(r.getIsSuccess());
        assertEquals("密码错误", r.getMsg());

        r = cb.parse(envelope(true, "ok", "\"SN1001\""), false, String.class);
        assertTrue(r.getIsSuccess());
        assertEquals("ok", r.getMsg());
        assertEquals("SN1001", r.getData());

        // The data is a JSON string that holds an array, and it is parsed into a list of
        // OrganizationItemEntity whose second id is "4".
        r = cb.parse(envelope(true, "", "\"[{\\\"id\\\":\\\"3\\\"},{\\\"id\\\":\\\"4\\\"}]\""), true, OrganizationItemEntity.class);
        List<?> items = (List<?>) r.getData();
        assertEquals(2, items.size());
        assertEquals("4", ((OrganizationItemEntity) items.get(1)).getId());
        // data that is not the expected object
        r = cb.parse(envelope(true, "", "\"{\\\"id\\\":\""), false, OrganizationItemEntity.class);
        assertFalse(r.getIsSuccess());
        assertEquals("服务器数据畸形", r.getMsg());
        assertNull(r.getData());
    }

    @Test
    public void netControllerBringsServerAnswersAndFailuresToTheMainThread() throws Exception {
        AppHost.backend();
        Results cb = new Results();
        NetController.login(AppHost.newPhone(), "123456", cb);
        NetController.getRecommendList(cb);
        int port;
        // Binding port 0 picks a free port, and the socket is closed right away so a request to
        // that port is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        NetUtil.startRequest("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/x", null, cb);
        AppHost.settle(1500);
        // The three requests are the login of an unknown phone, the recommend list and the refused
        // connection. The results are checked as a set, not by position.
        assertEquals(3, cb.list.size());
        List<String> failures = new ArrayList<>();
        for (ResultEntity r : cb.list) {
            if (r.getIsSuccess()) {
                assertFalse(((List<?>) r.getData()).isEmpty());
                assertTrue(((List<?>) r.getData()).get(0) instanceof OrganizationItemEntity);
            } else {
                failures.add(r.getMsg());
            }
        }
        assertEquals(2, failures.size());
        assertTrue(failures.contains("用户不存在") && failures.contains("请求失败"));
    }
}
