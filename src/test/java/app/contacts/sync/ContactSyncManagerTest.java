/*
 * Drives ContactSyncManager against a local test server with canned answers for unit departments,
 * persons, person-department links, team departments and the unit list. It then checks the local
 * stores (AttentionManager contacts, ContactDeptDao, ContactMapCache) and the requests the server
 * recorded. Each sync reports through a TaskCallback2, and completes() or an inline loop polls by
 * sleeping and idling the main looper until onPostExecute runs. Several tests run syncs one after
 * another on fresh ContactSyncManager instances, so what they check is state the shared stores
 * keep between calls, such as the md5 value sent back in the departments query.
 */
package app.contacts.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.common.task.TaskCallback2;
import app.contacts.sync.cache.ContactMapCache;
import app.contacts.sync.dao.ContactDeptDao;
import app.core.contacts.sync.attention.AttentionManager;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * A unit's departments, people and their departments are read from the server into the local
 * store, and the person count of each department is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncManagerTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        // Cleared in stopServer, so each test reaches only its own server.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aUnitIsSyncedIntoTheLocalStore() throws Exception {
        // The departments answer names the unit North Campus and department 7. The personsDepts
        // answer links u1 to department 7 in unit fid 100, which is why the map for "100" should
        // count 1 person under "7".
        server.put("learn.example/contacts/unit/depts", "{\"result\":1,\"data\":{\"mcode\":\"m1\","
                + "\"unit\":{\"name\":\"North Campus\"},\"depts\":[{\"id\":\"7\",\"name\":\"Physics\"}]}}");
        server.put("learn.example/contacts/unit/persons", "{\"result\":1,\"msg\":{\"users\":"
                + "[{\"uid\":\"u1\",\"name\":\"Li Lei\"}]},\"pagesOffset\":{\"lastValue\":0,\"lastPage\":1}}");
        server.put("learn.example/contacts/unit/personsDepts", "{\"result\":1,\"data\":{\"lastPage\":1,"
                + "\"list\":[{\"fid\":100,\"uid\":\"u1\",\"deptid\":7}]}}");
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback store its result. A non-null result ends
        // the loop; a callback with a null result would leave the loop to time out and fail
        // assertNotNull.
        final Object[] done = new Object[1];

        new ContactSyncManager(context).loadUnitContactsAsync(new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                done[0] = result;
            }
        }, "100", false);

        for (int i = 0; i < 100 && done[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(done[0]);
        assertEquals("Li Lei", AttentionManager.getInstance(context).getContactPerson("u1").getName());
        assertEquals("North Campus", ContactDeptDao.getInstance(context).getAll().get(0).getUnit());
        // Integer.valueOf keeps the comparison an object equality against the map's Integer value.
        assertEquals(Integer.valueOf(1), ContactMapCache.getInstance(context).getMap("100").get("7"));
    }

    @Test
    public void aTeamAnswerWithoutDataStillCompletes() throws Exception {
        // The answer has no data field at all; the test only checks that the callback still fires.
        server.put("learn.example/contacts/team/depts", "{\"result\":1}");
        assertTrue(completes(callback -> new ContactSyncManager(RuntimeEnvironment.getApplication()).refreshTeamDepartments(callback)));
    }

    @Test
    public void aTeamRefreshLetsTheNextUnitSyncAskForTheUnitsDepartmentsAgain() throws Exception {
        // Physics carries fid 100 here, marking it as one of unit 100's departments.
        server.put("learn.example/contacts/unit/depts", "{\"result\":1,\"data\":{\"mcode\":\"m1\","
                + "\"depts\":[{\"id\":\"7\",\"name\":\"Physics\",\"fid\":\"100\"}]}}");
        server.put("learn.example/contacts/team/depts", "{\"result\":1,\"data\":{\"depts\":[{\"id\":\"1\",\"name\":\"Office\"}]}}");
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(completes(callback -> new ContactSyncManager(context).loadUnitContactsAsync(callback, "100", false)));

        assertTrue(completes(callback -> new ContactSyncManager(context).refreshTeamDepartments(callback)));
        assertTrue(completes(callback -> new ContactSyncManager(context).loadUnitContactsAsync(callback, "100", false)));

        // The team refresh dropped Physics, so the stored md5 no longer stands for what is kept.
        assertEquals("unitId=100&md5=", server.request("learn.example/contacts/unit/depts").query);
        // Office, from the team answer, is the only other department served, and the test expects
        // Physics stored after it at index 1.
        assertEquals("Physics", ContactDeptDao.getInstance(context).getAll().get(1).getName());
    }

    @Test
    public void aFullSyncThatReplacesTheTeamDepartmentsAsksForEachUnitsDepartmentsAgain() throws Exception {
        server.put("learn.example/contacts/unit/depts", "{\"result\":1,\"data\":{\"mcode\":\"m1\","
                + "\"depts\":[{\"id\":\"7\",\"name\":\"Physics\",\"fid\":\"100\"}]}}");
        // The full sync reads the units list naming fid 100, so it reaches unit 100's departments
        // without another explicit unit call; the empty md5 in the query shows that request
        // happened.
        server.put("learn.example/contacts/team/depts/update", "{\"result\":1,\"data\":{\"depts\":[{\"id\":\"1\",\"name\":\"Office\"}]}}");
        server.put("learn.example/contacts/units", "{\"result\":1,\"msg\":[{\"fid\":\"100\"}]}");
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(completes(callback -> new ContactSyncManager(context).loadUnitContactsAsync(callback, "100", false)));

        assertTrue(completes(callback -> new ContactSyncManager(context).refreshUnitsWithCallback(callback)));

        assertEquals("unitId=100&md5=", server.request("learn.example/contacts/unit/depts").query);
        assertEquals("Physics", ContactDeptDao.getInstance(context).getAll().get(1).getName());
    }

    @Test
    public void aUnitWhosePersonsFailedToLoadIsLoadedInFullNextTime() throws Exception {
        // On the first run no persons answer is served, so only the person-department links load.
        // The persons answer is added before the second run, and finding Li Lei afterwards shows
        // the second run fetched persons again in full.
        server.put("learn.example/contacts/unit/personsDepts", "{\"result\":1,\"data\":{\"lastPage\":1,"
                + "\"list\":[{\"fid\":100,\"uid\":\"u1\",\"deptid\":7}]}}");
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(completes(callback -> new ContactSyncManager(context).loadUnitContactsAsync(callback, "100", false)));

        server.put("learn.example/contacts/unit/persons", "{\"result\":1,\"msg\":{\"users\":"
                + "[{\"uid\":\"u1\",\"name\":\"Li Lei\"}]},\"pagesOffset\":{\"lastValue\":0,\"lastPage\":1}}");
        assertTrue(completes(callback -> new ContactSyncManager(context).loadUnitContactsAsync(callback, "100", false)));

        assertEquals("Li Lei", AttentionManager.getInstance(context).getContactPerson("u1").getName());
    }

    @Test
    public void aPersonsPageFailingMidwayLetsTheNextUnitStartFromPageOne() throws Exception {
        // Two units, 100 and 200. The persons answer says lastPage 0 with lastValue 5, so the sync
        // keeps asking unit 100 for further pages.
        server.put("learn.example/contacts/units", "{\"result\":1,\"msg\":[{\"fid\":\"100\"},{\"fid\":\"200\"}]}");
        server.put("learn.example/contacts/unit/persons", "{\"result\":1,\"msg\":{\"users\":"
                + "[{\"uid\":\"u1\",\"name\":\"Li Lei\"}]},\"pagesOffset\":{\"lastValue\":5,\"lastPage\":0}}");
        final boolean[] done = new boolean[1];
        new ContactSyncManager(RuntimeEnvironment.getApplication()).refreshUnitsWithCallback(new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                done[0] = true;
            }
        });
        // The second page was asked for, so the first arrived: the pages after it fail.
        for (int i = 0; i < 100 && persons("100").size() < 2; i++) {
            // The loop only sleeps, because it waits for requests to reach the server, not for
            // anything posted to the main thread.
            Thread.sleep(20);
        }
        // Swaps the persons answer for non-JSON, so every later page request fails.
        server.put("learn.example/contacts/unit/persons", "<html>busy</html>");
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(done[0]);
        // Unit 200's first persons request ends with an empty lastValue, showing it started from
        // page one rather than carrying over unit 100's value 5.
        assertTrue(persons("200").get(0).endsWith("&lastValue="));
    }

    /** The queries of the persons requests for the unit, oldest first. */
    private List<String> persons(String unitId) {
        List<String> queries = new ArrayList<>();
        for (StandInServer.Recorded request : server.requests()) {
            // The trailing "&" keeps unit 100 from also matching a query for unitId=1000.
            if (request.path.equals("contacts/unit/persons") && request.query.contains("unitId=" + unitId + "&")) {
                queries.add(request.query);
            }
        }
        return queries;
    }

    @Test
    public void aFailedUnitListStillCompletes() throws Exception {
        // No answer is put for the unit list, so that request fails; the test only checks that the
        // callback still fires.
        assertTrue(completes(callback -> new ContactSyncManager(RuntimeEnvironment.getApplication()).loadUnitsIfIdle(callback)));
    }

    /**
     * Runs a load with a callback that sets a flag, then polls up to 100 times, 50 ms apart, while
     * idling the main looper. It returns whether the callback ran, and every caller wraps it in
     * assertTrue.
     */
    private boolean completes(Consumer<TaskCallback2> load) throws Exception {
        final boolean[] done = new boolean[1];
        load.accept(new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                done[0] = true;
            }
        });
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done[0];
    }
}
