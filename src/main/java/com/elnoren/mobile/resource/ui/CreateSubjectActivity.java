/*
 * Lets the user create a subject from a name, an optional teacher and an optional cover picture,
 * and sends it to one of four server endpoints chosen by the "type" extra. The cover comes from a
 * camera or album screen through onActivityResult and is kept as a local path in coverPath. Each
 * submit path builds a field map, and the resource-based paths first walk the local database to
 * build a JSON list of entries. The request then runs through a single LoaderManager slot,
 * REQUEST_LOADER, whose DataLoader result is parsed by parseResultData. On success,
 * handleSubjectResult stores and opens the new resource.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.EditSubjectActivity;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import app.permission.core.PermissionRequest;
import app.base.common.input.DialogHelper;
import app.core.ui.base.BaseActivity;
import app.note.upload.UploadTaskHelper;
import app.net.ApiUrls;
import app.client.study.resource.db.ResourceDbHelper;
import app.mobile.main.resource.db.ResourceNoteDbHelper;
import app.net.resource.ResourceOpener;
import app.mobile.main.resource.ResourceRefresher;
import app.common.json.JsonParser;
import app.common.media.MediaPathResolver;
import app.common.util.ImageLoader2;
import app.common.util.HttpUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the title buttons, the cover area and the two clear icons,
 * and routes every click through onClick.
 */
