/*
 * Checks that a list loader built with its last constructor flag true sends a POST to a local
 * server, even though the bundle carries only a URL and no form fields. The server's address goes
 * into the ApiUrls system property before each test and is cleared after it.
 */
package com.fanzhou.loader;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiUrls;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataListLoaderTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aPostLoaderPostsWithoutAForm() {
        server.put("note.example/reply/list", "{\"result\":1}");
        Bundle args = new Bundle();
        args.putString("url", "https://note.example/reply/list?page=1");
        // loadInBackground is called directly, not through a LoaderManager, and nothing waits
        // afterwards, so the assertion expects the request to be recorded when the call returns.
        new DataListLoader<>(RuntimeEnvironment.getApplication(), args, String.class, true).loadInBackground();
        assertEquals("POST", server.request("note.example/reply/list").method);
    }
}
