/*
 * Checks that both HTTP paths of the app follow ApiUrls.SERVER_PROPERTY: HttpUtils.get and post
 * through the ApiUrls builders, and a Retrofit service built by ApiClient.forBaseUrl. Each request
 * reaches the StandInServer, which records its method, host, path, query, form fields and body,
 * and answers with what was put for that host and path. The test keeps only the three paths it
 * sent and checks them in order.
 */
package app.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.main.base.net.ApiClient;
import app.net.ApiUrls;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import server.StandInServer;

/**
 * With the server setting pointing at the stand-in, the app's own HttpUtils and ApiClient get
 * what was put there for a host and path, and what they post arrives there.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

    interface TodoService {
        @POST("todo/add")
        Call<String> add(@Body Map<String, String> todo);
    }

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
    public void requestsGoToTheStandInWithTheirHostAndPath() throws Exception {
        server.put("note.example/note/detail", "{\"result\":1,\"data\":{\"title\":\"Week 3\"}}");
        // The reply comes back unchanged as the response text; a null first argument and cid 42
        // give a GET to note/detail with query cid=42.
        assertEquals("{\"result\":1,\"data\":{\"title\":\"Week 3\"}}", HttpUtils.get(ApiUrls.getNoteDetailUrl(null, "42")));

        // No reply is put for note/reward and the return value is not read; the request only has
        // to be recorded.
        HttpUtils.post(ApiUrls.getRewardUrl(), ApiUrls.buildRequestParams(new String[]{"cid", "amount"}, new Object[]{"42", 5}));
        server.put("todo.service.example/todo/add", "{\"result\":1}");
        String answer = ApiClient.forBaseUrl("https://todo.service.example/").create(TodoService.class)
                .add(Collections.singletonMap("title", "Read chapter 2")).execute().body();
        assertEquals("{\"result\":1}", answer);

        List<StandInServer.Recorded> requests = server.requests();
        // Any other recorded request is dropped, so the count of 3 and the checks by index hold;
        // removeIf needs requests() to return a list that can be changed.
        requests.removeIf(r -> !r.path.matches("note/detail|note/reward|todo/add"));
        assertEquals(3, requests.size());
        assertEquals("GET note.example note/detail cid=42", requests.get(0).method + " " + requests.get(0).host
                + " " + requests.get(0).path + " " + requests.get(0).query);
        // The post arrives as form fields; the expected text lists cid before amount and shows the
        // integer 5 as 5.
        assertEquals("POST note.example note/reward {cid=42, amount=5}", requests.get(1).method + " " + requests.get(1).host
                + " " + requests.get(1).path + " " + requests.get(1).fields);
        // The Retrofit call is compared by its raw JSON body, because it sends no form fields.
        assertEquals("POST todo.service.example todo/add {\"title\":\"Read chapter 2\"}", requests.get(2).method + " "
                + requests.get(2).host + " " + requests.get(2).path + " " + requests.get(2).body);
    }
}
