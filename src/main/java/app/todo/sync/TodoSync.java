package app.todo.sync;

import android.content.Context;
import android.os.Handler;

import com.elnoren.mobile.mobileoa.schedule.LabelActionParm;
import com.elnoren.mobile.mobileoa.schedule.PushLabelActionParm;
import com.elnoren.mobile.mobileoa.schedule.ScheduleActionParm;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleLabelInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleServerResult;
import com.elnoren.mobile.mobileoa.schedule.ServerLabelData;
import com.elnoren.mobile.mobileoa.schedule.ServerScheduleData;

import app.main.module.util.ListUtils;
import app.note.upload.PrefUtils;
import app.remote.api.TodoApi;

import app.main.base.net.ApiClient;
import app.core.base.json.GsonFactory;
import common.log.Logger;
import common.util.NetworkUtils2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import toolkit.util.NumberUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import app.common.util.StringUtils2;

public class TodoSync {

    /**
     * Sent as clientSource in every JSON request body built here; addTodo and addLabel pass their
     * own literal "0" form fields instead.
     */
    public static final int DEFAULT_SOURCE = 0;

    /**
     * 新增待办
     */
    public static void addTodo(final Context context, final ScheduleInfo info) {

        // The one timestamp read is both signed and sent as the time parameter, so the signature
        // and the request always carry the same value.
        String time = System.currentTimeMillis() + "";
        String enc = RequestSigner.sign(time, info.getAccount());
        // Form fields in order: local cid as text, the whole ScheduleInfo as JSON, a literal "0",
        // the account, another "0", the signature, the time and the account again.
        Call<String> call = ApiClient.forBaseUrl("https://todo.service.example/").create(TodoApi.class)
                .addTodo(
            info.getCid() + "",
            new Gson().toJson(info),
            "0",
            info.getAccount(),
            "0",
            enc,
            time,
            info.getAccount()
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String result = response.body();
                    if (StringUtils2.isEmpty(result)) {
                        Logger.debug("aaaa", "新增待办返回为空");
                        return;
                    }
                    // Only result codes 1 (success) and 0 (failure, logged) are acted on; a null
                    // parse or any other code is ignored.
                    ScheduleServerResult r = GsonFactory.fromJson(result, ScheduleServerResult.class);
                    if (r != null && r.getResult() == 1) {
                        // On success the data field holds the new server id; the cast to Object
                        // picks the NumberUtils.toInt overload that takes an Object.
                        int sid = NumberUtils.toInt((Object) r.getData());
                        ScheduleDao.getInstance(context).updateSid(info.getCid(), sid);
                        ScheduleDao.getInstance(context).setDoType(info.getCid(), 0);

                        Logger.debug("aaaa", "新增待办成功：" + result);
                    } else if (r != null && r.getResult() == 0) {
                        Logger.debug("aaaa", "新增待办失败：" + r.getErrorMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debug("aaaa", "新增待办请求失败");
            }
        });
    }
    /**
     * 删除待办
     */
    public static void deleteTodo(final Context context, final ScheduleInfo info) {
        if (info == null) {
            return;
        }
        if (info.getSid() == 0) { //若待办在服务器上无数据，不需要请求服务器
            ScheduleDao.getInstance(context).deleteByCid(info.getCid());
            return;
        }
        ScheduleActionParm parm = new ScheduleActionParm();
        parm.setAccount(info.getAccount());
        parm.setClientSource(DEFAULT_SOURCE);

        List<ServerScheduleData> data = new ArrayList<>();
        ServerScheduleData todo = new ServerScheduleData();
        todo.setId(info.getSid());
        todo.setContent(new Gson().toJson(info));
        todo.setIsFinished(info.getDonestate());
        data.add(todo);
        parm.setTodos(data);

        String time = System.currentTimeMillis() + "";
        String enc = RequestSigner.sign(time, info.getAccount());

        // The same "text/json; charset=utf-8" media type is used for every JSON body in this
        // class.
        final MediaType mediaType = MediaType.parse("text/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, new Gson().toJson(parm));

        Call<String> call = ApiClient.forBaseUrl("https://todo.service.example/").create(TodoApi.class).deleteTodo(body, enc, time, info.getAccount());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String result = response.body();
                    if (!StringUtils2.isEmpty(result)) {
                        ScheduleServerResult r = GsonFactory.fromJson(result, ScheduleServerResult.class);
                        // The local row is deleted only after the server confirms with result 1;
                        // on result 0, an empty body or a network failure the row stays as it is.
                        if (r != null && r.result == 1) {
                            Logger.debug("aaaa", "删除待办成功");
                            ScheduleDao.getInstance(context).deleteByCid(info.getCid());
                        } else if (r != null && r.result == 0) {
                            Logger.debug("aaaa", "删除待办失败：" + r.errorMsg);
                        }
                    } else {
                        Logger.debug("aaaa", "删除待办服务器返回为空");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debug("aaaa", "删除待办请求失败");
            }
        });
    }
    /**
     * 修改待办
     */
    public static void updateTodo(final Context context, final ScheduleInfo info) {
        ScheduleActionParm parm = new ScheduleActionParm();
        parm.setAccount(info.getAccount());
        parm.setClientSource(DEFAULT_SOURCE);

        List<ServerScheduleData> data = new ArrayList<>();
        ServerScheduleData todo = new ServerScheduleData();
        todo.setId(info.getSid());
        todo.setContent(new Gson().toJson(info));
        todo.setIsFinished(info.getDonestate());
        data.add(todo);
        parm.setTodos(data);
        Logger.debug("aaaa", "修改待办: " + new Gson().toJson(parm));

        String time = System.currentTimeMillis() + "";
        String enc = RequestSigner.sign(time, info.getAccount());

        final MediaType mediaType = MediaType.parse("text/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, new Gson().toJson(parm));

        Call<String> call = ApiClient.forBaseUrl("https://todo.service.example/").create(TodoApi.class).updateTodo(body, enc, time, info.getAccount());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String result = response.body();
                    if (!StringUtils2.isEmpty(result)) {
                        ScheduleServerResult r = GsonFactory.fromJson(result, ScheduleServerResult.class);
                        if (r != null && r.result == 1) {

                            // Success only clears the pending doType; the sid and other local
                            // fields are left unchanged.
                            ScheduleDao.getInstance(context).setDoType(info.getCid(), 0);
                            Logger.debug("aaaa", "修改待办成功");
                        } else if (r != null && r.result == 0) {
                            Logger.debug("aaaa", "修改待办失败： " + r.errorMsg);
                        }
                    } else {
                        Logger.debug("aaaa", "修改待办服务器返回为空");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debug("aaaa", "修改待办请求失败");
            }
        });
    }


    /**
     * 新增标签
     */
    public static void addLabel(final Context context, final ScheduleLabelInfo label, final LabelAddCallback callback) {
        // A null label is ignored and the callback is never called.
        if (label == null) {
            return;
        }

        String time = System.currentTimeMillis() + "";
        String enc = RequestSigner.sign(time, label.getAccount());

        // Form fields in order: local cid as text, the label as JSON, the label name, the account,
        // a literal "0", the signature, the time and the account again.
        Call<String> call = ApiClient.forBaseUrl("https://todo.service.example/").create(TodoApi.class).addLabel(
                label.getCid() + "",
                new Gson().toJson(label),
                label.getLabelname(),
                label.getAccount(),
                "0",
                enc,
                time,
                label.getAccount()
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String result = response.body();

                    if (StringUtils2.isEmpty(result)) {
                        Logger.debug("aaaa", "添加标签返回为空");
                        return;
                    }

                    ScheduleServerResult r = GsonFactory.fromJson(result, ScheduleServerResult.class);

                    if (r != null && r.result == 1) {
                        // On success the data field is itself JSON for a ServerLabelData, whose id
                        // becomes the label's server id.
                        ServerLabelData dt = GsonFactory.fromJson(r.data, ServerLabelData.class);
                        ScheduleDao.getInstance(context).setLabelId(label.getCid(), dt.getId());
                        ScheduleDao.getInstance(context).setLabelDoType(label.getCid(), 0);
                        Logger.debug("aaaa", "添加标签成功： " + result);
                        // The callback is reached only on result 1 and receives the
                        // server-assigned label id, so it must be non-null for that path.
                        callback.onLabelAdded(dt.getId());
                    } else if (r != null && r.result == 0) {
                        Logger.debug("aaaa", "添加标签失败： " + r.errorMsg);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debug("aaaa", "添加标签请求失败");
            }
        });
    }

    /**
     * 删除标签通知服务器
     */
    @SuppressWarnings("unchecked")
    public static boolean deleteLabel(final Context context, final ScheduleLabelInfo label) {
        List<ScheduleInfo> todos = ScheduleDao.getInstance(context).queryTodosByLabel(label.getLabelname(), label.getAccount());

        if (!ListUtils.isEmpty(todos)) {
            for (int i = 0; i < todos.size(); i++) {
                ScheduleDao.getInstance(context).clearLabel(todos.get(i).getCid(), 0, "");
            }
        }

        // Reads the doType stored for the label's cid to decide whether the server has ever seen
        // this label.
        final int labelDoType = ScheduleDao.getInstance(context).getDoType(label.getCid());
        // Returning true tells the caller the delete is finished locally and no request was made.
        if (labelDoType == 1 && label.getSid() == 0) { //离线新增又删除，与服务器未交互，本地直接删除
            ScheduleDao.getInstance(context).removeByCid(label.getCid());
            return true;
        }

        // Example: a label with doType 0 and sid 12 is marked 3, a pending delete, and keeps that
        // mark until a successful response removes the row.
        if (labelDoType != 1 && label.getSid() != 0) {
            ScheduleDao.getInstance(context).setLabelDoType(label.getCid(), 3);
        }

        if (!NetworkUtils2.isNetworkAvailable(context)) {
            if (!ListUtils.isEmpty(todos)) {
                for (int i = 0; i < todos.size(); i++) {
                    if(ScheduleDao.getInstance(context).getSyncState(todos.get(i).getCid() ) == 0){
                        ScheduleDao.getInstance(context).setDoType(todos.get(i).getCid(), 2);
                    }
                }
            }
            return true;
        }


        LabelActionParm parm = new LabelActionParm();
        parm.setId(label.getSid());
        parm.setAccount(label.getAccount());
        parm.setClientSource(DEFAULT_SOURCE);
        List<ServerScheduleData> todoList = new ArrayList<>();

        if (!ListUtils.isEmpty(todos)) {

            for (int i = 0; i < todos.size(); i++) {

                if(ScheduleDao.getInstance(context).getSyncState(todos.get(i).getCid() ) == 0) {
                    ServerScheduleData data = new ServerScheduleData();
                    data.setId(todos.get(i).getSid());
                    todos.get(i).setLableId(0);
                    todos.get(i).setLable("");
                    data.setContent(new Gson().toJson(todos.get(i)));
                    data.setClientSource(DEFAULT_SOURCE);
                    data.setIsFinished(todos.get(i).getDonestate());
                    todoList.add(data);
                }

            }
        }

        parm.setTodos(todoList);

        Logger.debug("aaaa", new Gson().toJson(parm));

        String time = System.currentTimeMillis() + "";
        String enc = RequestSigner.sign(time, label.getAccount());

        final MediaType mediaType = MediaType.parse("text/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, new Gson().toJson(parm));

        Call<String> call = ApiClient.forBaseUrl("https://todo.service.example/").create(TodoApi.class).deleteLabel(body, enc, time, label.getAccount());

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    String result = response.body();
                    ScheduleServerResult r = GsonFactory.fromJson(result, ScheduleServerResult.class);
                    if (r != null && r.result == 1) {
                        Logger.debug("aaaa", "标签删除成功");

                        ScheduleDao.getInstance(context).removeByCid(label.getCid());
                        if (!ListUtils.isEmpty(todos)) {
                            for (int i = 0; i < todos.size(); i++) {

                                if(ScheduleDao.getInstance(context).getSyncState(todos.get(i).getCid() ) == 0){
                                    ScheduleDao.getInstance(context).setDoType(todos.get(i).getCid(), 0);
                                }
                            }
                        }
                    } else if (r != null && r.result == 0) {
                        Logger.debug("aaaa", "标签删除失败： " + r.errorMsg);
                        if (!ListUtils.isEmpty(todos)) {
                            for (int i = 0; i < todos.size(); i++) {

                                if(ScheduleDao.getInstance(context).getSyncState(todos.get(i).getCid() ) == 0){
                                    ScheduleDao.getInstance(context).setDoType(todos.get(i).getCid(), 2);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debug("aaaa", "删除标签请求失败： " + t.getMessage());

                if (!ListUtils.isEmpty(todos)) {
                    for (int i = 0; i < todos.size(); i++) {

                        if(ScheduleDao.getInstance(context).getSyncState(todos.get(i).getCid() ) == 0){
                            ScheduleDao.getInstance(context).setDoType(todos.get(i).getCid(), 2);
                        }
                    }
                }
            }
        });
        // False means the outcome now depends on the enqueued request; both early returns give
        // true because all work was done locally.
        return false;
    }

    /**
     * 推送本地待办到服务器
     */
    public static void pushTodos(final Context context , String account , final SyncCallback callback ) {

        List<ScheduleInfo> infos = ScheduleDao.getInstance(context).queryTodosByAccount( account);
        // With nothing to push the method returns at once and the callback is not invoked.
        if (ListUtils.isEmpty(infos)) {
            Logger.debug("aaaa", "暂无需要推送的本地待办");
            return;
        }

        final ScheduleActionParm parm = new ScheduleActionParm();
        parm.setAccount( account);
        parm.setClientSource(DEFAULT_SOURCE);

        List<ServerScheduleData> datas = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            ServerScheduleData data = new ServerScheduleData();
            data.setDoType(infos.get(i).getDoType());
            data.setContent(new Gson().toJson(infos.get(i)));
            // The local cid goes with each entry because the server's reply is matched back to
            // local rows by cid, not by position.
            data.setcId(infos.get(i).getCid());
            // 本地新增的待办不带服务端 id
            int id = infos.get(i).getDoType() == 1 ? 0 : infos.get(i).getSid();
            data.setId(id);
            data.setIsFinished(infos.get(i).getDonestate());
            datas.add(data);
        }
        parm.setTodos(datas);

        final MediaType mediaType = MediaType.parse("text/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, new Gson().toJson(parm));

        String time = System.currentTimeMillis() + "";
        String enc = RequestSigner.sign(time, account);
        Call<String> call = ApiClient.forBaseUrl("https://todo.service.example/").create(TodoApi.class)
                .pushTodos(body, enc, time, account );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String result = response.body();
                    if( !StringUtils2.isEmpty(result) ) {
                        ScheduleServerResult r = GsonFactory.fromJson(result, ScheduleServerResult.class);
                        if (r != null && r.getResult() == 1) {
                            // On success the data is a list echoing each cid with its server id;
                            // every local row named there gets that sid and doType 0.
                            List<ServerScheduleData> data = GsonFactory.fromJson(r.getData(), new TypeToken<List<ServerScheduleData>>() {}.getType());
                            for (ServerScheduleData dt : data) {
                                ScheduleDao.getInstance(context).updateSid(dt.getcId(), dt.getId());
                                ScheduleDao.getInstance(context).setDoType(dt.getcId(), 0);
                            }
                            ScheduleDao.getInstance(context).markTodosSynced(account );
                            Logger.debug("aaaa", "推送待办成功： 条数 " + parm.getTodos().size());
                        } else if (r != null && r.getResult() == 0) {
                            Logger.debug("aaaa", "推送待办失败：" + r.getErrorMsg());
                        }
                    }else {
                        Logger.debug("aaaa", "推送待办服务器返回为空");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debug("aaaa", "推送待办请求失败");
            }
        });
    }

    /**
     * 推送标签到服务器
     */
    public static void pushLabels(final Context context , String account , final SyncCallback callback) {
        // The handler is bound to the main looper so that the success callback below runs on the
        // main thread.
        final Handler handler = new Handler(context.getMainLooper());
        final List<ScheduleLabelInfo> labels = ScheduleDao.getInstance(context).queryLabelsByAccount( account );

        // An empty label set counts as success: onSuccess is called at once on the caller's
        // thread, not through the handler.
        if (ListUtils.isEmpty(labels)) {
            Logger.debug("aaaa", "暂无需要推送的本地标签");
            callback.onSuccess();
            return;
        }


        final PushLabelActionParm parm = new PushLabelActionParm();
        parm.setAccount( account);
        parm.setClientSource(DEFAULT_SOURCE);
        if (!ListUtils.isEmpty(labels)) {


            List<ServerLabelData> dt = new ArrayList<>();
            for (int i = 0; i < labels.size(); i++) {
                ServerLabelData it = new ServerLabelData();
                it.setDoType(labels.get(i).getDoType());
                it.setcId(labels.get(i).getCid());
                int id = labels.get(i).getDoType() == 1 ? 0 : labels.get(i).getSid();
                it.setId(id);
                it.setContent(new Gson().toJson(labels.get(i)));
                // The label name is sent because the reply is matched back to local labels by name
                // and account, not by cid.
                it.setLabelName(labels.get(i).getLabelname());
                dt.add(it);
            }
            parm.setLabels(dt);
        }


        String time = System.currentTimeMillis() + "";
        String enc = RequestSigner.sign(time, account);
        final MediaType mediaType = MediaType.parse("text/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, new Gson().toJson(parm));

        Call<String> call = ApiClient.forBaseUrl("https://todo.service.example/").create(TodoApi.class)
                .pushLabels(body, enc, time, account );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String result = response.body();
                    if (StringUtils2.isEmpty(result)) {
                        Logger.debug("aaaa", "标签推送：服务器返回为空数据");
                        return;
                    }

                    ScheduleServerResult r = GsonFactory.fromJson(result, ScheduleServerResult.class);

                    if (r != null && r.getResult() == 1) {
                        List<ServerLabelData> dt = GsonFactory.fromJson(r.getData(), new TypeToken<List<ServerLabelData>>() {}.getType());
                        for (ServerLabelData it : dt) {
                            // Each returned label's server id is written by name and account, its
                            // doType is reset to 0, and the same id is stored as the sync id.
                            ScheduleDao.getInstance(context).updateLabelId(it.getLabelName(), account, it.getId());
                            ScheduleDao.getInstance(context).updateLabelDoType(it.getLabelName(), account, 0);
                            ScheduleDao.getInstance(context).setLabelSyncId(it.getLabelName(), it.getId() , account );
                        }
                        ScheduleDao.getInstance(context).markLabelsSynced( account );
                        Logger.debug("aaaa", "成功推送标签条数：" + parm.getLabels().size());
                        // The callback is posted only on result 1; an empty body, result 0, other
                        // codes and network failure make no callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    } else if (r != null && r.getResult() == 0) {
                        Logger.debug("aaaa", r.getErrorMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debug("aaaa", "标签推送请求失败： " + t.getMessage());
            }
        });
    }


    /**
     * 从服务器拉取数据库
     * <p>
     * 待办拉取完成后再拉取标签
     */

    @SuppressWarnings("unchecked")
    public static void pullAll(final Context context, final String account , final SyncCallback callback) {

        // Every log line from this pull uses this one tag.
        final String logType = "aaaa";

        String time = System.currentTimeMillis() + "";
        // The last pull time is kept per account under "<account>-SchedulePullFlag" and starts at
        // "0" for an account that has never pulled.
        String lastPull = PrefUtils.getString(context, account + "-SchedulePullFlag", "0");
        final Handler handler = new Handler(context.getMainLooper());
        String enc = RequestSigner.sign(time, account);
        // The signature, time and account go in the query string of a full URL handed to pullData,
        // unlike the other calls, which pass them as separate arguments.
        String url = "https://todo.service.example/interface/synchrodata/pulldata?modifyTime=" + lastPull
                + "&account=" + account + "&todo_enc=" + enc + "&todo_time=" + time + "&todo_acount=" + account;
        Call<String> call = ApiClient.forBaseUrl("https://todo.service.example/").create(TodoApi.class).pullData(url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    String result = response.body();
                    // An empty body is reported to the callback as a failure on the main thread.
                    if (StringUtils2.isEmpty(result)) {
                        Logger.debug("aaaa", "服务器返回为空https://todo.service.example/interface/synchrodata/pulldata?modifyTime=0&account=" + account);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                        return;
                    }
                    ScheduleServerResult r = GsonFactory.fromJson(result, ScheduleServerResult.class);
                    if (r != null && r.getResult() == 1) {

                        String data = r.getData();
                        String todosData = "";
                        String labelsData = "";
                        try {
                            JSONObject obj = new JSONObject(data);
                            if (obj.has("todos")) {
                                todosData = obj.getString("todos");
                            }
                            if (obj.has("labels")) {
                                labelsData = obj.getString("labels");
                            }
                            long pullTime = 0;
                            if (obj.has("pullTime")) {
                                pullTime = obj.getLong("pullTime");
                            }
                            // The pull time is saved before any merging. Example: a reply without
                            // "pullTime" stores "0", so the next pull sends modifyTime=0 again.
                            PrefUtils.putString(context, account + "-SchedulePullFlag", pullTime + "");
                        } catch (Exception e) {
                        }
                        List<ServerScheduleData> parsedTodos = GsonFactory.fromJson(todosData, new TypeToken<List<ServerScheduleData>>() {}.getType());
                        final List<ServerScheduleData> todoList = parsedTodos != null ? parsedTodos : new ArrayList<ServerScheduleData>();
                        for (ServerScheduleData item : todoList) {
                            if (StringUtils2.isEmpty(item.getContent())) {
                                continue;
                            }
                            ScheduleInfo it = new ScheduleInfo();
                            it  = GsonFactory.fromJson(item.getContent(), ScheduleInfo.class);
                            it.setSid(item.getId());

                            Logger.debug(logType, it.getTitle() + " sid "+item.getId() + "操作类型  " + item.getDoType() + "  是否删除 " +item.getIsDeleted());

                            boolean exists = ScheduleDao.getInstance(context).existsSid(item.getId());
                            ScheduleInfo info = ScheduleDao.getInstance(context).findBySid(item.getId());
                            // Example: sid 80 not found locally and not deleted on the server is
                            // inserted, then given doType 0 so the next push does not send it
                            // back.
                            if (!exists && item.getIsDeleted() == 0 ) { //服务器新增
                                ScheduleInfo insert = ScheduleManager.getInstance(context).insertTodo(context, it);
                                ScheduleDao.getInstance(context).setDoType(insert.getCid(), 0);
                                Logger.debug(logType, "插入服务端的待办新数据：" + it.getTitle() + ";" + item.getId());
                            } else if (exists && item.getIsDeleted() == 1) { //服务器删除
                                ScheduleManager.getInstance(context).removeTodo( context , info );
                                Logger.debug(logType, "服务端的待办数据删除了：" + it.getSid());

                            } else if( exists && item.getIsDeleted() == 0 && info.getDoType() == 0 && item.getDoType() == 2) { //服务器修改
                                // The local cid is copied in so the update overwrites the existing
                                // row instead of adding one.
                                it.setCid( info.getCid() );
                                ScheduleManager.getInstance(context ).updateTodo( it );
                                Logger.debug(logType, "服务端的待办数据修改了：" + it.getTitle());
                            }
                        }

                        List<ServerLabelData> parsedLabels = GsonFactory.fromJson(labelsData, new TypeToken<List<ServerLabelData>>() {}.getType());
                        final List<ServerLabelData> labelList = parsedLabels != null ? parsedLabels : new ArrayList<ServerLabelData>();
                        for (ServerLabelData item : labelList) {
                            if (StringUtils2.isEmpty(item.getContent())) {
                                continue;
                            }
                            ScheduleLabelInfo it = new ScheduleLabelInfo();
                            it  = GsonFactory.fromJson(item.getContent(), ScheduleLabelInfo.class);
                            it.setSid(item.getId());

                            // Labels are matched by name and account rather than by server id, so
                            // a renamed label would be treated as new.
                            boolean exists = ScheduleDao.getInstance(context).labelExists(account, item.getLabelName());
                            ScheduleLabelInfo info = ScheduleDao.getInstance(context).findLabel(item.getLabelName(), account);
                            if (!exists && item.getIsDeleted() == 0) { //服务器新增
                                // The row value returned by insertLabel is used as the cid when
                                // setting the new label's doType to 0.
                                int row = ScheduleDao.getInstance(context).insertLabel(it);
                                ScheduleDao.getInstance(context).setLabelDoType(row, 0);
                                Logger.debug(logType, "插入服务端的标签新数据：" + item.getLabelName());
                            } else if (exists && item.getIsDeleted() == 1 && info.getDoType() != 1 ) { //服务器删除
                                ScheduleDao.getInstance(context).removeLabel(info,  account  );
                                Logger.debug(logType, "服务端的标签数据删除了：" + item.getLabelName());

                            } else if (exists && item.getIsDeleted() == 0  ) { //服务器修改

                                ScheduleDao.getInstance(context).updateLabelId(item.getLabelName(),  account , item.getId() );
                                ScheduleDao.getInstance(context).setLabelSyncId(item.getLabelName(), item.getId(), account );

                                Logger.debug(logType, "服务端的标签数据替换本地存在的数据：" + item.getLabelName());
                            }
                        }

                        // Success is posted only after both merges finish. The logged counts
                        // include entries skipped for empty content.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                                Logger.debug(logType, "拉取待办的数量：" + todoList.size());
                                Logger.debug(logType, "拉取标签的数量：" + labelList.size());
                            }
                        });
                    } else if (r != null && r.getResult() == 0) {
                        // A result of 0 is reported as a failure on the main thread; a null parse
                        // or any other code makes no callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                        Logger.debug(logType, "拉取待办失败： " + r.getErrorMsg());
                    }
                } else {
                    // Any non-2xx HTTP response is reported as a failure without touching the
                    // saved pull time.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<String> call, final Throwable t) {
                // A network failure is also reported on the main thread, so the caller sees every
                // failure on the same thread as success.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                        Logger.debug(logType, "拉取数据请求失败");
                    }
                });
            }
        });
    }
}
