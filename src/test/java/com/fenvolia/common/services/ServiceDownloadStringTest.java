/*
 * Tests ServiceDownloadString against a local HTTP server whose /price path answers "Price: 42
 * EUR". setUp registers one receiver for both the done and the error action and collects every
 * answer into a shared list. download clears that list, starts the service as a client would, runs
 * it by hand and polls until an answer arrives. Each test then reads the answer's action, id and
 * result extras.
 */
package com.fenvolia.common.services;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.fenvolia.common.web.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * ServiceDownloadString fetches a URL and broadcasts the body, or the part a pattern picks, under the
 * caller's id; a failure is broadcast as an error with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceDownloadStringTest {

    private Application app;
    private LocalHttpServer server;
    /**
     * Filled by the receiver when the main looper is idled, and cleared inside download before the
     * service runs, so it only ever holds that request's answers.
     */
    private final List<Intent> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every successful request in this class downloads this body.
        server = new LocalHttpServer().answer("/price", 200, "text/plain", "Price: 42 EUR");
        IntentFilter filter = new IntentFilter(ServiceDownloadString.DOWNLOAD_DONE);
        filter.addAction(ServiceDownloadString.DOWNLOAD_ERROR);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void answersTheBodyThePatternsGroupOrNoMatch() throws Exception {
        Intent whole = download("whole", null);
        assertEquals(ServiceDownloadString.DOWNLOAD_DONE, whole.getAction());
        assertEquals("whole", whole.getStringExtra(ServiceDownloadString.DOWNLOAD_ID));
        assertEquals("Price: 42 EUR", whole.getStringExtra(ServiceDownloadString.DOWNLOAD_RESULT));

        // With pattern Price: (\d+) and group 1, matching "Price: 42 EUR" captures 42, so the
        // result is just the number.
        assertEquals("42", download("price", "Price: (\\d+)").getStringExtra(ServiceDownloadString.DOWNLOAD_RESULT));

        // The body contains no "Total:", so the request is answered on the error action with "No
        // match found" rather than with an empty result.
        Intent noMatch = download("total", "Total: (\\d+)");
        assertEquals(ServiceDownloadString.DOWNLOAD_ERROR, noMatch.getAction());
        assertEquals("No match found", noMatch.getStringExtra(ServiceDownloadString.DOWNLOAD_RESULT));
    }

    @Test
    public void anUnreachableServerIsAnsweredUnderTheCallersId() throws Exception {
        // Closing the server before the request makes the connection fail; the error must still
        // carry the caller's id so the caller can tell which request failed.
        server.close();

        Intent error = download("whole", null);
        assertEquals(ServiceDownloadString.DOWNLOAD_ERROR, error.getAction());
        assertEquals("whole", error.getStringExtra(ServiceDownloadString.DOWNLOAD_ID));
    }

    /** Starts the service as a caller does and waits up to 10 s for its answer. */
    private Intent download(String id, String pattern) throws InterruptedException {
        Intent request = new Intent(app, ServiceDownloadString.class)
                .setData(Uri.parse(server.url("/price")))
                .putExtra(ServiceDownloadString.DOWNLOAD_ID, id);
        // The group index is sent only together with a pattern; 1 selects the first capture group.
        if (pattern != null) request.putExtra(ServiceDownloadString.DOWNLOAD_PATTERN, pattern).putExtra(ServiceDownloadString.DOWNLOAD_PATTERN_GROUP, 1);
        app.startService(request);
        // startService only records the intent; reading it back means the test runs exactly what a
        // real caller would send.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("declared in the manifest", app.getPackageManager().resolveService(started, 0));

        answers.clear();
        // The answer may arrive after startCommand returns, so the loop below waits for it.
        Robolectric.buildService(ServiceDownloadString.class, started).create().startCommand(0, 1);
        // 200 passes of 50 ms give the 10 s limit; idling the main looper delivers any pending
        // broadcast to the receiver.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one answer is expected, so a second broadcast for the same request fails here.
        assertEquals(1, answers.size());
        return answers.get(0);
    }
}
