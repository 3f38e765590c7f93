/*
 * As in FileDownloadTest, each test gets its own LocalHttpServer with canned answers, then checks
 * what the server recorded: the requests as method and path, the last body and the last headers.
 * FileUploadFile.uploadFile reports its outcome in an ActionFireResultPayload.
 * FileUploadJson.doRequest returns the parsed answer or throws an IOException. The closed-file
 * check reads /proc/self/fd, so it needs a Linux process.
 */
package com.fenvolia.common.file;

import android.app.Application;

import com.fenvolia.common.tasker.ActionFireResultPayload;
import com.fenvolia.common.web.LocalHttpServer;
import com.fenvolia.log.ActivityLogTabs;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Uploads through FileUpload to a local server: a file as the raw body, closed afterwards, a JSON
 * object as the body with its bearer token and the answer parsed, and an error status that fails
 * and is logged.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void serverReceivesTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "notes.txt");
        // The é makes the content non-ASCII, so assertArrayEquals catches any change in encoding
        // on the way.
        byte[] content = "first line\nsecond line é".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        server.answer("/upload", 200, "text/plain", "stored");

        FileUploadFile upload = new FileUploadFile();
        // Sets the URL, the file to send, and the class the answer is parsed into, here plain
        // String.
        ActionFireResultPayload<String> result = upload.uploadFile(upload.<String>getArgs()
                .setUrlString(server.url("/upload")).setInput(file).setPayloadClass(String.class));

        // On failure the test reports the upload's own error message.
        assertTrue(result.errorMessage, result.success);
        assertEquals("stored", result.getPayload());
        assertEquals(Arrays.asList("POST /upload"), server.requests);
        assertArrayEquals(content, server.lastBody);
        // A raw file is sent as application/octet-stream.
        assertEquals("application/octet-stream", server.lastHeaders.getFirst("Content-Type"));
        // Zero descriptors on the file means the upload closed its input stream.
        assertEquals("the file is still open", 0, openDescriptors(file));
    }

    /** How many of this process's open file descriptors point at the file (Linux's /proc/self/fd). */
    private static int openDescriptors(File file) throws IOException {
        // Each entry in /proc/self/fd is a link to what that descriptor has open, so comparing
        // canonical paths counts the descriptors that point at this file.
        int count = 0;
        for (File descriptor : new File("/proc/self/fd").listFiles())
            if (descriptor.getCanonicalPath().equals(file.getCanonicalPath())) count++;
        return count;
    }

    @Test
    public void serverReceivesTheJsonAndItsAnswerIsParsed() throws Exception {
        server.answer("/items", 200, "application/json", "{\"id\":7}");

        // The token is expected to arrive as a Bearer Authorization header, and the map is
        // expected to arrive serialised as the JSON body.
        JsonObject answer = new FileUploadJson().doRequest("token", server.url("/items"), FileUpload.HttpMethod.PUT,
                JsonObject.class, Collections.singletonMap("name", "milk"));

        assertEquals(7, answer.get("id").getAsInt());
        assertEquals(Arrays.asList("PUT /items"), server.requests);
        // The body must be compact JSON with no spaces.
        assertEquals("{\"name\":\"milk\"}", server.lastBodyText());
        assertEquals("application/json", server.lastHeaders.getFirst("Content-Type"));
        assertEquals("Bearer token", server.lastHeaders.getFirst("Authorization"));
    }

    @Test
    public void errorStatusFailsAndIsLoggedAsError() {
        // Turns on system logs, which the log assertion below relies on.
        ActivityLogTabs.enableSystemLogs(RuntimeEnvironment.getApplication(), true);
        server.answer("/items", 400, "text/plain", "name missing");

        try {
            // Runs without a token and gets a 400 from the server.
            new FileUploadJson().doRequest(null, server.url("/items"), FileUpload.HttpMethod.POST, JsonObject.class, new JsonObject());
            fail("an error status was taken as success");
        } catch (IOException e) {
            // The IOException carries the server's body text as its message.
            assertEquals("name missing", e.getMessage());
        }
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("APPLOG"))
            logged |= item.msg.equals("System-Error: name missing");
        assertTrue("error logged", logged);
    }
}