public class CreateSubjectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the "type" extra that onClick and handleSubjectResult branch on; any value other
     * than TYPE_NEW_SUBJECT, TYPE_RESOURCE_SUBJECT and TYPE_COLLECTION_SUBJECT, TYPE_EXTRA
     * included, takes the note-subject path.
     */
    public static final int TYPE_EXTRA = 0x7704;
    public static final int TYPE_NEW_SUBJECT = 0x7800;
    public static final int TYPE_RESOURCE_SUBJECT = 0x7801;
    public static final int TYPE_TOPIC_SUBJECT = 0x7802;
    public static final int TYPE_COLLECTION_SUBJECT = 0x7803;

    /**
     * Equals the literal maxPx that openCamera passes to the camera crop config.
     */
    public static final int MAX_CROP_PX = 1024;

    /**
     * Keys of the per-entry JSON objects built by buildResourceJson, buildNoteListJson and
     * submitNoteSubject.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_LINK = "link";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_NOTE_FOLDER_ID = "noteFolderId";
    public static final String KEY_DESCRIPTION = "description";

    /**
     * Crop ratio passed to both the camera and album screens, 5:3 by default; these are mutable
     * statics read at the moment a picker opens, so a change affects every later pick.
     */
    public static int ASPECT_X = 5;
    public static int ASPECT_Y = 3;

    /**
     * Request codes that onActivityResult matches to tell a camera result from an album result.
     */
    public static final int REQUEST_CAMERA = 0x7701;
    public static final int REQUEST_ALBUM = 0x7702;

    /**
     * The one loader id all submit paths share; each path destroys it before initLoader, so only
     * the latest request is tracked.
     */
    public static final int REQUEST_LOADER = 0x7703;

    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public EditText courseNameEdit;
    public EditText teacherEdit;

    public View coverView;
    public ImageView coverImage;
    public TextView loadingText;
    public View loadingView;
    public ImageView deleteImage;
    public ImageView deleteTeacherImage;
    /**
     * Read once from the intent in onCreate and never changed, so the routing in onClick and the
     * cfid rule in handleSubjectResult always agree.
     */
    public int type;
    /**
     * Always non-empty after onCreate, "-1" when no folder was passed, and parsed with
     * Long.parseLong by the database and result paths, so it must hold a decimal number.
     */
    public String folderId;
    /**
     * Sent as the "title" field by the instant-subject paths; null when the intent has no "title"
     * extra.
     */
    public String title;

    public File cropFile;

    public File photoFile;
    /**
     * Local file path set by uploadCoverImage; null until a picture is chosen, and resolved by
     * MediaPathResolver before any upload.
     */
    public String coverPath;

    public PermissionRequest imageHelper;

    /**
     * Created with the activity on the main thread, so every post from the worker threads lands
     * back on the UI thread where views and the loader manager are touched.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_create_subject);

        imageHelper = new PermissionRequest(this);

        Intent intent = getIntent();
        // Without an intent, type keeps its field default of 0 rather than TYPE_NEW_SUBJECT, so
        // onClick sends it down the note-subject path.
        if (intent != null) {
            this.type = intent.getIntExtra("type", TYPE_NEW_SUBJECT);
            this.folderId = intent.getStringExtra("folderId");
            this.title = intent.getStringExtra("title");
        }
        // For example, a missing or "" extra becomes "-1", which later parses to the cfid -1.
        if (StringUtils2.isEmpty(folderId)) {
            folderId = "-1";
        }

        initViews();
    }

    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.tvTitle);
        // Only TYPE_NEW_SUBJECT gets the string resource; every other type shows the fixed literal
        // title.
        if (this.type == TYPE_NEW_SUBJECT) {
            titleView.setText(this.getString(R.string.new_composition));
        } else {
            titleView.setText("一键专题");
        }
        leftButton = (Button) this.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        rightButton = (Button) this.findViewById(R.id.btnRight);
        // The confirm button is made visible here and updateConfirmButtonState keeps it visible,
        // changing only its colour.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        courseNameEdit = (EditText) this.findViewById(R.id.et_course_name);
        teacherEdit = (EditText) this.findViewById(R.id.et_teacher);

        // Both watchers show or hide their clear icon and recompute the button colour after every
        // edit.
        teacherEdit.addTextChangedListener(teacherWatcher);
        courseNameEdit.addTextChangedListener(courseNameWatcher);

        coverView = this.findViewById(R.id.cover);
        coverView.setOnClickListener(this);
        coverImage = (ImageView) this.findViewById(R.id.iv_cover);

        loadingView = this.findViewById(R.id.loading_transparent);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
        // Hidden until a submit path starts a request; onLoadFinished and the cover-upload failure
        // handler hide it again.
        loadingView.setVisibility(View.GONE);

        deleteImage = (ImageView) this.findViewById(R.id.iv_delete);
        deleteTeacherImage = (ImageView) this.findViewById(R.id.iv_delete_teacher);

        deleteImage.setOnClickListener(this);
        deleteTeacherImage.setOnClickListener(this);

        // Both fields start empty and the watchers fire only on change, so the clear icons must be
        // hidden explicitly at start.
        deleteImage.setVisibility(View.GONE);
        deleteTeacherImage.setVisibility(View.GONE);

        // Sets the initial grey state, since the name field is empty before any edit.
        updateConfirmButtonState();
    }

    /**
     * Shows the teacher clear icon only while the teacher field has text; the teacher value never
     * affects whether the button is blue.
     */
    public TextWatcher teacherWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils2.isEmpty(s.toString())) {
                deleteTeacherImage.setVisibility(View.GONE);
            } else {
                deleteTeacherImage.setVisibility(View.VISIBLE);
            }
            updateConfirmButtonState();
        }
    };

    /**
     * Shows the name clear icon while the name has text and recolours the confirm button, whose
     * state depends only on this field.
     */
    public TextWatcher courseNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils2.isEmpty(s.toString())) {
                deleteImage.setVisibility(View.GONE);
            } else {
                deleteImage.setVisibility(View.VISIBLE);
            }
            updateConfirmButtonState();
        }
    };

    /**
     * Blue when the name has at least one character, grey otherwise; the button stays visible and
     * clickable either way, so the empty-name check inside each send path is what blocks an empty
     * submission.
     */
    private void updateConfirmButtonState() {
        rightButton.setText(R.string.oprate_ok);
        if (courseNameEdit.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a full-screen focusable popup over the cover area offering camera or album; every
     * choice dismisses the popup before acting.
     */
    private void showImagePopup() {
        final View view = LayoutInflater.from(this).inflate(R.layout.pw_course_choose_image, null);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(R.style.popup_window);
        // Taps on the popup's outer container dismiss it, so touching outside the choice panel
        // acts as cancel.
        view.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.showAtLocation(coverView, Gravity.CENTER, 0, 0);
        DialogHelper.getInstance().register(popup);

        ((TextView) view.findViewById(R.id.btnTakePhoto)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                openCamera();
            }
        });

        ((TextView) view.findViewById(R.id.btnSelectImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                openAlbum();
            }
        });

        ((LinearLayout) view.findViewById(R.id.llPreview)).setVisibility(View.GONE);
        TextView cancel = (TextView) view.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    /**
     * Opens the camera for a single picture cropped to ASPECT_X:ASPECT_Y with a longest side of at
     * most 1024 px; the result returns through REQUEST_CAMERA.
     */
    private void openCamera() {
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        JCameraConfig.CutImageConfig cutConfig = new JCameraConfig.CutImageConfig();
        cutConfig.aspectX = ASPECT_X;
        cutConfig.aspectY = ASPECT_Y;
        cutConfig.maxPx = 1024;

        builder.setCutImageConfig(cutConfig);
        // One picture only, matching onActivityResult, which reads just the first URI.
        builder.setMaxCount(1);
        builder.setMode(257);
        JCameraActivity.startCameraFromActivity(CreateSubjectActivity.this, builder.build(), REQUEST_CAMERA);
    }

    /**
     * Opens the album for one image with cropping on at ASPECT_X:ASPECT_Y; the cropped file path
     * comes back in the "cutImagePath" extra.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("imgMaxSize", 1);
        intent.putExtra("albumChooseModle", 0);
        intent.putExtra("crop", true);
        intent.putExtra("setOutputSixe", false);
        intent.putExtra("aspectX", ASPECT_X);
        intent.putExtra("aspectY", ASPECT_Y);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The frame and the image inside it both open the picker; the keyboard is hidden first
            // so the popup is not covered.
            case R.id.cover:
            case R.id.iv_cover:
                hideKeyboard();
                showImagePopup();
                break;
            case R.id.btnRight:
                hideKeyboard();
                // TYPE_RESOURCE_SUBJECT goes to submitCollectionSubject and
                // TYPE_COLLECTION_SUBJECT to submitSelfBuiltSubject, as written here; the names do
                // not pair up, so keep this table in step with the send paths.
                if (type == TYPE_NEW_SUBJECT) {
                    createSubject();
                } else if (type == TYPE_RESOURCE_SUBJECT) {
                    submitCollectionSubject();
                } else if (type == TYPE_COLLECTION_SUBJECT) {
                    submitSelfBuiltSubject();
                } else {
                    submitNoteSubject();
                }
                break;
            case R.id.btnLeft:
                finish();
                break;
            case R.id.iv_delete:
                courseNameEdit.setText("");
                break;
            case R.id.iv_delete_teacher:
                teacherEdit.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Validates the name, shows the loading view, then gathers fields on a worker thread and
     * starts the "createSubject" request on the main thread.
     */
    private void createSubject() {
        String name = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        if (StringUtils2.isEmpty(name)) {
            ToastUtils.show(this, "请输入专题名称");
            return;
        }

        // An empty resolved path, meaning no cover was picked or it could not be resolved, leaves
        // coverLandUrl out of the request.
        String imgUrl = MediaPathResolver.resolve(this, coverPath);
        // initLoader with an existing id would reuse the old loader and ignore the new bundle, so
        // the slot is cleared before each request.
        getSupportLoaderManager().destroyLoader(REQUEST_LOADER);
        Bundle b = new Bundle();
        HashMap<String, String> fieldsMap = new HashMap<String, String>();
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingText.setText("正在创建专题中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!StringUtils2.isEmpty(imgUrl)) {
                        // The cover is uploaded on a worker thread and the request is then queued
                        // on the main thread; if it throws, the loading view is hidden and a
                        // toast is shown.
                        fieldsMap.put("coverLandUrl", UploadTaskHelper.uploadImage(imgUrl));
                    }
                    if (!StringUtils2.isEmpty(teacher)) {
                        fieldsMap.put("teachers", teacher);
                    }
                    // Sent as the string kept in folderId, for example "-1" when none was passed
                    // in.
                    fieldsMap.put("cfid", folderId);
                    fieldsMap.put("name", name);
                    fieldsMap.put("type", "ZT");
                    fieldsMap.put("specialType", "ZT");
                    fieldsMap.put("isInterface", "true");
                    // DataLoader reads the endpoint from the bundle under "apiUrl"; the field map
                    // is added later in onCreateLoader.
                    b.putString("apiUrl", ApiUrls.getUrl("createSubject"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getSupportLoaderManager().initLoader(REQUEST_LOADER, b, new SubjectLoaderCallbacks(fieldsMap));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.show(CreateSubjectActivity.this, "封面上传失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds the jsontext for a note subject; with folderId "42" it becomes
     * [{"flag":"1","noteFolderId":"42"}].
     */
    private void submitNoteSubject() {
        String result = null;
        // A blank folderId sends an empty list, "[]", instead of a folder reference.
        if (StringUtils2.isBlank(folderId)) {
            result = "[]";
        } else {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_FLAG, "1");
                jsonObject.put(KEY_NOTE_FOLDER_ID, folderId);
                jsonArray.put(jsonObject);
                result = jsonArray.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sendInstantNoteSubject(result);
    }

    /**
     * Same field set as createSubject but with type "HB", the caller's jsontext, the intent title
     * and no cfid; the cover upload runs in line on this thread before the loader starts.
     */
    private void sendInstantNoteSubject(String jsonString) {
        String name = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        if (StringUtils2.isEmpty(name)) {
            ToastUtils.show(this, "请输入专题名称");
            return;
        }

        String imgUrl = MediaPathResolver.resolve(this, coverPath);
        getSupportLoaderManager().destroyLoader(REQUEST_LOADER);
        Bundle b = new Bundle();
        HashMap<String, String> fieldsMap = new HashMap<String, String>();
        try {
            if (!StringUtils2.isEmpty(imgUrl)) {
                fieldsMap.put("coverLandUrl", UploadTaskHelper.uploadImage(imgUrl));
            }
            if (!StringUtils2.isEmpty(teacher)) {
                fieldsMap.put("teachers", teacher);
            }
            fieldsMap.put("jsontext", jsonString);
            fieldsMap.put("name", name);
            fieldsMap.put("type", "HB");
            fieldsMap.put("specialType", "HB");
            fieldsMap.put("isInterface", "true");
            fieldsMap.put("title", title);
            b.putString("apiUrl", ApiUrls.getUrl("instantSubject_note"));
            this.getSupportLoaderManager().initLoader(REQUEST_LOADER, b, new SubjectLoaderCallbacks(fieldsMap));
            // The loading view appears only after initLoader returns; if anything above throws,
            // nothing is sent and no loading view is shown.
            this.loadingView.setVisibility(View.VISIBLE);
            this.loadingText.setText("正在创建专题中...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the folder's resources from the note database on a worker thread and builds jsontext
     * from them. Plain entries come first, then one grouped entry per folder that has allowed
     * children.
     */
    private void submitSelfBuiltSubject() {
        Context context = this.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Long.parseLong(folderId) runs on this worker thread, so a non-numeric folderId
                // throws here, before anything is posted back.
                List<Resource> resources = getResourceList(context);

                // Both filters walk the same list, so a resource lands in at most one of them
                // depending on its cataid.
                List<Resource> topicResources = filterTopicResources(resources);
                List<Resource> data = filterAllowedResources(resources);

                final JSONArray array = new JSONArray();
                for (Resource res : data) {
                    JSONObject obj = buildResourceJson(res);
                    if (obj != null) {
                        array.put(obj);
                    }
                }

                // Expands each folder entry one level by loading its children through its own
                // cfid; children pass only filterAllowedResources, so folders nested deeper are
                // dropped.
                for (Resource res : topicResources) {
                    Object bean = ResourceClassBridge.getContentObject(res);
                    if (bean instanceof FolderInfo) {
                        FolderInfo folderInfo = (FolderInfo) bean;
                        List<Resource> resourceList = ResourceNoteDbHelper.getInstance(context)
                                .getResources(AccountManager.getInstance().getAccount().getUid(), folderInfo.getCfid());
                        List<Resource> list = filterAllowedResources(resourceList);
                        JSONArray jsonArray = new JSONArray();
                        for (Resource resource : list) {
                            JSONObject jsonObject = buildResourceJson(resource);
                            if (jsonObject != null) {
                                jsonArray.put(jsonObject);
                            }
                        }
                        JSONObject jo = null;
                        try {
                            // A folder with no usable children adds nothing; otherwise it becomes
                            // {"name": folderName, "second-level": [...]}.
                            if (jsonArray.length() > 0) {
                                jo = new JSONObject();
                                jo.put("name", folderInfo.getFolderName());
                                jo.put("second-level", jsonArray);
                            }
                            if (jo != null) {
                                array.put(jo);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                try {
                    // sendSelfBuiltSubject reads the EditText fields and the loader manager, so it
                    // must run on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CreateSubjectActivity.this.sendSelfBuiltSubject(array.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Like sendInstantNoteSubject but also sends cfid and uses the "instantSubject_selfbuilt"
     * endpoint; the name check happens here, after the database walk has already run.
     */
    private void sendSelfBuiltSubject(String jsonString) {
        String name = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        if (StringUtils2.isEmpty(name)) {
            ToastUtils.show(this, "请输入专题名称");
            return;
        }

        String imgUrl = MediaPathResolver.resolve(this, coverPath);
        getSupportLoaderManager().destroyLoader(REQUEST_LOADER);
        Bundle b = new Bundle();
        HashMap<String, String> fieldsMap = new HashMap<String, String>();
        try {
            if (!StringUtils2.isEmpty(imgUrl)) {
                fieldsMap.put("coverLandUrl", UploadTaskHelper.uploadImage(imgUrl));
            }
            if (!StringUtils2.isEmpty(teacher)) {
                fieldsMap.put("teachers", teacher);
            }
            fieldsMap.put("jsontext", jsonString);
            fieldsMap.put("name", name);
            fieldsMap.put("type", "HB");
            fieldsMap.put("specialType", "HB");
            fieldsMap.put("isInterface", "true");
            fieldsMap.put("title", title);
            fieldsMap.put("cfid", folderId);
            b.putString("apiUrl", ApiUrls.getUrl("instantSubject_selfbuilt"));
            this.getSupportLoaderManager().initLoader(REQUEST_LOADER, b, new SubjectLoaderCallbacks(fieldsMap));
            this.loadingView.setVisibility(View.VISIBLE);
            this.loadingText.setText("正在创建专题中...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the field map for one request and passes it to the DataLoader through the loader args.
     */
    public class SubjectLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public HashMap<String, String> fieldsMap;

        public SubjectLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // HashMap is Serializable, so the map travels in the same bundle that already holds
            // "apiUrl".
            args.putSerializable("fieldsMap", fieldsMap);
            DataLoader loader = new DataLoader(CreateSubjectActivity.this, args);
            // The listener fills status, data and message into the Result from the raw response,
            // which handleSubjectResult then reads.
            loader.setOnCompleteListener(new LoadCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroying the finished loader keeps the LoaderManager from handing this result back
            // again and frees the slot for the next submit.
            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            handleSubjectResult(data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    // folder entries
    private List<Resource> filterTopicResources(List<Resource> resources) {
        List<Resource> list = new ArrayList<Resource>();
        // Matches one exact cataid string and keeps list order; a resource with a null cataid is
        // simply not matched only if StringUtils2.isEqual handles null.
        for (Resource res : resources) {
            if (StringUtils2.isEqual(res.getCataid(), "100000017")) {
                list.add(res);
            }
        }
        return list;
    }

    /**
     * Keeps only resources whose cataid is one of seven listed strings, in their original order;
     * every other cataid, the folder one included, is dropped.
     */
    private List<Resource> filterAllowedResources(List<Resource> resources) {
        List<Resource> list = new ArrayList<Resource>();
        for (Resource res : resources) {
            if (StringUtils2.isEqual(res.getCataid(), "100000001") || StringUtils2.isEqual(res.getCataid(), "100000005") ||
                    StringUtils2.isEqual(res.getCataid(), "100000006") || StringUtils2.isEqual(res.getCataid(), "100000008") ||
                    StringUtils2.isEqual(res.getCataid(), "100000015") || StringUtils2.isEqual(res.getCataid(), "100000020") ||
                    StringUtils2.isEqual(res.getCataid(), "100000021")) {
                list.add(res);
            }
        }
        return list;
    }

    /**
     * Maps each note to {"name": title, "link": url}; a null or empty list gives "[]", and a JSON
     * failure gives null.
     */
    private String buildNoteListJson(List<NoteInfo> notes) {
        if (notes != null && !notes.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (NoteInfo note : notes) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(KEY_NAME, note.getTitle());
                    jsonObject.put(KEY_LINK, note.getUrl());
                    jsonArray.put(jsonObject);
                }
                return jsonArray.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return "[]";
    }

    /**
     * Builds one {"name", "link"} entry from the resource's content object, choosing the fields by
     * the object's class; returns null for any other class, and callers skip nulls.
     */
    private JSONObject buildResourceJson(Resource resource) {
        JSONObject jsonObject = new JSONObject();
        try {
            Object bean = ResourceClassBridge.getContentObject(resource);
            if (bean instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) bean;
                jsonObject.put(KEY_NAME, appInfo.getName());
                jsonObject.put(KEY_LINK, appInfo.getUrl());
            } else if (bean instanceof RssChannelInfo) {
                RssChannelInfo channelInfo = (RssChannelInfo) bean;
                jsonObject.put(KEY_NAME, channelInfo.getChannel());
                // Channel links are built from the channel uuid, with the cataid choosing the
                // stype parameter; a channel under any other cataid gets a name but no link.
                if (resource.getCataid().equals("100000005")) {
                    jsonObject.put(KEY_LINK, String.format("http://learn.portal.example/webapp/scribe/index?skey=%s&stype=np", channelInfo.getUuid()));
                } else if (resource.getCataid().equals("100000008")) {
                    jsonObject.put(KEY_LINK, String.format("http://learn.portal.example/webapp/scribe/index?skey=%s&stype=rss", channelInfo.getUuid()));
                }
            } else if (bean instanceof ResWeb) {
                ResWeb resRss = (ResWeb) bean;
                jsonObject.put(KEY_NAME, resRss.getResTitle());
                jsonObject.put(KEY_LINK, resRss.getResUrl());
                // The source config is serialized to a JSON string and stored as a string value,
                // not as a nested object.
                if (resRss.getSourceConfig() != null) {
                    jsonObject.put(KEY_DESCRIPTION, JsonParser.getInstance().toJson(resRss.getSourceConfig()));
                }
            } else if (bean instanceof ResTopic) {
                ResTopic resTopic = (ResTopic) bean;
                jsonObject.put(KEY_NAME, resTopic.getTitle());
                jsonObject.put(KEY_LINK, resTopic.getShareUrl());
            } else if (bean instanceof ResNote) {
                ResNote resNote = (ResNote) bean;
                jsonObject.put(KEY_NAME, resNote.getTitle());
                jsonObject.put(KEY_LINK, resNote.getShareUrl());
            } else {
                jsonObject = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reads from the note database with folderId parsed as a long, for example "-1" giving -1.
     */
    private List<Resource> getResourceList(Context context) {
        return ResourceNoteDbHelper.getInstance(context).getResources(
                AccountManager.getInstance().getAccount().getUid(), Long.parseLong(folderId));
    }

    /**
     * Same build as submitSelfBuiltSubject, but both the top-level list and each folder's children
     * come from ResourceDbHelper instead of the note database.
     */
    private void submitCollectionSubject() {
        Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Resource> resources = ResourceDbHelper.getInstance(context).getResources(
                        AccountManager.getInstance().getAccount().getUid(), Long.parseLong(folderId));

                List<Resource> topicResources = filterTopicResources(resources);
                List<Resource> data = filterAllowedResources(resources);

                final JSONArray array = new JSONArray();
                for (Resource res : data) {
                    JSONObject obj = buildResourceJson(res);
                    if (obj != null) {
                        array.put(obj);
                    }
                }

                for (Resource res : topicResources) {
                    Object bean = ResourceClassBridge.getContentObject(res);
                    if (bean instanceof FolderInfo) {
                        FolderInfo folderInfo = (FolderInfo) bean;
                        List<Resource> resourceList = ResourceDbHelper.getInstance(context)
                                .getResources(AccountManager.getInstance().getAccount().getUid(), folderInfo.getCfid());
                        List<Resource> list = filterAllowedResources(resourceList);
                        JSONArray jsonArray = new JSONArray();
                        for (Resource resource : list) {
                            JSONObject jsonObject = buildResourceJson(resource);
                            if (jsonObject != null) {
                                jsonArray.put(jsonObject);
                            }
                        }
                        JSONObject jo = null;
                        try {
                            if (jsonArray.length() > 0) {
                                jo = new JSONObject();
                                jo.put("name", folderInfo.getFolderName());
                                jo.put("second-level", jsonArray);
                            }
                            if (jo != null) {
                                array.put(jo);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                try {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CreateSubjectActivity.this.sendCollectionSubject(array.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same fields as sendSelfBuiltSubject, including cfid, but posted to the
     * "instantSubject_collection" endpoint.
     */
    private void sendCollectionSubject(String jsonString) {
        String name = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        if (StringUtils2.isEmpty(name)) {
            ToastUtils.show(this, "请输入专题名称");
            return;
        }

        String imgUrl = MediaPathResolver.resolve(this, coverPath);
        getSupportLoaderManager().destroyLoader(REQUEST_LOADER);
        Bundle b = new Bundle();
        HashMap<String, String> fieldsMap = new HashMap<String, String>();
        try {
            if (!StringUtils2.isEmpty(imgUrl)) {
                fieldsMap.put("coverLandUrl", UploadTaskHelper.uploadImage(imgUrl));
            }
            if (!StringUtils2.isEmpty(teacher)) {
                fieldsMap.put("teachers", teacher);
            }
            fieldsMap.put("jsontext", jsonString);
            fieldsMap.put("name", name);
            fieldsMap.put("type", "HB");
            fieldsMap.put("specialType", "HB");
            fieldsMap.put("isInterface", "true");
            fieldsMap.put("title", title);
            fieldsMap.put("cfid", folderId);
            b.putString("apiUrl", ApiUrls.getUrl("instantSubject_collection"));
            this.getSupportLoaderManager().initLoader(REQUEST_LOADER, b, new SubjectLoaderCallbacks(fieldsMap));
            this.loadingView.setVisibility(View.VISIBLE);
            this.loadingText.setText("正在创建专题中...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches end in uploadCoverImage, which only records and previews the picture; the
     * actual upload happens later in the submit paths.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            if (data == null) return;
            JCameraResult result = data.getParcelableExtra("data");
            // Only a result whose getOptMode() is 1 is used; its first image URI is passed on as a
            // string.
            if (result != null && result.getOptMode() == 1) {
                List<Uri> images = result.getImageUris();
                if (images != null && !images.isEmpty()) {
                    Uri uri = images.get(0);
                    String path = uri.toString();
                    uploadCoverImage(path);
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            // A cancelled album pick, or one with no data, keeps the previous cover.
            if (resultCode != RESULT_CANCELED && data != null) {
                uploadCoverImage(data.getStringExtra("cutImagePath"));
            }
        }
    }


    /**
     * Turns a picked URI into a plain file path, stores it in coverPath and shows it in the cover
     * view; an empty path changes nothing.
     */
    private void uploadCoverImage(String path) {
        if (StringUtils2.isEmpty(path)) {
            return;
        }
        // A content URI is looked up through MediaStore's DATA column; if the cursor is null or
        // empty, the URI string itself is kept.
        if (path.startsWith("content://")) {
            String[] project = {MediaStore.Images.Media.DATA};
            Cursor actualImageCursor = getContentResolver().query(Uri.parse(path), project, null, null, null);
            if (actualImageCursor != null) {
                if (actualImageCursor.moveToFirst()) {
                    int actual_image_column_index = actualImageCursor
                            .getColumnIndexOrThrow(project[0]);
                    actualImageCursor.moveToFirst();
                    String img_path = actualImageCursor.getString(actual_image_column_index);
                    path = img_path;
                }
                actualImageCursor.close();
            }
        } else if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        coverPath = path;
        ImageLoader2.load(this, coverPath, coverImage, R.drawable.ic_course_cover_select);
    }

    /**
     * Every way out, including the back button handler and the delayed finish after success, hides
     * the keyboard first.
     */
    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide from.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(),
                    0);
        }
    }

    /**
     * Handles only REQUEST_LOADER; results for any other id are left as DataLoader produced them.
     */
    public class LoadCompleteListener implements DataLoader.OnCompleteListener {

        public LoadCompleteListener() {
        }

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case REQUEST_LOADER:
                    parseResultData(result);
                    break;
            }
        }
    }

    /**
     * 从json内容中更新result对象
     */
    private void parseResultData(Result result) {
        String resultJson = result.getRawData();
        // An empty response returns before setting anything, so the Result keeps whatever status
        // it already had.
        if (StringUtils2.isEmpty(resultJson))
            return;
        try {
            JSONObject jsonObject = new JSONObject(resultJson);
            // A "result" of 1 means success, and the whole response is parsed as a Resource;
            // anything else, including a missing field read as 0, stores "errorMsg" as the
            // message.
            int status = jsonObject.optInt("result");
            if (status == 1) {
                result.setStatus(status);
                result.setData(JsonParser.getInstance().fromJson(resultJson, Resource.class));
            } else {
                result.setStatus(status);
                result.setMessage(jsonObject.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success it uploads the raw response, stores the resource, opens the edit screen and the
     * resource, then finishes after a short delay; on failure it only shows the message.
     */
    private void handleSubjectResult(Result result) {
        if (result.getStatus() == 1) {
            Resource resource = (Resource) result.getData();
            long cfid = -1;
            // Resource and topic subjects use cfid -1; other types use the folder, for example
            // folderId "42" gives 42.
            if (type != TYPE_RESOURCE_SUBJECT && type != TYPE_TOPIC_SUBJECT) {
                cfid = Long.parseLong(folderId);
            }
            uploadResourceInfo(resource, result.getRawData(), cfid);
            saveResourceToDb(resource);
            // Builds the EditSubjectActivity launch from the "aid" and "appname" fields inside the new
            // resource's content JSON.
            openSubjectFromJson(resource.getContent());
            ResourceOpener.open(getApplicationContext(), resource);
            // Resource and topic subjects show a fixed tip, while the others show the server's
            // message.
            if (type == TYPE_RESOURCE_SUBJECT || type == TYPE_TOPIC_SUBJECT) {
                ToastUtils.show(this, getString(R.string.note_create_subject_tip));
            } else {
                ToastUtils.show(this, result.getMessage());
            }
            // Finishing 600 ms later leaves the toast visible and lets the started activities come
            // up first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CreateSubjectActivity.this.finish();
                }
            }, 600);
        } else {
            ToastUtils.show(this, result.getMessage());
        }
    }

    private void openSubjectFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String aid = jsonObject.optString("aid");
            // For example, "mooc_123" becomes "123"; a missing "aid" reads as "" and is sent as an
            // empty id.
            if (aid.contains("mooc")) {
                aid = aid.replaceAll("mooc_", "");
            }
            String appName = jsonObject.optString("appname");
            Intent intent = new Intent(this, EditSubjectActivity.class);
            intent.putExtra("title", appName);
            intent.putExtra("id", aid);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the raw create response as the multipart part "resinfo" on a background thread,
     * addressed by account uid, puid, target cfid and the content's "_source_" value.
     */
    private void uploadResourceInfo(final Resource resource, final String resinfo, final long toCfid) {
        final String uid = AccountManager.getInstance().getAccount().getUid();
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        AccountManager.getInstance().getAccount().getFid();
        ResourceDbHelper.getInstance(this);
        new Thread() {
            @Override
            public void run() {
                try {
                    String content = resource.getContent();
                    JSONObject obj = new JSONObject(content);
                    // optInt gives 0 when "_source_" is missing, and 0 is then sent in the URL.
                    int sourceId = obj.optInt("_source_");
                    String url = ApiUrls.getResourceUploadUrl(uid, puid, "" + toCfid, "" + sourceId);
                    MultipartEntity entity = new MultipartEntity();
                    entity.addPart("resinfo", new StringBody(resinfo, Charset.forName("UTF-8")));
                    String json = HttpUtils.post(url, entity);
                    if (StringUtils2.isEmpty(json)) {
                        return;
                    }

                    obj = new JSONObject(json);
                    // The response is parsed, but its result is not acted on, and any exception in
                    // this thread is dropped without a message.
                    obj.optInt("result");
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Inserts the new resource into the note database unless an entry with the same owner, cataid
     * and key already exists, then refreshes resource views on the main thread.
     */
    private void saveResourceToDb(Resource resource) {
        final Context context = this;
        final Resource res = resource;
        new Thread() {
            @Override
            public void run() {
                ResourceNoteDbHelper dbHelper = ResourceNoteDbHelper.getInstance(context);
                boolean exist = dbHelper.exists(AccountManager.getInstance().getAccount().getUid(), res.getCataid(), res.getKey());
                if (!exist) {
                    res.setOwner(AccountManager.getInstance().getAccount().getUid());
                    // The new row takes the current maximum order value from the database.
                    int max = dbHelper.getMaxOrder();
                    res.setOrder(max);
                    long cfid = -1;
                    // Uses the same cfid rule as handleSubjectResult, so the stored row and the
                    // uploaded info name the same folder.
                    if (type != TYPE_RESOURCE_SUBJECT && type != TYPE_TOPIC_SUBJECT) {
                        cfid = Long.parseLong(folderId);
                    }
                    res.setCfid(cfid);
                    dbHelper.insert(res);
                    // The refresh is posted to the handler so it runs on the main thread after the
                    // insert has finished.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ResourceRefresher.getInstance().refresh(context, false);
                        }
                    });
                }
            }
        }.start();
    }
}
