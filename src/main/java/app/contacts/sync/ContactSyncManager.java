/*
 * Keeps the device's stored departments, units, persons and person-department memberships in step
 * with the server. Public entry points start AsyncTasks. A full sync fetches team departments,
 * then the unit list, then calls syncUnit for each unit. syncUnit refreshes that unit's
 * departments, then either applies incremental person changes or does a full paged person load
 * followed by a paged membership load, and finally rebuilds the department count cache. Per-unit
 * progress lives in PrefUtils under keys prefixed with the account puid. The static isSyncing
 * flag, set during a full sync, makes refreshTeamDepartments and loadUnitsIfIdle back off.
 */
package app.contacts.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.bean.CataPersons;
import com.elnoren.study.contacts.bean.IncrementalUpdatePerson;
import com.fanzhou.to.DeptUnit;
import com.fanzhou.to.TMsg;
import com.fanzhou.to.TMsgList;
import com.fanzhou.to.TMsgList2;
import com.fanzhou.to.TMsg_New;
import com.google.gson.reflect.TypeToken;

import app.common.util.HttpUtils;
import app.common.json.JsonHelper;
import common.util.NetworkUtils2;
import app.common.task.TaskCallback;
import app.contacts.sync.cache.ContactMapCache;
import app.core.contacts.sync.attention.AttentionManager;
import app.contacts.sync.dao.ContactDeptDao;
import app.contacts.sync.dao.ContactUnitDao;
import app.contacts.sync.dao.PersonsDeptsDao;
import app.net.ApiUrls;
import app.core.mobile.common.ThreadPools;
import app.note.upload.PrefUtils;
import app.note.upload.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Collection;

public class ContactSyncManager {

    /**
     * Stored as keyPrefix + unitId + this key; syncUnit sends the saved value with that unit's
     * department request. Clearing it makes the next request carry an empty md5.
     */
    public static final String KEY_UNITS_DEPT_MD5 = "sp_key_unitsDept_md5";
    /**
     * Sent with the team department update request in syncTeamDepartments. refreshTeamDepartments
     * removes it.
     */
    public static final String KEY_TEAM_DEPT_MD5 = "sp_key_teamDept_md5";
    /**
     * Number of persons requested per page in the full persons load.
     */
    public static final int PAGE_SIZE = 1000;
    /**
     * Page size for every incremental update request, including the follow-up pages.
     */
    public static final int INCREMENT_PAGE_SIZE = 300;
    /**
     * Page size for the membership pages fetched after a full persons load.
     */
    public static final int ALL_PAGE_SIZE = 1000;

    /**
     * Used by syncAllUnitsAsync and loadUnitContacts, the two paths that reach syncUnit and the
     * shared pagesOffset cursor.
     */
    public static Executor SINGLE_EXECUTOR = ThreadPools.createExecutor(1, 1, 3);
    /**
     * Used by loadTeamDepartments, loadUnits and loadContacts.
     */
    public static Executor POOL_EXECUTOR = ThreadPools.getExecutor();

    /**
     * Static, so it is shared by every instance, and getInstance builds a new instance on each
     * call. The full sync sets it in the background and clears it when done. refreshAllUnits and
     * refreshUnitsWithCallback force it back to false before starting.
     */
    public static boolean isSyncing = false;

    public Context context;
    public ContactDeptDao deptDao;
    public AttentionManager personDao;
    public PersonsDeptsDao personsDeptsDao;
    public ContactUnitDao unitDao;

    /**
     * Offset of the next page in the full persons load; empty means the first page. The recursive
     * calls of loadUnitPersons share it, and it is reset to empty when a load finishes or fails.
     */
    public String pagesOffset = "";
    /**
     * Account puid plus an underscore, put in front of every per-account preference key so each
     * account keeps its own sync state.
     */
    public String keyPrefix = "";

