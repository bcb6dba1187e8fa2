/*
 * Hosts a topic composer for a group. It has a content box, a title box that is hidden but still
 * read, a strip of picked images, and a submit button that is enabled once any text or image
 * exists. onCreateView reads the group and mode from the arguments and wires the views. Picking
 * images goes through the album, gallery and camera activities, and onActivityResult rebuilds
 * selectedItems from what they return. Submitting builds the URL and form on a worker thread, then
 * posts back to start a loader whose reply TopicEditLoaderCallbacks handles. Every exit goes
 * through finishWithResult, which saves a draft of whatever is left before closing the activity.
 */
package app.topic.editor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;

import app.net.ApiUrls;
import app.mobile.study.topic.history.TopicHistoryDao;
import app.common.media.MediaPathResolver;
import app.core.main.notice.adapter.PhotoDirectory;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Must be created with arguments, as newInstance does, because onCreateView reads getArguments()
 * without a null check.
 */
public class TopicEditorFragment extends Fragment {
    /**
     * Request codes for startActivityForResult. The album and the gallery share
     * REQUEST_SELECT_IMAGES because both return the list under the same selectedBmp extra.
     */
    public static final int REQUEST_SELECT_IMAGES = 61946;
    public static final int REQUEST_TAKE_PHOTO = 61947;
    public static final int MAX_CONTENT_LENGTH = 850;
    /**
     * Id of the single upload loader. submitTopic and onLoadFinished destroy it, so each submit
     * gets a loader built with fresh arguments.
     */
    public static final int LOADER_ID_TOPIC_EDIT = 65298;

    public Activity activity;
    public Group group;
    public LoaderManager loaderManager;
    /**
     * Created with the fragment, so it posts to the thread that built the fragment. submitTopic
     * relies on it to return from its worker thread.
     */
    public Handler handler = new Handler();

    public View containerView;
    public EditText titleEdit;
    public AtToInBlueEditText contentEdit;
    public ImageView selectImageButton;
    public TextView imageCountView;
    public Button submitButton;
    public View imagePanel;
    public RecyclerView imageList;
    public TextView selectedCountView;
    public TextView selectTipView;
    public View loadingView;

    /**
     * A value of 1 opens with the image panel shown and the keyboard hidden. A value of 2 removes
     * the image button. Any other value starts with the keyboard requested.
     */
    public int inputType;
    public String flagInfo;
    /**
     * Identifies this post to the server and to saved drafts. It is made once per fragment
     * instance in onCreateView and kept afterwards.
     */
    public UUID topicUuid;
    public TopicHistory topicHistory;
    public TopicHistoryDao historyDao;

