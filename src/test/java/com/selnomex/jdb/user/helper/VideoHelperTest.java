/*
 * Checks VideoHelper.play against the backend. The first call for a URL downloads it, reporting
 * progress up to 100 and then downloaded; a second call reports downloaded at once from the cache;
 * a URL answered 404 reports nothing.
 */
package com.selnomex.jdb.user.helper;

import com.selnomex.jdb.user.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoHelperTest {

    @Test
    public void downloadsOnceThenPlaysFromTheCache() {
        String url = AppHost.backend().getBaseUrl() + "/files/img/video.png";
        List<String> events = new ArrayList<>();
        VideoHelper.Callback callback = new VideoHelper.Callback() {
            @Override
            public void onDownloaded() {
                events.add("downloaded");
            }

            @Override
            public void onProgress(int progress) {
                events.add("progress " + progress);
            }
        };

        VideoHelper.play(url, callback);
        AppHost.settle(1500);
        // Earlier progress events are not checked. Only the last two must be "progress 100" and
        // then "downloaded".
        assertEquals("progress 100", events.get(events.size() - 2));
        assertEquals("downloaded", events.get(events.size() - 1));

        events.clear();
        VideoHelper.play(url, callback);
        // No settle is needed here, because the cached call reports before play returns.
        assertEquals(List.of("downloaded"), events); // at once, no download

        events.clear();
        VideoHelper.play(url + ".none", callback); // answered 404: nothing is cached or reported
        AppHost.settle(1000);
        assertEquals(List.of(), events);
    }
}
