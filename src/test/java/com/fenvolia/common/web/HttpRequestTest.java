package com.fenvolia.common.web;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The library's plain HTTP calls against a local server: a GET gives the body, a POST sends its
 * JSON body and headers, and an error status is retried and then reported with the status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {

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
    public void getGivesTheBody() throws Exception {
        server.answer("/version", 200, "text/plain", "1.2.3 é");

        HttpRequest request = new HttpRequest().sendGet(server.url("/version"));

        assertTrue(request.isSuccess());
        assertEquals("1.2.3 é", request.getResult());
        assertEquals(Arrays.asList("GET /version"), server.requests);
    }

    @Test
    public void postSendsTheJsonBodyAndHeaders() throws Exception {
        server.answer("/items", 201, "application/json", "{\"id\":7}");

        String response = new HttpRequest().sendNew(server.url("/items"), "{\"name\":\"milk\"}",
                new HttpRequest.Header("Authorization", "Bearer secret"));

        assertEquals("{\"id\":7}", response);
        assertEquals(Arrays.asList("POST /items"), server.requests);
        assertEquals("{\"name\":\"milk\"}", server.lastBodyText());
        assertEquals("Bearer secret", server.lastHeaders.getFirst("Authorization"));
        assertEquals("application/json; charset=UTF-8", server.lastHeaders.getFirst("Content-Type"));
    }

    @Test
    public void notFoundIsRetriedOnceThenFailsWithItsStatus() throws Exception {
        server.answer("/missing", 404, "text/plain", "no such page");
        List<Integer> retries = new ArrayList<>();

        HttpRequest request = new HttpRequest().sendGet(server.url("/missing"), 5, 2, retries::add);

        assertFalse(request.isSuccess());
        assertEquals("HTTP 404 Not Found", request.getErrorMessage());
        assertEquals(Arrays.asList(2), retries);
        assertEquals(2, server.requests.size());
    }
}