    public SelectedImageAdapter imageAdapter;
    /**
     * Placeholder cells mixed into selectedItems. galleryItem and takePhotoItem fill the list when
     * no image is picked; otherwise addItem follows the images.
     */
    public AlbumItem addItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal());
    public AlbumItem galleryItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal());
    public AlbumItem takePhotoItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal());
    public File photoFile;
    /**
     * maxImageCount caps how many picks are kept and shown in the counter, while imgMaxSize is
     * only handed to the album screen.
     */
    public int maxImageCount = 9;
    public int imgMaxSize = 9;
    /**
     * Backing list of imageAdapter, so every change must be followed by a notify call. It holds
     * either [gallery, takePhoto] or the images followed by addItem.
     */
    public List<AlbumItem> selectedItems = new ArrayList<>();

    /**
     * Shared by both edit boxes, so only the very first focus change across them is ignored. This
     * keeps the initial focus from hiding a panel that inputType 1 opened.
     */
    public boolean focusHandled;
    /**
     * Word limit from the arguments, sent as maxW only when above zero.
     */
    public int maxWords;
    public String hintText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        loaderManager = getLoaderManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.elnoren.mobile.R.layout.fragment_topic_editor, container, false);
        // Guests are sent to login and the host closes. The inflated but unwired view is still
        // returned, since onCreateView must return one.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            getActivity().finish();
            return view;
        }
        // An existing UUID is kept, so a recreated view still posts and saves under the same id.
        if (topicUuid == null) {
            topicUuid = UUID.randomUUID();
        }
        Bundle args = getArguments();
        inputType = args.getInt("inputType");
        maxWords = args.getInt("maxW");
        group = (Group) args.getParcelable("group");
        flagInfo = args.getString("flagInfo");
        hintText = args.getString("hintText", "");

        // A group needs at least an id or a bbsid. With neither, the host closes before any view
        // is wired.
        if (group == null || (StringUtils2.isEmpty(group.getId()) && StringUtils2.isEmpty(group.getBbsid()))) {
            getActivity().finish();
            return view;
        }
        // initView must run before applyInputType, which touches imagePanel and contentEdit.
        initView(view);
        initHistoryDao();
        applyInputType();
        return view;
    }

    private void initHistoryDao() {
        historyDao = TopicHistoryDao.getInstance(activity);
    }

    private void applyInputType() {
        // Showing the panel also hides the keyboard, while hiding it asks for the keyboard on
        // contentEdit.
        if (inputType == 1) {
            setImagePanelVisible(true);
        } else {
            setImagePanelVisible(false);
        }
    }

    private void initView(View view) {
        containerView = view.findViewById(R.id.rlContainer);
        containerView.setOnClickListener(new EditorClickHandler());

        titleEdit = view.findViewById(com.elnoren.mobile.R.id.etTitle);
        bindEditTextListeners(titleEdit);
        // The title box stays hidden, yet updateSubmitState, buildForm and saveDraft still read
        // its text.
        titleEdit.setVisibility(View.GONE);

        contentEdit = view.findViewById(R.id.etContent);
        // A hintText argument overrides the default hint. A missing key defaults to an empty
        // string, which falls back to the resource hint.
        if (!TextUtils.isEmpty(hintText)) {
            contentEdit.setHint(hintText);
        } else {
            contentEdit.setHint(com.elnoren.mobile.R.string.topic_content_hint);
        }
        bindEditTextListeners(contentEdit);

        selectImageButton = view.findViewById(com.elnoren.mobile.R.id.btnSelectImage);
        // inputType 2 removes the button that toggles the image panel.
        if (inputType == 2) {
            selectImageButton.setVisibility(View.GONE);
        }
        selectImageButton.setOnClickListener(new EditorClickHandler());

        imageCountView = view.findViewById(com.elnoren.mobile.R.id.tvImageCount);
        submitButton = view.findViewById(com.elnoren.mobile.R.id.btnSubmit);
        submitButton.setOnClickListener(new EditorClickHandler());
        // Starts disabled. resetImages below and the text watchers recompute it from the actual
        // content.
        submitButton.setEnabled(false);

        imagePanel = view.findViewById(com.elnoren.mobile.R.id.rlImagePanel);
        imageList = view.findViewById(com.elnoren.mobile.R.id.rvSelectedImage);
        // Selected images scroll in a single horizontal row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageList.setLayoutManager(layoutManager);
        imageAdapter = new SelectedImageAdapter(activity, selectedItems);
        imageList.setAdapter(imageAdapter);
        imageAdapter.setImageActionListener(new ImageListListener());

        selectedCountView = view.findViewById(com.elnoren.mobile.R.id.tvSelectedCount);
        // Initial counter text, which resetImages below rewrites from the real count.
        selectedCountView.setText("0/" + maxImageCount);
        selectTipView = view.findViewById(com.elnoren.mobile.R.id.tvSelectTip);
        selectTipView.setText("还可以选择图片");
        loadingView = view.findViewById(com.elnoren.mobile.R.id.viewLoading);

        // Fills the list with the two placeholder cells and syncs the counters and submit button.
        // imageAdapter must already exist at this point.
        resetImages();
    }

    private void bindEditTextListeners(EditText editText) {
        // Tapping either box closes the image panel and brings the keyboard back.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImagePanelVisible(false);
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The first focus change only marks the listener as armed
                if (!focusHandled) {
                    focusHandled = true;
                } else if (hasFocus) {
                    setImagePanelVisible(false);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checked on every edit, so the submit button follows whether any text remains.
                updateSubmitState();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Unlike toggleImagePanel, hiding the panel here also forces the keyboard open.
     */
    private void setImagePanelVisible(boolean visible) {
        if (visible) {
            imagePanel.setVisibility(View.VISIBLE);
            hideKeyboard();
        } else {
            imagePanel.setVisibility(View.GONE);
            showKeyboard();
        }
    }

    /**
     * Toggle used by the image button. Closing leaves the keyboard alone, and opening hides it.
     */
    private void toggleImagePanel() {
        if (imagePanel.getVisibility() == View.VISIBLE) {
            imagePanel.setVisibility(View.GONE);
        } else {
            imagePanel.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }

    public void updateSubmitState() {
        int imageCount = getSelectedImageCount();
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // Enabled if any one of trimmed title, trimmed content or image count is non-empty.
        // Whitespace-only text with no image keeps it off.
        if (title.length() <= 0 && content.length() <= 0 && imageCount <= 0) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    private void submitTopic() {
        // initLoader would reuse an existing loader with the same id and its old arguments, so any
        // earlier one is destroyed first.
        loaderManager.destroyLoader(LOADER_ID_TOPIC_EDIT);
        loadingView.setVisibility(View.VISIBLE);
        // The URL and form are built off the main thread because building the form checks files on
        // disk and resolves media paths.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String uploadUrl = ApiUrls.getAddTopicUrl(buildUploadParamsOf(TopicEditorFragment.this));
                    HashMap<String, String> params = new HashMap<>();
                    HashMap<String, File> files = new HashMap<>();
                    buildFormFor(TopicEditorFragment.this, params, files);
                    // Loader work is started back on the main thread. The isAdded check skips it
                    // if the fragment was removed while the worker ran.
                    handlerOf(TopicEditorFragment.this).post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                Bundle loaderArgs = new Bundle();
                                loaderArgs.putString("url", uploadUrl);
                                loaderManagerOf(TopicEditorFragment.this).initLoader(LOADER_ID_TOPIC_EDIT, loaderArgs, new TopicEditLoaderCallbacks(params, files));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while building the URL or form ends in the generic error
                    // toast, shown only while the fragment is still attached.
                    handlerOf(TopicEditorFragment.this).post(new Runnable() {
                        @Override
                        public void run() {
                            if (activityOf(TopicEditorFragment.this) != null && isAdded()) {
                                showToastFor(TopicEditorFragment.this, "抱歉，发表话题失败~~(>_<)~~，请稍后再试");
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Static forwarders to private members, called from the inner classes and anonymous runnables
     * of this fragment.
     */
    public static void buildFormFor(TopicEditorFragment fragment, HashMap<String, String> params, HashMap<String, File> files) throws Exception {
        fragment.buildForm(params, files);
    }

    public static void showToastFor(TopicEditorFragment fragment, String msg) {
        fragment.showToast(msg);
    }

    public static void submitFor(TopicEditorFragment fragment) {
        fragment.submitTopic();
    }

    public static void setImagePanelFor(TopicEditorFragment fragment, boolean visible) {
        fragment.setImagePanelVisible(visible);
    }

    public static void togglePanelFor(TopicEditorFragment fragment) {
        fragment.toggleImagePanel();
    }

    public static List buildUploadParamsOf(TopicEditorFragment fragment) {
        return fragment.buildUploadParams();
    }

    public static Handler handlerOf(TopicEditorFragment fragment) {
        return fragment.handler;
    }

    public static Activity activityOf(TopicEditorFragment fragment) {
        return fragment.activity;
    }

    public static LoaderManager loaderManagerOf(TopicEditorFragment fragment) {
        return fragment.loaderManager;
    }

    public static View loadingViewOf(TopicEditorFragment fragment) {
        return fragment.loadingView;
    }

    public static void openAlbumFor(TopicEditorFragment fragment) {
        fragment.openAlbum();
    }

    public static void takePhotoFor(TopicEditorFragment fragment) {
        fragment.takePhoto();
    }

    /**
     * Returns the list to its empty state of two placeholder cells and refreshes the counts and
     * submit state.
     */
    private void resetImages() {
        selectedItems.clear();
        selectedItems.add(galleryItem);
        selectedItems.add(takePhotoItem);
        imageAdapter.notifyDataSetChanged();
        refreshCountViews();
    }

    private void refreshCountViews() {
        int imageCount = getSelectedImageCount();
        // The count badge on the image button is hidden when no image is picked.
        if (imageCount == 0) {
            imageCountView.setVisibility(View.GONE);
            imageCountView.setText("");
        } else {
            imageCountView.setText(imageCount + "");
            imageCountView.setVisibility(View.VISIBLE);
        }
        // For example, 3 images with the cap of 9 show 3/9 with the first tip; at 9 the second tip
        // replaces it.
        selectedCountView.setText(imageCount + "/" + maxImageCount);
        if (imageCount < maxImageCount) {
            selectTipView.setText("还可以选择图片");
        } else {
            selectTipView.setText("不能再选择图片了");
        }
        updateSubmitState();
    }

    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        // Only real images are passed, without placeholders, so the album can mark the current
        // picks.
        intent.putExtra("selectedBmp", (ArrayList) getSelectedImages());
        intent.putExtra("imgMaxSize", imgMaxSize);
        startActivityForResult(intent, REQUEST_SELECT_IMAGES);
    }

    private void takePhoto() {
        // Both storage-read and camera permissions are needed. If either is missing, both are
        // requested and no photo is taken on this tap.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Checked before any file is created, so a full list never starts the camera.
            if (getSelectedImageCount() >= maxImageCount) {
                ToastUtils.show(activity, "亲，您添加的图片数量已经达到限制了哦~");
                return;
            }
            String cacheDir = PhotoDirectory.getPath();
            // Named by the current time in milliseconds, so each capture gets its own file in the
            // photo directory.
            photoFile = new File(cacheDir, System.currentTimeMillis() + ".jpg");
            if (!photoFile.getParentFile().exists()) {
                photoFile.getParentFile().mkdirs();
            }
            // The camera app receives a FileProvider content URI, not a raw path. The output key
            // is the one MediaStore image capture reads for the target.
            Uri photoUri = FileProvider.getUriForFile(getContext(), StudyBuildConfig.APPLICATION_ID + ".appFileProvider", photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra("output", photoUri);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
        }
    }

    private void openGallery(int position) {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumGalleryActivity.class);
        // A copy of the picks is sent along with the tapped position. The result returns under
        // REQUEST_SELECT_IMAGES and replaces the list.
        List<AlbumItem> selectedImages = new ArrayList<>();
        selectedImages.addAll(getSelectedImages());
        intent.putExtra("selectedBmp", (ArrayList) selectedImages);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_SELECT_IMAGES);
    }

    private void showToast(String msg) {
        ToastUtils.show(activity, msg);
    }

    /**
     * Counts only image-typed items, so placeholder cells never count toward the cap or the submit
     * check.
     */
    public int getSelectedImageCount() {
        int count = 0;
        for (AlbumItem item : selectedItems) {
            if (item.getSelectType() == AlbumItem.SELECT_TYPE.SELECT_TYPE_IMAGE.ordinal()) {
                count++;
            }
        }
        return count;
    }

    public List<AlbumItem> getSelectedImages() {
        List<AlbumItem> images = new ArrayList<>();
        if (selectedItems != null) {
            for (AlbumItem item : selectedItems) {
                if (item.getSelectType() == AlbumItem.SELECT_TYPE.SELECT_TYPE_IMAGE.ordinal()) {
                    images.add(item);
                }
            }
        }
        return images;
    }

    public void hideKeyboard() {
        // input_method is the system service name for InputMethodManager. The window token of
        // contentEdit identifies the window whose keyboard is closed.
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService("input_method");
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService("input_method");
        // Flag 2 is SHOW_FORCED, so the keyboard opens even without an explicit user request.
        imm.showSoftInput(contentEdit, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK, so a cancelled pick or missing data leaves the list as it was.
        if (requestCode == REQUEST_SELECT_IMAGES && resultCode == -1 && data != null) {
            restoreImages((ArrayList) data.getSerializableExtra("selectedBmp"));
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            if (photoFile != null && photoFile.exists()) {
                String photoPath = photoFile.toString();
                AlbumItem albumItem = new AlbumItem();
                albumItem.setMediaPath(photoPath);
                addImage(albumItem);
                // Cleared so that a later result cannot add the same file twice.
                photoFile = null;
            }
        }
    }

    private void addImage(AlbumItem albumItem) {
        // With images present, the new one goes just before the trailing addItem: [a, b, add]
        // becomes [a, b, new, add] and position 2 is reported. Otherwise the placeholders are
        // replaced by [new, add].
        if (getSelectedImageCount() > 0) {
            selectedItems.add(selectedItems.size() - 1, albumItem);
            imageAdapter.notifyItemInserted(selectedItems.size() - 2);
        } else {
            selectedItems.clear();
            selectedItems.add(albumItem);
            selectedItems.add(addItem);
            imageAdapter.notifyDataSetChanged();
        }
        refreshCountViews();
    }

    private void restoreImages(List<AlbumItem> items) {
        // Null means the extra was absent and nothing changes. An empty list means everything was
        // deselected, so the placeholders return.
        if (items == null) {
            return;
        }
        if (items.isEmpty()) {
            resetImages();
            return;
        }
        selectedItems.clear();
        // At most maxImageCount items are kept: 12 returned picks are cut to the first 9.
        if (items.size() <= maxImageCount) {
            selectedItems.addAll(items);
        } else {
            List<AlbumItem> subList = items.subList(0, maxImageCount);
            selectedItems.addAll(subList);
        }
        selectedItems.add(addItem);
        imageAdapter.notifyDataSetChanged();
        // Opens the panel so the new picks are visible, which also hides the keyboard.
        setImagePanelVisible(true);
        refreshCountViews();
        // Delayed so the RecyclerView has laid out the new items before it scrolls toward the end.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayoutManager) imageListOf(TopicEditorFragment.this).getLayoutManager()).smoothScrollToPosition(imageListOf(TopicEditorFragment.this), null, adapterOf(TopicEditorFragment.this).getItemCount());
            }
        }, 200L);
    }

    public static RecyclerView imageListOf(TopicEditorFragment fragment) {
        return fragment.imageList;
    }

    public static SelectedImageAdapter adapterOf(TopicEditorFragment fragment) {
        return fragment.imageAdapter;
    }

    public static boolean isFocusHandled(TopicEditorFragment fragment) {
        return fragment.focusHandled;
    }

    public static boolean setFocusHandled(TopicEditorFragment fragment, boolean value) {
        fragment.focusHandled = value;
        return value;
    }

    public static void removeItemFor(TopicEditorFragment fragment, SelectedImageAdapter.ImageViewHolder holder) {
        fragment.removeItem(holder);
    }

    public static void openGalleryAt(TopicEditorFragment fragment, int position) {
        fragment.openGallery(position);
    }

    private void removeItem(SelectedImageAdapter.ImageViewHolder holder) {
        selectedItems.remove(holder.getAdapterPosition());
        imageAdapter.notifyItemRemoved(holder.getAdapterPosition());
        refreshCountViews();
        // Once the last image is gone only addItem remains (size 1), so the list falls back to the
        // two placeholder cells.
        if (selectedItems.size() <= 1) {
            resetImages();
        }
    }

    /**
     * Query values for the add-topic URL. bbsid is omitted when empty and maxW when not positive.
     */
    private List<NameValuePair> buildUploadParams() {
        List<NameValuePair> params = new ArrayList<>();

        // This is the same uuid saveDraft stores, so a post and its draft share an id.
        params.add(new BasicNameValuePair("uuid", topicUuid.toString()));
        if (!StringUtils2.isEmpty(group.getBbsid())) {
            params.add(new BasicNameValuePair("bbsid", group.getBbsid()));
        }
        params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
        if (maxWords > 0) {
            params.add(new BasicNameValuePair("maxW", maxWords + ""));
        }

        return params;
    }

    /**
     * Runs on the worker thread. It reads both text boxes, sends flagInfo only when set, and
     * attaches files for the selected images.
     */
    private void buildForm(HashMap<String, String> params, HashMap<String, File> files) throws Exception {
        String title = titleEdit.getText().toString().trim();
        params.put("topicTitle", title);
        String content = contentEdit.getText().toString().trim();
        params.put("topicContent", content);
        if (!StringUtils2.isEmpty(flagInfo)) {
            params.put("flagInfo", flagInfo);
        }
        collectFiles(files, getSelectedImages());
    }

    /**
     * Only items whose resolved path points to an existing file are attached; the rest are skipped
     * silently. The first file goes under "files", each further one under "files" and its index.
     */
    private void collectFiles(HashMap<String, File> files, List<AlbumItem> items) throws Exception {
        for (AlbumItem item : items) {
            // Each path is checked twice: getValidMediaPath drops missing local files, and the
            // resolver's result is checked again before attaching.
            String path = getValidMediaPath(item);
            String realPath = MediaPathResolver.resolve(getContext(), path);
            if (!StringUtils2.isEmpty(realPath) && new File(realPath).exists()) {
                // For example, three valid files get the keys files, files1 and files2, because
                // files.size() counts those already added.
                files.put(files.isEmpty() ? "files" : "files" + files.size(), new File(realPath));
            }
        }
    }

    private String getValidMediaPath(AlbumItem item) {
        if (item == null || StringUtils2.isEmpty(item.getMediaPath())) {
            return null;
        }
        String path = item.getMediaPath();
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        if (StringUtils2.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            return path;
        }
        return null;
    }

    private void saveDraft() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        List<AlbumItem> selectedImages = getSelectedImages();
        // Nothing is saved when all three are empty, which is the case after a successful submit
        // clears the editor.
        if (StringUtils2.isEmpty(title) && StringUtils2.isEmpty(content) && selectedImages.isEmpty()) {
            return;
        }
        String selectImg = "";
        // Joins paths with semicolons and no trailing separator, so [a, b, c] gives a;b;c.
        for (int i = 0; i < selectedImages.size(); i++) {
            String path = selectedImages.get(i).getMediaPath();
            if (i == selectedImages.size() - 1) {
                selectImg = selectImg + path;
            } else {
                selectImg = selectImg + (path + ";");
            }
        }
        TopicHistory topicHistory = new TopicHistory();
        topicHistory.setUid(AccountManager.getInstance().getAccount().getUid());
        topicHistory.setUuid(topicUuid.toString());
        topicHistory.setSelectImg(selectImg);
        topicHistory.setTitle(title);
        topicHistory.setContent(content);
        if (group != null) {
            topicHistory.setGroupId(group.getId());
            topicHistory.setGroupBBSId(group.getBbsid());
        }
        topicHistory.setIsRtf(0);
        topicHistory.setIsNormalSave(0);
        historyDao.save(topicHistory);
    }

    /**
     * Common exit path: the keyboard is hidden and a draft saved before the result is set and the
     * host finished.
     */
    public void finishWithResult(int resultCode, String jsonString) {
        hideKeyboard();
        saveDraft();

        Bundle resultArgs = null;
        // Without JSON the args extra is null. With it, the new topic JSON is stored under
        // NewTopicJson inside the args bundle.
        if (jsonString != null) {
            try {
                resultArgs = new Bundle();
                resultArgs.putString("NewTopicJson", jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("args", resultArgs);
        getActivity().setResult(resultCode, intent);
        getActivity().finish();
    }

    /**
     * The editor is cleared before finishing, so saveDraft inside finishWithResult finds nothing
     * to keep.
     */
    public void onTopicSubmitted(String msg, String jsonString) {
        if (msg != null) {
            ToastUtils.show(activity, msg);
        }

        resetImages();
        setImagePanelVisible(false);
        titleEdit.setText("");
        contentEdit.setText("");
        updateSubmitState();

        finishWithResult(Activity.RESULT_OK, jsonString);
    }

    /**
     * Expected argument keys are inputType, maxW, group as a Parcelable, flagInfo and hintText.
     */
    public static TopicEditorFragment newInstance(Bundle args) {
        TopicEditorFragment tef = new TopicEditorFragment();
        tef.setArguments(args);
        return tef;
    }

    /**
     * Tapping the outer container cancels with RESULT_CANCELED, which still saves a draft through
     * finishWithResult.
     */
    public class EditorClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.rlContainer) {
                TopicEditorFragment.this.finishWithResult(Activity.RESULT_CANCELED, null);
            } else if (id == com.elnoren.mobile.R.id.btnSelectImage) {
                togglePanelFor(TopicEditorFragment.this);
            } else if (id == com.elnoren.mobile.R.id.btnSubmit) {
                submitFor(TopicEditorFragment.this);
            }
        }
    }

    public final class ImageListListener implements SelectedImageAdapter.ImageActionListener {
        @Override
        public void onItemSwiped(SelectedImageAdapter.ImageViewHolder holder) {
        }

        @Override
        public void onItemDelete(SelectedImageAdapter.ImageViewHolder holder) {
            removeItemFor(TopicEditorFragment.this, holder);
        }

        @Override
        public void onItemClick(SelectedImageAdapter.ImageViewHolder holder) {
            openGalleryAt(TopicEditorFragment.this, holder.getAdapterPosition());
        }

        @Override
        public void onAlbumClick() {
            openAlbumFor(TopicEditorFragment.this);
        }

        /**
         * Both the album cell and the gallery cell open the album picker.
         */
        @Override
        public void onGalleryClick() {
            openAlbumFor(TopicEditorFragment.this);
        }

        @Override
        public void onTakePhotoClick() {
            takePhotoFor(TopicEditorFragment.this);
        }

        @Override
        public void onDragStart() {
        }

        @Override
        public void onSelectionCleared() {
        }
    }

    /**
     * Holds the form maps built on the worker thread and hands them to the loader through its
     * argument bundle.
     */
    public final class TopicEditLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<TopicEditResult>> {
        public HashMap<String, String> fieldsMap;
        public HashMap<String, File> filesMap;

        public TopicEditLoaderCallbacks(HashMap<String, String> params, HashMap<String, File> files) {
            fieldsMap = params;
            filesMap = files;
        }

        @Override
        public Loader<TData<TopicEditResult>> onCreateLoader(int id, Bundle args) {
            // args is the bundle given to initLoader, already holding the url. The two maps are
            // added to it as Serializable entries.
            if (id == LOADER_ID_TOPIC_EDIT) {
                args.putSerializable("fieldsMap", fieldsMap);
                args.putSerializable("filesMap", filesMap);
                return new DepDataLoader(activityOf(TopicEditorFragment.this), args, ReplyResult.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<TopicEditResult>> loader, TData<TopicEditResult> data) {
            // The loader is destroyed after every reply, so the next submit starts a new one.
            loadingViewOf(TopicEditorFragment.this).setVisibility(View.GONE);
            loaderManagerOf(TopicEditorFragment.this).destroyLoader(LOADER_ID_TOPIC_EDIT);
            // A result of 1 means success. Otherwise the server's error text is shown, or the
            // generic message when it is empty, and the editor stays open for another try.
            if (data.getResult() == 1) {
                onTopicSubmitted(data.getMsg(), data.getJson());
            } else {
                String errorMsg = data.getErrorMsg();
                if (StringUtils2.isEmpty(errorMsg)) {
                    errorMsg = "抱歉，发表话题失败~~(>_<)~~，请稍后再试";
                }
                showToastFor(TopicEditorFragment.this, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<TopicEditResult>> loader) {
        }
    }
}