    public ContactSyncManager(Context context) {
        this.context = context;
        deptDao = ContactDeptDao.getInstance(context);
        personDao = AttentionManager.getInstance(context);
        unitDao = ContactUnitDao.getInstance(context);
        personsDeptsDao = PersonsDeptsDao.getInstance(context);

        // Read once, here. An instance kept across an account switch would go on using the old
        // account's keys.
        keyPrefix = AccountManager.getInstance().getAccount().getPuid() + "_";
    }

    /**
     * Does nothing while a full sync runs. Otherwise it drops the team md5, so the next
     * syncTeamDepartments sends an empty one, and then reloads team departments and the unit list.
     */
    public void refreshTeamDepartments(TaskCallback taskCallback) {
        if (isSyncing) {
            return;
        }
        PrefUtils.remove(context, keyPrefix + KEY_TEAM_DEPT_MD5);
        loadTeamDepartments(false, taskCallback);
    }

    /**
     * Returns at once when offline. Resetting isSyncing lets it start even when the flag is still
     * set; the task then waits its turn on SINGLE_EXECUTOR.
     */
    public void refreshAllUnits() {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }
        isSyncing = false;
        syncAllUnitsAsync(null);
    }

    /**
     * While a full sync runs, the callback gets null right away, the same value as a failed load,
     * and onPreExecute is never called.
     */
    public void loadUnitsIfIdle(final TaskCallback taskCallback) {
        if (isSyncing) {
            if (taskCallback != null) {
                taskCallback.onPostExecute(null);
            }
            return;
        }
        loadUnits(false, taskCallback);
    }


    public void loadUnitContactsAsync(TaskCallback taskCallback, String unitId, boolean clearFirst) {
        loadUnitContacts(false, taskCallback, unitId, clearFirst);
    }

    /**
     * Same as refreshAllUnits but reports to the callback. When offline it returns without calling
     * the callback at all.
     */
    public void refreshUnitsWithCallback(final TaskCallback taskCallback) {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }
        isSyncing = false;
        syncAllUnitsAsync(taskCallback);
    }

    /**
     * Removes the unit's four progress keys. The next syncUnit for it then sends an empty
     * department md5 and does a full persons load instead of incremental updates. The _flag key is
     * left as it is.
     */
    public void clearUnitCache(String unitId) {
        PrefUtils.remove(context, keyPrefix + unitId + "_lastGetTime");
        PrefUtils.remove(context, keyPrefix + unitId + "_lastAuxValue");
        PrefUtils.remove(context, keyPrefix + unitId + "_getAllContactSuccess");
        PrefUtils.remove(context, keyPrefix + unitId + KEY_UNITS_DEPT_MD5);
    }

    /**
     * Replaces the team departments and the unit list. The result is a TMsg with result 1 on
     * success (an answer with data) and null otherwise; the unit list is refreshed only when the
     * team request succeeds.
     */
    private void loadTeamDepartments(boolean flag, final TaskCallback taskCallback) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            public Object doInBackground(Void... params) {
                TMsgList2<ListContactsDepartmentInfo> result1 = new JsonRequester<ListContactsDepartmentInfo>(context)
                        .request(ApiUrls.teamDeptUrl(context), ListContactsDepartmentInfo.class);
                if (result1 != null && result1.getResult() == 1 && result1.getData() != null) {
                    if (result1.getData() != null && !TextUtils.isEmpty(result1.getData().getMcode())) {
                        PrefUtils.put(context, keyPrefix + KEY_TEAM_DEPT_MD5, result1.getData().getMcode());
                    }
                    DeptUnit unit = result1.getData().getUnit();
                    // Clears every stored department, including those saved per unit, before the
                    // team list is written back; those units' md5 goes too, so their next sync
                    // reloads their departments.
                    for (ContactsDepartmentInfo dept : deptDao.getAll()) {
                        PrefUtils.remove(context, keyPrefix + dept.getFid() + KEY_UNITS_DEPT_MD5);
                    }
                    deptDao.clear();
                    List<ContactsDepartmentInfo> teamDepartments = result1.getData().getDepts();
                    List<ContactsDepartmentInfo> tempList = new ArrayList<ContactsDepartmentInfo>();
                    if (teamDepartments != null) {
                        // Each team department is tagged with the unit's name only when the answer
                        // carries a unit.
                        if (unit != null) {
                            for (int i = 0; i < teamDepartments.size(); i++) {
                                teamDepartments.get(i).setUnit(unit.getName());
                            }
                        }
                        tempList.addAll(teamDepartments);
                    }
                    TMsg msg = new TMsg();
                    ((TMsg) msg).setResult(1);
                    deptDao.save(tempList);

                    // Sync units after team departments
                    TMsgList<MultipleUnitsInfo> unitsResult = new MsgRequester<MultipleUnitsInfo>(context)
                            .request(ApiUrls.multipleUnitsUrl(), MultipleUnitsInfo.class);
                    // A failed unit request leaves the stored units untouched, and the result
                    // still reports success for the team departments.
                    if (unitsResult != null && unitsResult.getResult() == 1) {
                        List<MultipleUnitsInfo> unitsList = unitsResult.getMsg();
                        List<MultipleUnitsInfo> unitsForSave = new ArrayList<MultipleUnitsInfo>();
                        if (unitsList != null)
                            unitsForSave.addAll(unitsList);
                        // Clear-then-save, so an answer with a missing or empty list leaves no
                        // units stored.
                        unitDao.clear();
                        if (unitsForSave.size() > 0) {
                            unitDao.save(unitsForSave);
                        }
                    }
                    return msg;
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                if (taskCallback != null) {
                    taskCallback.onPostExecute(result);
                }
            }

            @Override
            public void onPreExecute() {
                if (taskCallback != null) {
                    taskCallback.onPreExecute();
                }
            }
        }.executeOnExecutor(POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Full sync inside one background task: team departments, then the unit list, then syncUnit
     * for each unit with a non-empty fid. The result is a TMsg with result 1 when the unit list
     * request succeeds and null otherwise; the team and per-unit outcomes don't change it.
     */
    private void syncAllUnitsAsync(final TaskCallback taskCallback) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            public Object doInBackground(Void... params) {
                // Set when the task starts running in the background, not when it is queued. Until
                // then, checks of isSyncing still see false.
                isSyncing = true;
                // First sync team departments
                syncTeamDepartments();

                // Then sync units
                TMsgList<MultipleUnitsInfo> result = new MsgRequester<MultipleUnitsInfo>(context)
                        .request(ApiUrls.multipleUnitsUrl(), MultipleUnitsInfo.class);
                TMsg msg = null;
                // When the unit list request fails, every per-unit sync is skipped and the stored
                // units stay as they were.
                if (result != null && result.getResult() == 1) {
                    msg = new TMsg();
                    ((TMsg) msg).setResult(1);
                    List<MultipleUnitsInfo> list = result.getMsg();
                    List<MultipleUnitsInfo> saveList = new ArrayList<MultipleUnitsInfo>();
                    if (list != null)
                        saveList.addAll(list);
                    unitDao.clear();
                    if (saveList.size() > 0) {
                        unitDao.save(saveList);
                        // Units sync one after another in list order; a unit with an empty fid is
                        // saved but never synced.
                        for (int i = 0; i < saveList.size(); i++) {
                            MultipleUnitsInfo unitInfo = saveList.get(i);
                            String unitId = unitInfo.getFid();
                            if (!TextUtils.isEmpty(unitId)) {
                                syncUnit(unitId);
                            }
                        }
                    }
                }
                isSyncing = false;
                return msg;
            }

            @Override
            public void onPostExecute(Object result) {
                if (taskCallback != null) {
                    taskCallback.onPostExecute(result);
                }
                isSyncing = false;
            }

            @Override
            public void onPreExecute() {
                if (taskCallback != null) {
                    taskCallback.onPreExecute();
                }
            }
        }.executeOnExecutor(SINGLE_EXECUTOR, new Void[0]);
    }

    /**
     * Replaces only the stored unit list and leaves departments and persons alone. The result is a
     * TMsg with result 1 on success and null otherwise.
     */
    private void loadUnits(boolean flag, final TaskCallback taskCallback) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            public Object doInBackground(Void... params) {
                TMsgList<MultipleUnitsInfo> result = new MsgRequester<MultipleUnitsInfo>(context).request(ApiUrls.multipleUnitsUrl(), MultipleUnitsInfo.class);
                TMsg msg = null;
                if (result != null && result.getResult() == 1) {
                    msg = new TMsg();
                    ((TMsg) msg).setResult(1);
                    List<MultipleUnitsInfo> list = result.getMsg();
                    List<MultipleUnitsInfo> saveList = new ArrayList<MultipleUnitsInfo>();
                    if (list != null)
                        saveList.addAll(list);
                    unitDao.clear();
                    if (saveList.size() > 0) {
                        unitDao.save(saveList);
                    }
                }
                return msg;
            }

            @Override
            public void onPostExecute(Object result) {
                if (taskCallback != null) {
                    taskCallback.onPostExecute(result);
                }
            }

            @Override
            public void onPreExecute() {
                if (taskCallback != null) {
                    taskCallback.onPreExecute();
                }
            }
        }.executeOnExecutor(POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Syncs one unit on SINGLE_EXECUTOR, so it queues behind any running full sync. Being offline
     * or passing an empty unitId gives null. With clearFirst, the unit's progress keys are dropped
     * first, which forces a full reload.
     */
    private void loadUnitContacts(boolean flag, final TaskCallback taskCallback, final String unitId, final boolean clearFirst) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            public Object doInBackground(Void... params) {
                if (NetworkUtils2.isNetworkAvailable(context) && !TextUtils.isEmpty(unitId)) {
                    if (clearFirst) {
                        clearUnitCache(unitId);
                    }
                    // syncUnit returns true whenever it completes, so this branch yields success
                    // unless syncUnit throws.
                    if (syncUnit(unitId)) {
                        TMsg msg = new TMsg();
                        ((TMsg) msg).setResult(1);
                        return msg;
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                if (taskCallback != null) {
                    taskCallback.onPostExecute(result);
                }
            }

            @Override
            public void onPreExecute() {
                if (taskCallback != null) {
                    taskCallback.onPreExecute();
                }
            }
        }.executeOnExecutor(SINGLE_EXECUTOR, new Void[0]);
    }


    /**
     * Brings one unit up to date: departments first, then persons, then the department count
     * cache. The stored md5 is sent with the department request. An answer with data replaces the
     * unit's departments and saves the new mcode. Persons switch to incremental pages only after a
     * full load has finished, which is marked by _getAllContactSuccess being 1.
     */
    private boolean syncUnit(final String unitId) {
        String deptMd5 = PrefUtils.get(context, keyPrefix + unitId + KEY_UNITS_DEPT_MD5, "");
        TMsgList2<ListContactsDepartmentInfo> deptResult = new JsonRequester<ListContactsDepartmentInfo>(context)
                .request(ApiUrls.unitDeptUrl(context, unitId, deptMd5), ListContactsDepartmentInfo.class);
        List<ContactsDepartmentInfo> deptList = null;
        if (deptResult != null && deptResult.getResult() == 1 && deptResult.getData() != null) {
            if (!TextUtils.isEmpty(deptResult.getData().getMcode())) {
                PrefUtils.put(context, keyPrefix + unitId + KEY_UNITS_DEPT_MD5, deptResult.getData().getMcode());
            }
            List<ContactsDepartmentInfo> teamDepartments = deptResult.getData().getDepts();
            DeptUnit unit = deptResult.getData().getUnit();
            deptList = new ArrayList<ContactsDepartmentInfo>();
            if (teamDepartments != null) {
                for (int i = 0; i < teamDepartments.size(); i++) {
                    // Each department gets the unit's name, or an empty string when that name is
                    // empty.
                    if (unit != null) {
                        teamDepartments.get(i).setUnit(TextUtils.isEmpty(unit.getName()) ? "" : unit.getName());
                    }
                }
                deptList.addAll(teamDepartments);
            }
            // The unit's departments are deleted even when the answer lists none, so an empty list
            // leaves the unit with no departments.
            deptDao.deleteByUnit(unitId);
            if (deptList.size() > 0) {
                deptDao.save(deptList);
            }

            long lastUpdateTime = deptResult.getData().getLastUpdateTime();
            if (lastUpdateTime > 0) {
                // Saved under the unit's _flag key only when the time is positive.
                PrefUtils.put(context, keyPrefix + unitId + "_flag", String.valueOf(lastUpdateTime));
            }
        }

        // Sync persons
        if (PrefUtils.get(context, keyPrefix + unitId + "_getAllContactSuccess", 0) == 1) {
            // The cast expects a Long, which is how loadUnitPersons writes _lastGetTime.
            long lastGetTime = (Long) PrefUtils.get(context, keyPrefix + unitId + "_lastGetTime", 0L);
            String lastAuxValue = PrefUtils.get(context, keyPrefix + unitId + "_lastAuxValue", "");
            // The outcome of the incremental load is not checked; the cache refresh and the true
            // result follow either way.
            loadIncrementalUpdates(unitId, INCREMENT_PAGE_SIZE, lastGetTime, lastAuxValue);
        } else if (loadUnitPersons("", unitId, deptList)) {
            // The memberships and the full-load flag follow only a complete persons load, so a
            // failed one is tried again in full next time.
            // parseInt throws NumberFormatException for a fid that is not numeric.
            personsDeptsDao.deleteByFid(Integer.parseInt(unitId));
            // Membership paging starts at time 0 with an empty aux value. Only its last page sets
            // _getAllContactSuccess, which switches later syncs to incremental updates.
            loadAllPersonsDepts(unitId, ALL_PAGE_SIZE, 0L, "");
        }

        // Update department count map
        refreshDeptCache(unitId);
        // Reached even when the department or person requests failed, so true only means the steps
        // ran.
        return true;
    }

    /**
     * Sends the stored team md5 to the update URL. An answer with data replaces every stored
     * department, including those saved per unit, with the team list. Unlike loadTeamDepartments,
     * it touches no units and returns nothing.
     */
    private void syncTeamDepartments() {
        String deptMd5 = PrefUtils.get(context, keyPrefix + KEY_TEAM_DEPT_MD5, "");
        TMsgList2<ListContactsDepartmentInfo> teamResult = new JsonRequester<ListContactsDepartmentInfo>(context)
                .request(ApiUrls.teamDeptUpdateUrl(context, deptMd5), ListContactsDepartmentInfo.class);
        if (teamResult != null && teamResult.getResult() == 1) {
            // Null data returns before any clearing, so the stored departments stay.
            if (teamResult.getData() == null) {
                return;
            }
            if (!TextUtils.isEmpty(teamResult.getData().getMcode())) {
                PrefUtils.put(context, keyPrefix + KEY_TEAM_DEPT_MD5, teamResult.getData().getMcode());
            }
            // The units whose departments are cleared here lose their md5, so their sync reloads them.
            for (ContactsDepartmentInfo dept : deptDao.getAll()) {
                PrefUtils.remove(context, keyPrefix + dept.getFid() + KEY_UNITS_DEPT_MD5);
            }
            deptDao.clear();
            List<ContactsDepartmentInfo> teamDepartments = teamResult.getData().getDepts();
            DeptUnit unit = teamResult.getData().getUnit();
            List<ContactsDepartmentInfo> tempList = new ArrayList<ContactsDepartmentInfo>();
            if (teamDepartments != null) {
                if (unit != null) {
                    for (int i = 0; i < teamDepartments.size(); i++) {
                        teamDepartments.get(i).setUnit(unit.getName());
                    }
                }
                tempList.addAll(teamDepartments);
            }
            deptDao.save(tempList);
        }
    }

    /**
     * Loads the unit's persons page by page. It calls itself for each further page and carries the
     * cursor in the shared pagesOffset field, so two loads must never overlap. Returns whether every
     * page arrived.
     */
    private boolean loadUnitPersons(String deptId, String unitId, List<ContactsDepartmentInfo> depts) {
        // Asks for PAGE_SIZE persons starting at pagesOffset.
        String url = ApiUrls.unitPersonsUrl(context, "byunit", null, null, deptId, unitId, null, String.valueOf(PAGE_SIZE), pagesOffset);
        TMsg_New<CataPersons> result = null;
        try {
            // The handler parses the entity only when status is 1. Any other status, or an
            // exception, leaves result null, which counts as a failed page below.
            result = HttpUtils.requestEntity(url, false, 60000,
                    new HttpUtils.HttpEntityHandler<TMsg_New<CataPersons>>() {
                        public TMsg_New<CataPersons> handle(int status, HttpEntity entity) {
                            TMsg_New<CataPersons> parsed = null;
                            if (status == 1)
                                parsed = (TMsg_New<CataPersons>) ResponseParser.parse(entity, TMsg_New.class, CataPersons.class);
                            return parsed;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            TMsg_New.generateErrorResult(context, null, context.getString(R.string.exception_json_syntax));
        } else {
            if (result.getResult() == 1) {
                CataPersons cataPersons = result.getMsg();
                if (cataPersons != null) {
                    // First page only: the unit's stored persons are cleared, and the server's
                    // lastGetTime is kept as the starting point for later incremental loads.
                    if (TextUtils.isEmpty(pagesOffset)) {
                        personDao.clearByUnit(unitId);
                        long lastGetTime = result.getLastGetTime();
                        if (lastGetTime > 0L) {
                            PrefUtils.put(context, keyPrefix + unitId + "_lastGetTime", Long.valueOf(lastGetTime));
                        }
                    }
                    cataPersons.updateCata();
                    List<ContactPersonInfo> allUsers = cataPersons.getAllUserList();
                    personDao.saveUnitPersons(allUsers, unitId);

                    PrefUtils.put(context, "contactVersion", 3);

                    // For example, lastValue 1000 with lastPage 0 sets pagesOffset to "1000" and
                    // fetches the next page. lastPage 1 resets it to empty and returns true. An
                    // answer without a pagesOffset block ends the load after this page.
                    if (result.getPagesOffset() != null) {
                        pagesOffset = "" + result.getPagesOffset().getLastValue();
                        if (result.getPagesOffset().getLastPage() == 1) {
                            pagesOffset = "";
                        } else {
                            // The deeper call's return becomes this result, so a failure on any
                            // later page makes the whole load false. Pages saved before that
                            // failure stay stored.
                            return loadUnitPersons(deptId, unitId, null);
                        }
                    }
                    return true;
                }
            }
        }
        // A failed page ends the load, so the cursor goes back to page one for the next load.
        pagesOffset = "";
        return false;
    }

    /**
     * Fetches one page of changes since the cursor and applies each entry: type "1" saves a
     * person, type "2" saves department memberships, and other types are skipped. An empty
     * response, a result other than 1, or bad JSON ends the load silently, and the saved cursor
     * stays where it was.
     */
    private void loadIncrementalUpdates(String unitId, int pageSize, long lastGetTime, String lastAuxValue) {
        String url = ApiUrls.incrementalUpdatesUrl(context, unitId, pageSize, lastGetTime, lastAuxValue);
        String response = null;
        try {
            response = HttpUtils.get(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject result2 = new JSONObject(response);
            int result = result2.optInt("result");
            if (result == 1) {
                JSONObject data = result2.optJSONObject("data");
                if (data != null) {
                    int lastPage = data.optInt("lastPage");
                    String lastAux = data.optString("lastAuxValue");
                    long newLastGetTime = data.optLong("lastValue");

                    JSONArray list = data.optJSONArray("list");
                    List<IncrementalUpdatePerson> persons = new ArrayList<IncrementalUpdatePerson>();
                    if (list != null) {
                        persons = JsonHelper.getInstance().fromJson(list.toString(), new TypeToken<List<IncrementalUpdatePerson>>() {
                        }.getType());
                    }
                    if (persons != null && persons.size() > 0) {
                        for (IncrementalUpdatePerson person : persons) {
                            if (person == null)
                                continue;
                            if (TextUtils.equals(person.getType(), "1")) {
                                applyPersonUpdate(person, unitId);
                            } else if (TextUtils.equals(person.getType(), "2")) {
                                applyDeptMembership(person, unitId);
                            }
                        }
                    }
                    // For example, lastPage 0 with lastAuxValue "x" and lastValue 1700 requests
                    // the next page from 1700 and "x". Only a last page writes the cursor to
                    // prefs. A middle page missing either part stops paging with nothing saved, so
                    // the next sync asks again from the old cursor.
                    if (lastPage == 1) {
                        if (newLastGetTime > 0L) {
                            PrefUtils.put(context, keyPrefix + unitId + "_lastGetTime", Long.valueOf(newLastGetTime));
                        }
                        if (!TextUtils.isEmpty(lastAux)) {
                            PrefUtils.put(context, keyPrefix + unitId + "_lastAuxValue", lastAux);
                        }
                    } else if (!TextUtils.isEmpty(lastAux) && newLastGetTime > 0L) {
                        loadIncrementalUpdates(unitId, INCREMENT_PAGE_SIZE, newLastGetTime, lastAux);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages through the unit's full membership list and saves each page's entries. Only reaching
     * the last page marks the full load done. The paging cursor lives only in the recursive call,
     * so a failed page leaves the flag unset and the next syncUnit starts a full load again.
     */
    private void loadAllPersonsDepts(String unitId, int pageSize, long lastGetTime, String lastAuxValue) {
        String url = ApiUrls.allPersonsDeptsUrl(context, unitId, pageSize, lastGetTime, lastAuxValue);
        String response = null;
        try {
            response = HttpUtils.get(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject result2 = new JSONObject(response);
            int result = result2.optInt("result");
            if (result == 1) {
                JSONObject data = result2.optJSONObject("data");
                if (data != null) {
                    int lastPage = data.optInt("lastPage");
                    String lastAux = data.optString("lastAuxValue");
                    long newLastGetTime = data.optLong("lastValue");

                    JSONArray list = data.optJSONArray("list");
                    List<PersonsDeptsInfo> pds = new ArrayList<PersonsDeptsInfo>();
                    if (list != null) {
                        pds = JsonHelper.getInstance().fromJson(list.toString(), new TypeToken<List<PersonsDeptsInfo>>() {
                        }.getType());
                    }
                    if (pds != null && !pds.isEmpty()) {
                        personsDeptsDao.saveAll(pds);
                    }
                    if (lastPage == 1) {
                        PrefUtils.put(context, keyPrefix + unitId + "_getAllContactSuccess", 1);
                    } else if (!TextUtils.isEmpty(lastAux) && newLastGetTime > 0L) {
                        loadAllPersonsDepts(unitId, ALL_PAGE_SIZE, newLastGetTime, lastAux);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When a comma-separated uids list is present, it takes precedence over the single uid. Each
     * non-empty uid is saved with the entry's fid and deptid; for example, "a,,b" saves
     * memberships for a and b.
     */
    private void applyDeptMembership(IncrementalUpdatePerson person, String unitId) {
        if (person == null) {
            return;
        }
        String uids = person.getUids();
        String uid = person.getUid();
        if (uids != null && !TextUtils.isEmpty(uids)) {
            String[] splitUids = uids.split(",");
            if (splitUids != null && splitUids.length > 0) {
                for (String s : splitUids) {
                    if (!TextUtils.isEmpty(s)) {
                        saveDeptMembership(s, person.getFid(), person.getDeptid());
                    }
                }
            }
        } else if (uid != null && !TextUtils.isEmpty(uid)) {
            saveDeptMembership(uid, person.getFid(), person.getDeptid());
        }
    }

    /**
     * After saving, it looks up the uid's memberships in this fid. When that lookup finds none,
     * the person is removed from the fid.
     */
    private void saveDeptMembership(String uid, int fid, int deptid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        PersonsDeptsInfo pd = new PersonsDeptsInfo();
        pd.setFid(fid);
        pd.setUid(uid);
        pd.setDeptid(deptid);
        personsDeptsDao.saveMembership(pd);

        List<PersonsDeptsInfo> depts = personsDeptsDao.findByUidAndFid(uid, fid);
        if (depts == null || depts.isEmpty()) {
            personDao.removeFromFid(uid, fid);
        }
    }

    /**
     * Skipped when the uid is empty or no user came with the entry. Otherwise the person is saved
     * under unitId, and a membership row with fid, deptid and rootDeptid is inserted.
     */
    private void applyPersonUpdate(IncrementalUpdatePerson person, String unitId) {
        if (person == null || TextUtils.isEmpty(person.getUid())) {
            return;
        }
        if (person != null) {
            ContactPersonInfo personInfo = person.getUser();
            if (personInfo != null) {
                personDao.savePerson(personInfo, unitId);

                PersonsDeptsInfo pd = new PersonsDeptsInfo();
                pd.setFid(person.getFid());
                pd.setUid(person.getUid());
                pd.setDeptid(person.getDeptid());
                pd.setRootDeptid(person.getRootDeptid());
                personsDeptsDao.insert(pd);
            }
        }
    }

    // ==================== Department Count Cache ====================

    /**
     * Recalculates the department count map of a unit and stores it in the cache.
     * @param unitId the unit ID
     */
    private void refreshDeptCache(String unitId) {
        if (TextUtils.isEmpty(unitId)) return;
        // Counts come from the stored memberships, which is why syncUnit calls this only after its
        // person and membership steps.
        Map<String, Integer> countMap = personsDeptsDao.getDeptCountMap(unitId);
        ContactMapCache.getInstance(context).saveMap(unitId, countMap, true);
    }

    /**
     * Builds a new manager on every call and reads the current account's puid each time. Only the
     * static executors and isSyncing are shared between instances.
     */
    public static ContactSyncManager getInstance(Context context) {
        return new ContactSyncManager(context.getApplicationContext());
    }

    /**
     * Hands the callback the persons of the uids: those kept on this device, then those the
     * server knows; null when none was found.
     */
    public void loadContacts(final Collection<String> uids, final TaskCallback taskCallback) {
        new AsyncTask<Void, Void, List<ContactPersonInfo>>() {
            @Override
            public List<ContactPersonInfo> doInBackground(Void... params) {
                List<ContactPersonInfo> found = new ArrayList<ContactPersonInfo>();
                // Looks up one uid at a time. Each uid missing on the device costs one blocking
                // request, and requestPerson also saves what it fetches. onPreExecute is not
                // forwarded to the callback.
                for (String uid : uids) {
                    ContactPersonInfo person = personDao.getContactPerson(uid);
                    if (person == null) {
                        person = requestPerson(uid);
                    }
                    if (person != null) {
                        found.add(person);
                    }
                }
                return found.isEmpty() ? null : found;
            }

            @Override
            public void onPostExecute(List<ContactPersonInfo> result) {
                if (taskCallback != null) {
                    taskCallback.onPostExecute(result);
                }
            }
        }.executeOnExecutor(POOL_EXECUTOR);
    }

    /**
     * Returns null for an empty response, a missing data object or bad JSON. The answer's result
     * field is not checked; only the presence of data matters.
     */
    private ContactPersonInfo requestPerson(String uid) {
        String response = HttpUtils.get(ApiUrls.personInfoUrl(uid));
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(response).optJSONObject("data");
            if (data == null) {
                return null;
            }
            ContactPersonInfo person = JsonHelper.getInstance().fromJson(data.toString(), ContactPersonInfo.class);
            if (person != null) {
                // Saved so that later lookups find this person on the device.
                personDao.save(person);
            }
            return person;
        } catch (JSONException e) {
            return null;
        }
    }
}
