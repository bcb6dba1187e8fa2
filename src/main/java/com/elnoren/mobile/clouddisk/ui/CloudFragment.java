/*
 * Shows one level of a cloud-disk listing in a swipeable RecyclerView and handles browsing,
 * keyword search, picking items, uploads, shares, saves, moves and deletes for its rows. The
 * Bundle arguments fix the folder, the edit mode, the entry context (ordinary, FROM_SEARCH or
 * FROM_SHARE) and the cloud type. The load-more listener is fired once from onCreateView, and
 * later reloads mostly pass through refreshBy, which picks a loader from the entry context and
 * cloudType. First pages are read from the CloudCacheDb cache through loadAllByType before the
 * server request, and applyListResponse, applySearchResponse or applyShareListResponse merge
 * server pages into the files list that the CloudAdapter renders. In edit mode 1, picks live in a
 * DataSelector taken from the activity intent and are handed back through submitSelection.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.app.common.content.IntentProvider;
import app.core.base.json.GsonFactory;
import app.main.base.net.ApiClient;
import app.core.lib.net.ApiResponse;
import app.client.common.net.request.RequestConverter;
import app.main.common.menu.ActionMenu;
import common.app.ui.util.ImageUrlBuilder;
import common.util.NetworkUtils2;
import com.app.common.util.ScreenUtils;
import com.app.encode.UrlKeyUtils;
import app.net.ApiUrls;
import app.base.BaseFragment3;
import com.app.main.cloud.CategoryPicker;
import app.core.mobile.clouddisk.CloudDiskManager;
import app.core.mobile.clouddisk.CloudDiskSelector;
import app.client.mobile.clouddisk.CloudDiskUtils;
import com.app.main.cloud.CloudPopupMenu;
import com.app.main.cloud.CloudRefreshEvent;
import com.app.main.cloud.api.AuthInterceptor;
import com.app.main.cloud.api.CloudApi;
import com.app.main.cloud.api.CloudUrls;
import com.app.main.cloud.data.CloudCacheDb;
import com.app.main.cloud.data.CloudObjectRepository;
import com.app.main.cloud.data.ShareInfoStore;
import com.app.main.cloud.dialog.ShareInviteDialog;
import com.app.main.cloud.list.CloudAdapter;
import com.app.main.cloud.list.ListHost;
import app.core.mobile.forward.ForwardHelper;
import com.app.main.resource.ResourceChangeNotifier;
import app.net.resource.ResourceOpener;
import app.core.mobile.study.browser.WebLauncher;
import app.mobile.ui.dialog.AlertDialogBuilder;
import com.base.album.AlbumConstants;
import app.common.util.DensityUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.library.data.DataSelector;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudFolderShareResponse;
import com.elnoren.mobile.clouddisk.bean.CloudListResponse;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.mobile.clouddisk.bean.CloudUserAuthResponse;
import com.elnoren.mobile.clouddisk.bean.FolderShare;
import com.elnoren.mobile.clouddisk.bean.SaveFailedResponse;
import com.elnoren.mobile.clouddisk.bean.UnitCloudSaveResponse;
import com.elnoren.mobile.clouddisk.view.ResourceSubscribeLabel;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.widget.SwipeBackLayout;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the listing state for one folder. files is the same list instance the CloudAdapter was
 * built with, so changes to it only appear on screen after an adapter notify. pageIndex drives
 * ordinary paging, sharePageIndex drives FROM_SHARE paging and categoryPage drives keyword search.
 * Each counter starts at 1 and is advanced only when a response returns a full page of PAGE_SIZE
 * rows.
 */
public class CloudFragment extends BaseFragment3 {

    /**
     * Page size sent with each list and search request. A response with fewer rows than this ends
     * load-more, while a full page advances the matching page counter. Example: 500 rows back
     * keeps load-more on and moves the counter from 1 to 2, while 499 rows turn load-more off and
     * leave the counter alone.
     */
    public static final int PAGE_SIZE = 500;
    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on them, so each must
     * stay distinct from the others. REQUEST_WEB_UPLOAD is also used by openCategoryDocuments, so
     * returning from that screen triggers the same full refresh as the web upload page.
     */
    public static final int REQUEST_RENAME = 20624;
    public static final int REQUEST_CREATE_FOLDER = 20625;
    public static final int REQUEST_FILE_MANAGER = 20626;
    public static final int REQUEST_WEB_UPLOAD = 20627;
    public static final int REQUEST_BATCH_EDIT = 20628;
    public static final int REQUEST_MOVE = 20629;
    public static final int REQUEST_SEARCH = 20630;
    public static final int REQUEST_DOCUMENT = 20631;
    public static final int REQUEST_ALBUM = 20632;
    public static final int REQUEST_UPLOAD_LIST = 20633;
    public static final int REQUEST_CATEGORY = 20736;
    public static final int REQUEST_FOLDER_LIST = 20738;
    public static final int REQUEST_RESOURCE_SELECT = 20739;
    /**
     * Values of comeFrom; 0, the default, means ordinary browsing. FROM_SEARCH hides the toolbar
     * and search bar and routes load-more to search, while FROM_SHARE routes load-more to
     * loadShareFolderList and swaps the roles of the two toolbar action buttons.
     */
    public static final int FROM_SEARCH = 20497;
    public static final int FROM_SHARE = 20498;
    /**
     * Selection cap used when the selector has no rules and the cap handed to pickCloudFiles;
     * findInsertIndex also compares a folder count against it.
     */
    public static final int MAX_SELECT_COUNT = 10;

    /**
     * Resid of the share-to-me row built by createShareToMeFolder. isRootShared recognises that
     * row by this value, and getSelectableFiles drops it before the list goes to batch edit.
     */
    public static final String SHARE_TO_ME_ID = "-1000";
    /**
     * Keys shared with the activities this fragment starts and with child CloudFragment instances,
     * so both sides must read the same strings.
     */
    public static final String KEY_YUN_PAN_TYPE = "yunPanType";
    public static final String KEY_IS_SUPER_ADMIN = "isSuperAdmin";
    /**
     * Further request codes handled in onActivityResult: a content Uri from a system file picker
     * and a video path from VideoSelectActivity.
     */
    public static final int REQUEST_SYSTEM_FILE = 36999;
    public static final int REQUEST_VIDEO = 37001;
    public SwipeRecyclerView recyclerView;
    /**
     * Rows shown by the adapter, which holds this same list instance. In a top-level listing of a
     * personal or share-folder cloud type it may begin with the share-to-me row.
     */
    public List<CloudDiskFile1> files = new ArrayList<>();
    public View loadingView;
    public View selectNoFileTip;
    public LoadMoreFooter loadMoreFooter;
    public View reloadView;
    public View emptyView;
    public StiffSearchBar searchBar;
    public TextView emptyTipView;
    /**
     * Handler bound to the thread that built the fragment; it delays the album upload after
     * AlbumActivity returns.
     */
    public Handler handler = new Handler();
    /**
     * Last keyword passed to search. Load-more in FROM_SEARCH repeats it, and a different keyword
     * resets categoryPage to 1.
     */
    public String searchKeyword;
    /**
     * When set to anything other than Category.all, showMoreMenu offers only batch edit instead of
     * the upload and create entries.
     */
    public String category;

    public ResourceSubscribeLabel subscribeLabel;
    /**
     * folder is the folder this fragment lists and is null at the top level. rootFolder represents
     * the top level and is built by createRoot from the server's current-directory id. Methods
     * that need a folder id at the top level read it from rootFolder, so it must exist before
     * openFileManager, openDocumentList or uploadFileInfos run there.
     */
    public CloudDiskFile1 folder, rootFolder;
    /**
     * isSuperAdmin comes from the arguments and is overwritten by loadAuthAndFiles; combined with
     * TYPE_UNIT_CLOUD it selects the admin swipe menus. hasShareItem records that the server
     * reported shared items, so onActivityResult can put the share-to-me row back after batch edit
     * or move.
     */
    public boolean isSuperAdmin = false, hasShareItem = false;
    /**
     * Page counters for ordinary lists and FROM_SHARE lists. A value of 1 makes the loaders read
     * the cache first and makes the apply methods clear files before adding the server page.
     */
    public int pageIndex = 1, sharePageIndex = 1;
    /**
     * Page counter used by search and applySearchResponse.
     */
    public int categoryPage = 1;
    public CloudAdapter adapter;
    /**
     * Share created by shareFiles. Once set, onShareActionClick forwards it again instead of
     * creating another share.
     */
    public FolderShare folderShare;
    /**
     * Role returned by checkShareAuth; the value 1 adds the share person list to showMoreMenu.
     */
    public int role;
    public SwipeBackLayout swipeBackLayout;
    /**
     * Passed to AlbumActivity as the current preselection.
     */
    public List<AlbumItem> selectedAlbumItems;
    /**
     * Fired by the list when the footer is reached and once directly from onCreateView for the
     * first load. The branch follows comeFrom, and add is false, so the current page counters are
     * kept and the next page is requested.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {

        @Override
        public void onLoadMore() {
            loadMoreFooter.showLoading();
            // Search paging reuses the last keyword; categoryPage has already been advanced by the
            // previous full page.
            if (comeFrom == FROM_SEARCH) {
                search(searchKeyword);
            } else if (comeFrom == FROM_SHARE) {
                loadShareFolderList(false);
            } else {
                refreshBy(false);
            }
        }
    };
    /**
     * Registered on the list host in onCreateView and removed in onDestroy. In search the toolbar
     * belongs to CloudSearchActivity, so the hosting activity must be that class whenever comeFrom
     * is FROM_SEARCH, or the cast fails.
     */
    public ListHost.OnStateChangedListener hostListener = new ListHost.OnStateChangedListener() {
        @Override
        public void onStateChanged() {
            if (comeFrom == FROM_SEARCH) {
                ((CloudSearchActivity) getActivity()).refreshToolbar();
            } else {
                refreshToolbar();
            }
        }
    };
    /**
     * Shared click handler for the reload view, the toolbar title, the search bar, the QR icon and
     * the subscribe label. The title opens the invite dialog for invite-shared folders and the
     * category picker otherwise.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The reload view only gets this listener from showLoadError, after a failed load with
            // no rows.
            if (id == R.id.reload_view) {
                refreshList();
            } else if (view == toolbar.getTitleView()) {
                if (CloudDiskUtils.isInviteShared(folder)) {
                    showFolderInfo();
                } else {
                    showCategoryPicker();
                }
            } else if (view.equals(searchBar)) {
                openSearch();
            } else if (id == R.id.iv_qr_code) {
                showFolderInfo();
            } else if (view == subscribeLabel) {
                openResourcePicker();
            }
        }
    };

    public CToolbar toolbar;
    /**
     * In FROM_SHARE the two right buttons change roles: refreshToolbar puts the share icon on
     * rightAction2 and the more icon on rightAction. The handlers are swapped in step, so the
     * share icon still shares and the other icon still opens the menu.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == CloudFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == CloudFragment.this.toolbar.getRightAction2()) {
                if (comeFrom != FROM_SHARE) {
                    onRightActionClick();
                } else {
                    onShareActionClick();
                }
            } else if (view == CloudFragment.this.toolbar.getRightAction()) {
                if (comeFrom != FROM_SHARE) {
                    onShareActionClick();
                } else {
                    onRightActionClick();
                }
            }
        }
    };

    /**
     * editMode 0 browses and 1 picks items into selector; comeFrom is 0, FROM_SEARCH or
     * FROM_SHARE.
     */
    public int editMode, comeFrom;
    /**
     * Both are passed to the adapter and forwarded to child listings unchanged; titleClickable 1
     * makes setTitleDrawable clear the title arrow.
     */
    public int folderEnable = 0;
    public int titleClickable = 0;
    /**
     * Ordinal of CLOUD_TYPE. The field starts at TYPE_UNIT_CLOUD, but onCreateView replaces it
     * with the argument, or with TYPE_PERSONAL_CLOUD when arguments exist without it, and the
     * loaders reassign it as they pick a branch. It is part of the CloudCacheDb key and is
     * forwarded to child screens.
     */
    public int cloudType = CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    /**
     * Passed as-is to the unit requests and to child screens.
     */
    public String fid;
    /**
     * Set in onCreateView only when editMode is 1.
     */
    public DataSelector<Object> selector;
    /**
     * Registered by pickResources; when the resource picker reports changes the current selection
     * is submitted at once.
     */
    public ResourceChangeNotifier.Listener resourceChangeListener = new ResourceChangeNotifier.Listener() {
        @Override
        public void onResourcesChanged(List<Resource> list) {
            submitSelection();
        }
    };

    /**
     * Menu entries are matched by their localized label, so the strings compared here must be the
     * same resources that showMoreMenu and showSaveAllMenu put into the menus.
     */
    public ActionMenu.Listener popupMenuListener = new ActionMenu.Listener() {
        @Override
        public void onItemClick(String str) {
            // The label is compared against getString on each click, so a row whose text equals
            // none of the labels does nothing.
            if (StringUtils2.isEqual(getContext().getString(R.string.cloud_upload_file), str)) {
                showUploadMenu();
            } else if (StringUtils2.isEqual(getContext().getString(R.string.cloud_pc_upload), str)) {
                openWebViewer();
            } else if (StringUtils2.isEqual(getContext().getString(R.string.create_folder), str)) {
                createFolder();
            } else if (StringUtils2.isEqual(getContext().getString(R.string.common_batch_edit), str)) {
                openBatchEdit();
            } else if (StringUtils2.isEqual(getContext().getString(R.string.share_person_list), str)) {
                openSharePersonList();
            } else if (StringUtils2.isEqual(getContext().getString(R.string.personal_cloud_upload), str)) {
                pickCloudFiles();
            } else if (StringUtils2.isEqual(getResources().getString(R.string.cloud_save_all), str)) {
                chooseSaveTarget();
            }
        }
    };

    /**
     * Callbacks from the adapter rows. Selection identity is the resid: each comparator here
     * returns 0 only for two CloudDiskFile1 objects with equal resid and 1 in every other case, so
     * Resource entries in the selector never match a row.
     */
    public CloudAdapter.SelectionListener itemListener = new CloudAdapter.SelectionListener() {
        @Override
        public boolean isSelected(CloudDiskFile1 file) {
            return selector.contains(file, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (o1 instanceof CloudDiskFile1 && o2 instanceof CloudDiskFile1) {
                        boolean isEqual = Objects.equals(((CloudDiskFile1) o1).getResid(), ((CloudDiskFile1) o2).getResid());
                        return !isEqual ? 1 : 0;
                    }
                    return 1;
                }
            });
        }

        @Override
        public void onRequestBatchEdit(CloudDiskFile1 file) {
            // Batch edit opens only when browsing a personal or share-folder cloud type outside
            // search and share; folders that are not normal folders, such as shared ones, are
            // ignored.
            if (isUnitCloud() && editMode == 0 && (comeFrom != FROM_SHARE && comeFrom != FROM_SEARCH)) {
                if (!file.isIsfile() && !CloudDiskUtils.isNormalFolder(file)) {
                    return;
                }
                openBatchEdit();
            }
        }

        @Override
        public void onOpenFolder(CloudDiskFile1 file) {
            openFolderList(file);
        }

        @Override
        public void onCheckedChanged(boolean checked, CloudDiskFile1 file) {
            if (checked) {
                // A new pick is refused once the selector already holds getMaxSelectCount() items;
                // with a limit of 10 the eleventh check shows the toast and adds nothing.
                if (selector.size() >= getMaxSelectCount()) {
                    ToastUtils.show(getContext(), "最多只能选择" + getMaxSelectCount() + "个文件哦", true);
                    // The rows are redrawn from the selector state, but not while the RecyclerView
                    // computes layout, because notifying during layout computation is not allowed
                    // by RecyclerView.
                    if (!recyclerView.isComputingLayout()) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                selector.add(file, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 instanceof CloudDiskFile1 && o2 instanceof CloudDiskFile1) {
                            boolean isEqual = Objects.equals(((CloudDiskFile1) o1).getResid(), ((CloudDiskFile1) o2).getResid());
                            return !isEqual ? 1 : 0;
                        }
                        return 1;
                    }
                });
            } else {
                selector.remove(file, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 instanceof CloudDiskFile1 && o2 instanceof CloudDiskFile1) {
                            boolean isEqual = Objects.equals(((CloudDiskFile1) o1).getResid(), ((CloudDiskFile1) o2).getResid());
                            return !isEqual ? 1 : 0;
                        }
                        return 1;
                    }
                });
            }
        }
    };

    /**
     * In browse mode files open their detail view and folders open either as a pushed fragment or,
     * when this fragment shows search results, as a new list activity. In edit mode a tap on a
     * file toggles its row checkbox, if the row has one, and folders behave as in browse mode
     * unless they are already picked.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int adapterPosition) {
            CloudDiskFile1 file = adapter.getItem(adapterPosition);
            if (editMode == 0) {
                // The isfile flag decides between file and folder handling in both modes.
                if (file.isIsfile()) {
                    openFileDetail(file);
                } else {
                    if (comeFrom == FROM_SEARCH) {
                        openFolderList(file);
                    } else {
                        openFolder(file);
                    }
                }
            } else {
                if (file.isIsfile()) {
                    CheckBox cb_selector = (CheckBox) itemView.findViewById(R.id.cb_selector);
                    if (cb_selector != null) {
                        cb_selector.setChecked(!cb_selector.isChecked());
                    }

                } else {
                    // a selected folder is unselected instead of being opened
                    if (isFileSelected(file)) {
                        // The folder leaves the selection and the toolbar count is updated before
                        // the rows are redrawn.
                        sortFiles(file);
                        refreshToolbar();
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    if (comeFrom == FROM_SEARCH) {
                        openFolderList(file);
                    } else {
                        openFolder(file);
                    }
                }
            }
        }
    };

    /**
     * Taps that CommonUtils.isFastClick reports as too quick are dropped, so a double tap does not
     * run the same action twice.
     */
    public OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            if (CommonUtils.isFastClick()) return;
            CloudDiskFile1 file = adapter.getItem(adapterPosition);
            handleRowSwipe(menuBridge, file);
        }
    };

    /**
     * Builds the right swipe menu for each row. handleRowSwipe turns the tapped index back into an
     * action, so the order in which items are added here decides which action each position
     * triggers. Branches are checked in order: folders by admin status and folder kind, then files
     * for a TYPE_UNIT_CLOUD administrator, then files inside a non-normal folder, then files owned
     * by the current user; any other file gets no menu.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            CloudDiskFile1 file = files.get(position);
            if (!file.isIsfile()) {
                // TYPE_UNIT_CLOUD with an administrator: move, rename and delete at positions 0, 1
                // and 2.
                if (!isUnitCloud() && isSuperAdmin) {
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_move),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_rename),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));
                } else if (CloudDiskUtils.isNormalFolder(file)) {
                    // The stick item comes first only for personal and share-folder types outside
                    // search, which shifts the other items by one. Its label follows topsort,
                    // where 0 means the row is not stuck.
                    if (isUnitCloud() && comeFrom != FROM_SEARCH) {
                        if (file.getTopsort() == 0) {
                            rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_stick),
                                    ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray)));
                        } else {
                            rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_cancel_stick),
                                    ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray)));
                        }
                    }

                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_move),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_modify),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));
                } else if (CloudDiskUtils.isCreatedShare(file)) {
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_modify),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));
                } else if (!CloudDiskUtils.isLockedFolder(file)) {
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));
                }
            } else if (!isUnitCloud() && isSuperAdmin) {
                if (StringUtils2.isEqual(file.getFiletype(), CloudDiskFile1.RES_TYPE.SPEED_CLASS.name())) {
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_move),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));
                } else {
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_move),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_rename),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));
                }
            } else if (folder != null && !CloudDiskUtils.isNormalFolder(folder)) {
                if (StringUtils2.isEqual(file.getFiletype(), CloudDiskFile1.RES_TYPE.SPEED_CLASS.name())) {
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));
                } else {
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_move),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_rename),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));
                }
            } else if (StringUtils2.isEqual(AccountManager.getInstance().getAccount().getPuid(), file.getPuid())) {
                if (StringUtils2.isEqual(file.getFiletype(), CloudDiskFile1.RES_TYPE.SPEED_CLASS.name())) {
                    if (isUnitCloud() && comeFrom != FROM_SEARCH) {

                        if (file.getTopsort() == 0) {
                            rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_stick),
                                    ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray)));
                        } else {
                            rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_cancel_stick),
                                    ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray)));
                        }
                    }

                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_move),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));
                } else {

                    if (isUnitCloud() && comeFrom != FROM_SEARCH) {

                        if (file.getTopsort() == 0) {
                            rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_stick),
                                    ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray)));
                        } else {
                            rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_cancel_stick),
                                    ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray)));
                        }
                    }

                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_move),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_rename),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange)));
                    rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                            ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));
                }
            }
        }
    };
    /**
     * Reused by buildMenuItem to measure label widths before each swipe item is sized.
     */
    public Paint paint = new Paint();

    /**
     * Converter for list and search responses. It decorates each row before the adapter sees it:
     * SPEED_CLASS rows become COLLECT_CLASS rows carrying a serialized Resource in extinfo, and
     * each row gets its parent, parentPath, cfid, owner puid and cloudType. An exception while
     * decorating is printed and the partly decorated response is still returned.
     */
    private CloudListResponse parseListResponse(String data) {
        CloudListResponse cloudListResponse = GsonFactory.fromJson(data, CloudListResponse.class);
        if (cloudListResponse != null) {
            try {
                if (cloudListResponse.getData() != null) {
                    // Key used for cfid and for the cache; "0" at the top level.
                    String fileId = folder == null ? "0" : folder.getResid();
                    for (CloudDiskFile1 cloudFile : cloudListResponse.getData()) {
                        JSONObject jo = new JSONObject();
                        jo.put("objectId", cloudFile.getObjectId());

                        // SPEED_CLASS rows are rewritten so later code opens them as resources.
                        // The Resource gets a fixed cataid and a key built from the file path with
                        // one trailing slash removed; for example the path a/b/ is keyed as
                        // buildKey("a/b"), while a/b is keyed unchanged.
                        if (StringUtils2.isEqual(cloudFile.getFiletype(), CloudDiskFile1.RES_TYPE.SPEED_CLASS.name())) {
                            Resource resource = new Resource();
                            resource.setCataid("100000015");
                            String url = cloudFile.getFilepath();
                            String key = url.lastIndexOf("/") == url.length() - 1 ?
                                    UrlKeyUtils.buildKey(url.substring(0, url.length() - 1)) : UrlKeyUtils.buildKey(url);
                            resource.setKey(key);
                            ResWeb resWeb = new ResWeb();
                            resWeb.setResTitle(cloudFile.getName());
                            resWeb.setResUrl(cloudFile.getFilepath());
                            resWeb.setToolbarType(2);
                            resWeb.setResLogo("https://static.example/res/images/app/vclass/cover150.png");
                            String extInfo = GsonFactory.toJson(resWeb);

                            resource.setContent(extInfo);

                            String res = GsonFactory.toJson(resource);
                            cloudFile.setExtinfo(res);
                            cloudFile.setFiletype("COLLECT_CLASS");
                        }

                        // At the top level rootFolder is created on demand and its resid is
                        // refreshed from curDir on each page, so the rows point at the root id the
                        // server just reported.
                        if (folder == null) {
                            cloudFile.setParentPath(jo.toString());

                            if (rootFolder == null) {
                                createRoot(cloudListResponse.getCurDir());
                            }
                            rootFolder.setResid(cloudListResponse.getCurDir());
                            cloudFile.setParent(rootFolder);

                            cloudFile.setCfid(fileId);
                            cloudFile.setCloudUserId(AccountManager.getInstance().getAccount().getPuid());
                            if (isUnitCloud()) {
                                cloudFile.setCloudType(cloudType);

                            } else {
                                cloudFile.setCloudType(cloudType);

                            }

                        } else {
                            cloudFile.setParentPath(jo.toString());
                            cloudFile.setParent(folder);

                            cloudFile.setCfid(fileId);
                            cloudFile.setCloudUserId(AccountManager.getInstance().getAccount().getPuid());
                            if (isUnitCloud()) {
                                cloudFile.setCloudType(cloudType);
                            } else {
                                cloudFile.setCloudType(cloudType);
                            }
                        }

                    }

                    // the first page is cached
                    if (pageIndex == 1) {
                        // Only on the first page of a top-level listing for a personal or
                        // share-folder type with shareCount above 0 is the share-to-me row
                        // inserted at index 0, so it is cached together with the rows and appears
                        // first.
                        if (folder == null && isUnitCloud() && cloudListResponse.getShareCount() > 0) {
                            hasShareItem = true;
                            CloudDiskFile1 sharedToMeFolder = createShareToMeFolder("");
                            if (cloudListResponse.getData() != null) {
                                cloudListResponse.getData().add(0, sharedToMeFolder);
                                cloudListResponse.setData(cloudListResponse.getData());
                            }
                        }
                        // The cache key is the user's puid, cloudType and fileId; loadAllByType
                        // reads it back with the same key, "0" at the top level, on the next
                        // first-page load.
                        CloudCacheDb.Store.get(getContext()).insertFiles(
                                AccountManager.getInstance().getAccount().getPuid(), cloudType, fileId, cloudListResponse.getData());//缓存接口返回的列表数据

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return cloudListResponse;
    }

    /**
     * Only stores the arguments; onCreateView reads them later, so the keys must match those read
     * there.
     */
    public static CloudFragment newInstance(Bundle bundle) {
        CloudFragment cloudFragment = new CloudFragment();
        cloudFragment.setArguments(bundle);
        return cloudFragment;
    }

    /**
     * Lets the user pick a target from the cloud disk selector. At the top level only a normal
     * folder is accepted and it is saved under rootFolder; inside a folder a personal target is
     * saved into folder and any other target is transferred into folder. A non-normal pick at the
     * top level does nothing, and cancelling does nothing.
     */
    private void chooseSaveTarget() {
        CloudDiskSelector.select(getContext(), new CloudDiskSelector.CloudDiskSelectListener() {
            @Override
            public void onSelected(CloudDiskFile1 selected, CloudDiskFile1 other) {
                if (folder == null && CloudDiskUtils.isNormalFolder(selected)) {
                    saveFile(rootFolder, selected);
                } else if (folder != null) {
                    if (CloudDiskUtils.isPersonalTarget(selected)) {
                        saveFile(folder, selected);
                    } else {
                        moveFile(selected, folder);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Category ids the adapter accepts in edit mode: the rules' subscribe list when the rules are
     * CloudSelectRules and that list is not null, and the default ids in every other case.
     */
    private List<String> getSupportExpList() {
        if (editMode == 1 && selector != null) {
            if (selector.getRules() instanceof CloudSelectRules) {
                List<String> supportExp = ((CloudSelectRules) selector.getRules()) == null
                        ? new ArrayList<>() : ((CloudSelectRules) selector.getRules()).getSubscribeSupportExp();
                return supportExp == null ? getDefaultCategoryIds() : supportExp;

            } else {
                return getDefaultCategoryIds();
            }
        } else {
            return getDefaultCategoryIds();
        }

    }

    /**
     * Labels for the category picker in display order; showCategoryPicker matches the picked label
     * against these same string resources.
     */
    private ArrayList<String> getCategoryNames() {
        ArrayList<String> items = new ArrayList<>();
        items.add(getContext().getString(R.string.cloud_category_image));
        items.add(getContext().getString(R.string.cloud_category_music));
        items.add(getContext().getString(R.string.cloud_category_video));
        items.add(getContext().getString(R.string.cloud_category_document));
        items.add(getContext().getString(R.string.cloud_category_other));
        return items;
    }

    /**
     * Fallback category ids. A new list is built on each call, so callers may change it freely.
     */
    public static List<String> getDefaultCategoryIds() {
        List<String> supportExpList = new ArrayList<>();
        supportExpList.add("100000001");
        supportExpList.add("100000006");
        supportExpList.add("100000017");
        supportExpList.add("100000019");
        supportExpList.add("100000018");
        supportExpList.add("100000020");
        supportExpList.add("100000021");
        supportExpList.add("100000015");
        supportExpList.add("100000022");
        return supportExpList;
    }


    /**
     * Joins the resid of each row in files with commas and no trailing comma; rows 3, 7 and 9 give
     * "3,7,9", and an empty list gives an empty string.
     */
    private String buildResidList() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            if (i == files.size() - 1) {
                sb.append("" + files.get(i).getResid());
            } else {
                sb.append(files.get(i).getResid() + ",");
            }
        }

        return sb.toString();

    }

    /**
     * Reads selector directly, so it may only be called in edit mode; its callers check editMode
     * first.
     */
    private List<Object> getSelectedItems() {
        return selector.getSelected();
    }

    /**
     * The rules' maximum wins over MAX_SELECT_COUNT whenever the selector carries rules.
     */
    private int getMaxSelectCount() {
        if (selector != null && selector.getRules() != null) {
            return selector.getRules().getMaxCount();
        }
        return MAX_SELECT_COUNT;
    }

    /**
     * In edit mode with CloudSelectRules, returns the rules' supportExp list with the subscribe
     * cloud ids appended; in every other case an empty list. The result becomes the adapter's
     * cloud support list in initView.
     */
    private List<String> getSubscribeSupportIds() {
        if (editMode == 1 && selector != null) {
            if (selector.getRules() instanceof CloudSelectRules) {
                List<String> cloudIds = ((CloudSelectRules) selector.getRules()) == null ? new ArrayList<>() : ((CloudSelectRules) selector.getRules()).getSubscribeCloudSupportExp();
                List<String> supportExp = ((CloudSelectRules) selector.getRules()) == null ? new ArrayList<>() : ((CloudSelectRules) selector.getRules()).getSupportExp();
                // A missing supportExp list is replaced by a new empty one so the cloud ids can
                // still be appended.
                if (supportExp == null) {
                    supportExp = new ArrayList<>();

                }
                if (cloudIds != null) {
                    supportExp.addAll(cloudIds);
                }
                return supportExp;
            } else {
                return new ArrayList<>();
            }

        } else {
            return new ArrayList<>();
        }

    }

    /**
     * True for TYPE_PERSONAL_CLOUD and TYPE_SHARE_FOLDER, false for TYPE_UNIT_CLOUD; each branch
     * in this class that tests it follows this value.
     */
    private boolean isUnitCloud() {
        return cloudType != CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    }

    /**
     * Called only for the share-to-me folder. It asks ShareInfoStore for folder id "0", stores the
     * returned share info on folder, updates the cached rows under folder's resid and merges the
     * rows through applyListResponse. Loading states and failures change nothing on screen.
     */
    private void loadShareInfo() {
        ShareInfoStore.getInstance().getFolderInfo((folder != null && !isRootShared(folder)) ? folder.getResid() : "0")
                .observe(this, new Observer<ApiResponse<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudListResponse> response) {
                        if (!response.isLoading()) {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    folder.setShareInfo(response.data.getShareInfo());
                                }
                                CloudCacheDb.Store.get(getContext()).updateFiles(
                                        AccountManager.getInstance().getAccount().getPuid(), cloudType, folder.getResid(), response.data.getData());//缓存接口返回的列表数据
                                applyListResponse(response.data);
                            } else {
                                response.isError();
                            }
                        }
                    }
                });
    }

    /**
     * Runs only when folder has share info. The returned role is stored and the toolbar rebuilt,
     * which lets showMoreMenu offer the share person list for role 1.
     */
    private void checkShareAuth() {
        if (folder != null && folder.getShareInfo() != null) {
            ApiClient.builder().converter(new RequestConverter<CloudUserAuthResponse>() {
                @Override
                public CloudUserAuthResponse convert(ResponseBody responseBody) throws IOException {
                    return GsonFactory.fromJson(responseBody.string(), CloudUserAuthResponse.class);
                }
            }).interceptors(new Interceptor[]{new AuthInterceptor()}).baseUrl("https://disk.example/").create(CloudApi.class)
                    .getShareAuth(AccountManager.getInstance().getAccount().getPuid(), folder.getShareInfo().getShareid())
                    .observe(this, new Observer<ApiResponse<CloudUserAuthResponse>>() {
                        @Override
                        public void onChanged(@Nullable ApiResponse<CloudUserAuthResponse> response) {
                            if (response.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (response.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (response.data != null) {
                                    CloudUserAuthResponse.Data data = response.data.getData();
                                    if (data != null) {
                                        role = data.getRole();
                                    }
                                    refreshToolbar();
                                }

                            } else if (response.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * Shows the footer only when the list holds more rows than are on screen. itemCount is the
     * adapter count minus one and visibleCount is last minus first visible position; 30 rows with
     * positions 0 to 9 visible give 29 > 9 with last 9 > 1, so the footer shows, while 5 rows all
     * visible at 0 to 4 give 4 > 4, which hides it.
     */
    private void updateLoadMoreFooter() {
        LinearLayoutManager layoutManage = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastItemPosition = layoutManage.findLastVisibleItemPosition();
        int startItemPosition = layoutManage.findFirstVisibleItemPosition();
        int footerCount = recyclerView.getFooterCount();
        int headerCount = recyclerView.getHeaderCount();

        int itemCount = adapter.getItemCount() - 1;
        int visibleCount = lastItemPosition - startItemPosition;

        if (itemCount > visibleCount && lastItemPosition > 1) {
            loadMoreFooter.show();
        } else {
            loadMoreFooter.hide();
        }
    }

    /**
     * The same listener serves the footer and the RecyclerView's automatic load-more, so both
     * paths end in loadMoreListener. The footer starts hidden until updateLoadMoreFooter decides.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hide();
    }

    /**
     * In browse mode the label opens the resource library; in edit mode it opens the resource
     * picker so resources can join the selection.
     */
    private void openResourcePicker() {
        if (editMode == 0) {
            Intent intent = new Intent(getActivity(), ResourceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", bundle);
            startActivity(intent);
        } else if (editMode == 1) {
            pickResources();
        }
    }

    /**
     * Hands the batch editor the current folder, or rootFolder at the top level, plus the rows
     * without the share-to-me entry. The edited list comes back in onActivityResult under "list"
     * with RESULT_CANCELED.
     */
    private void openBatchEdit() {
        Intent intent = new Intent(getContext(), CloudBatchEditActivity.class);

        if (folder == null) {
            intent.putExtra("folder", rootFolder);
        } else {
            intent.putExtra("folder", folder);
        }

        intent.putExtra(KEY_YUN_PAN_TYPE, cloudType);
        intent.putExtra("fid", fid);
        intent.putExtra("list", getSelectableFiles());
        startActivityForResult(intent, REQUEST_BATCH_EDIT);//批量编辑
    }

    /**
     * Copies files without the share-to-me row, so batch edit never sees that synthetic entry.
     */
    private ArrayList<CloudDiskFile1> getSelectableFiles() {
        ArrayList<CloudDiskFile1> cloudDiskFiles = new ArrayList<>();
        for (CloudDiskFile1 cloudDiskFile1 : files) {
            if (StringUtils2.isEqual(SHARE_TO_ME_ID, cloudDiskFile1.getResid())) {
                continue;
            }
            cloudDiskFiles.add(cloudDiskFile1);
        }

        return cloudDiskFiles;
    }

    /**
     * Builds the upload page URL for the current folder and opens it; its return triggers a
     * refresh through REQUEST_WEB_UPLOAD. folderId falls back from folder to rootFolder to "0".
     */
    private void openWebViewer() {
        String folderId;
        if (folder == null) {
            if (rootFolder != null) {
                folderId = rootFolder.getResid();
            } else {
                folderId = "0";
            }

        } else {
            folderId = folder.getResid();
        }
        WebViewerParams params = new WebViewerParams();
        String url;
        // TYPE_UNIT_CLOUD uses the unit URL with fid. Other types use the share URL with the
        // folder's own resid and read-write share id when the folder is read-write shared, and the
        // personal URL otherwise.
        if (!isUnitCloud()) {

            url = ApiUrls.getUnitUploadUrl(folderId, 100, fid);
        } else {
            if (CloudDiskUtils.isRwShared(folder)) {
                url = ApiUrls.getShareUploadUrl(folder.getResid(), folder.getShareInfo().getRw().getShareid(), 100);
            } else {
                url = ApiUrls.getPersonalUploadUrl(folderId, 100);
            }

        }

        if (StringUtils2.isEmpty(url)) return;

        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_UPLOAD);
    }

    /**
     * Opens the cloud disk picker through the ARouter service with at most MAX_SELECT_COUNT picks
     * and an empty support list, keeps only the CloudDiskFile1 results and saves them into the
     * current folder. The local list inside the callback shadows the field files; a null result
     * does nothing.
     */
    private void pickCloudFiles() {
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(MAX_SELECT_COUNT);
        rules.setSupportExp(new ArrayList<>());
        ICloudDiskService iCloudDiskService = ARouter.getInstance().navigation(ICloudDiskService.class);
        iCloudDiskService.selectFiles(getContext(), rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects != null) {
                    List<CloudDiskFile1> files = new ArrayList<>();
                    for (Object object : objects) {
                        if (object instanceof CloudDiskFile1) {
                            files.add((CloudDiskFile1) object);
                        }
                    }
                    saveFiles(files);
                }
            }
        });
    }

    /**
     * Opens the resource selector in LOCAL_SELECT_SPECIAL_CHAPTER mode. The limit, folder
     * selectability and categories come from CloudSelectRules when present; otherwise up to 100
     * items from the fixed list below. The change listener is registered after the selector
     * starts, so resources chosen there are submitted through submitSelection; addListener is
     * called on each call and the listener is removed in onDestroy.
     */
    private void pickResources() {
        List<String> cateList = new ArrayList<>();
        boolean isChooseDirectory = false;
        int maxCount = 100;
        if (selector != null && selector.getRules() != null) {
            if (selector.getRules() instanceof CloudSelectRules) {
                CloudSelectRules rules = (CloudSelectRules) selector.getRules();
                maxCount = selector.getRules().getMaxCount();
                List<String> supportExp = rules.getSubscribeSupportExp();
                isChooseDirectory = rules.isResourceFolderSelectable();
                if (supportExp != null) {
                    cateList.addAll(supportExp);
                }
            }

        }
        // Fallback ids used when the rules give no subscribe list; this list differs from
        // getDefaultCategoryIds.
        if (cateList.isEmpty()) {
            cateList.add("100000001");
            cateList.add("100000006");
            cateList.add("100000017");
            cateList.add("100000019");
            cateList.add("100000018");
            cateList.add("100000020");
            cateList.add("100000021");
            cateList.add("100000015");
            cateList.add("100000028");
            cateList.add("100000022");
            cateList.add("100000026");
            cateList.add("100000023");
        }
        Intent intent = ResourceSelectorFragment.createIntent(getContext(),
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                isChooseDirectory, maxCount,
                cateList, selector == null ? "" : selector.getTag());
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE_SELECT);
        }
        ResourceChangeNotifier.getInstance().addListener(resourceChangeListener);
    }

    // 打开相册选图
    private void openAlbum() {
        // Picked items come back as a serializable AlbumItem list under "selectedBmp" and are
        // uploaded from onActivityResult.
        Intent intent = new Intent();
        intent.setClass(getActivity(), AlbumActivity.class);
        intent.putExtra("selectedBmp", (Serializable) selectedAlbumItems);
        intent.putExtra(AlbumConstants.KEY_MODE, 0);
        intent.putExtra("imgMaxSize", Integer.MAX_VALUE);
        int requestCode = REQUEST_ALBUM;
        startActivityForResult(intent, requestCode);
    }

    /**
     * Reuses REQUEST_WEB_UPLOAD, so returning from this screen refreshes the list whatever the
     * result code.
     */
    private void openCategoryDocuments() {
        startActivityForResult(new Intent(getContext(), CategoryDocumentsListActivity.class), REQUEST_WEB_UPLOAD);
    }

    // 打开文档选择
    private void openDocumentList(String fileType) {
        // fileType is "document" or "music" from the upload menu. Folders with share info send
        // mode 3 with the share id, other folders mode 0; at the top level folderId comes from
        // rootFolder, which must already exist. Values put on the intent and into the bundle end
        // up in the same extras once putExtras runs.
        Intent intent = new Intent(getContext(), CategoryDocumentsListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("documentType", fileType);
        bundle.putInt(KEY_YUN_PAN_TYPE, cloudType);
        bundle.putString("fid", fid);
        if (folder != null) {
            if (folder.getShareInfo() != null) {

                intent.putExtra("mode", 3);
                intent.putExtra("shareId", folder.getShareInfo().getShareid());
                intent.putExtra("folderId", folder.getResid());
            } else {

                intent.putExtra("mode", 0);
                intent.putExtra("folderId", folder.getResid());
            }
        } else {

            bundle.putInt("mode", 0);
            bundle.putString("folderId", rootFolder.getResid());
        }
        intent.putExtras(bundle);
        int requestCode = REQUEST_DOCUMENT;
        startActivityForResult(intent, requestCode); //选择文档
    }

    // 创建文件夹
    private void createFolder() {
        // Mode 0 with no item asks CloudEditActivity for a new folder; the created item comes back
        // under "editItem" and is placed at the top of the list.
        openEdit(null, 0, REQUEST_CREATE_FOLDER);
    }

    // 查询
    private void openSearch() {
        // Starts CloudSearchActivity with this fragment's settings and comeFrom FROM_SEARCH. In
        // edit mode the intent is wrapped together with the selector by DataSelector.wrapIntent.
        final Intent intent = new Intent(getContext(), CloudSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", folder);
        bundle.putInt("comeFrom", FROM_SEARCH);
        bundle.putInt("editMode", editMode);
        bundle.putString("fid", fid);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickable);
        bundle.putInt(KEY_YUN_PAN_TYPE, cloudType);
        bundle.putString("fid", fid);
        bundle.putBoolean(KEY_IS_SUPER_ADMIN, isSuperAdmin);
        intent.putExtras(bundle);
        int requestCode = REQUEST_SEARCH; //查询
        if (editMode == 1) {
            startActivityForResult(DataSelector.wrapIntent(new IntentProvider() {
                @Override
                public Intent createIntent() {
                    return intent;
                }
            }, selector), requestCode);
        } else {
            startActivityForResult(intent, requestCode);

        }
    }

    // 视频选择
    private void pickVideo() {
        // The chosen video path comes back under "video_uri" and is uploaded from
        // onActivityResult.
        Intent intent = new Intent(getContext(), VideoSelectActivity.class);
        intent.putExtra("Meizu", 3);
        intent.putExtra("compress", false);
        intent.putExtra("limitVideoSize", false);
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    /**
     * In edit mode the confirm button submits the selection, but if any picked item is a folder a
     * share is created for those folders first and submission happens in the shareFiles callback.
     * An empty selection does nothing. Outside edit mode it opens the save-all menu in FROM_SHARE
     * and the more menu otherwise.
     */
    private void onRightActionClick() {
        if (editMode == 1) {
            final List<Object> items = getSelectedItems();
            if (items.isEmpty()) return;

            ArrayList<CloudDiskFile1> folders = new ArrayList<>();
            for (Object object : items) {
                if (object instanceof CloudDiskFile1) {
                    CloudDiskFile1 file = (CloudDiskFile1) object;
                    if (!file.isIsfile()) {
                        folders.add(file);
                    }
                }
            }
            if (!folders.isEmpty()) {
                shareFiles(folders);
            } else {
                submitSelection();
            }


        } else if (comeFrom == FROM_SHARE) {
            showSaveAllMenu();
        } else {
            showMoreMenu();
        }
    }

    /**
     * Forwards a share of the current folder. In FROM_SHARE the folder's existing share info is
     * forwarded when present; elsewhere a share already created in this fragment is reused, and
     * only when none exists is a new share created for folder.
     */
    private void onShareActionClick() {
        List<CloudDiskFile1> files = new ArrayList<>();
        files.add(folder);
        if (comeFrom == FROM_SHARE) {
            if (folder != null && folder.getShareInfo() != null) {
                applyFolderShare(folder.getShareInfo());
            }

        } else if (folderShare != null) {
            applyFolderShare(folderShare);
        } else {
            shareFiles(files);
        }

    }

    /**
     * True only for folders CloudDiskUtils reports as invite-shared; refreshToolbar uses it to
     * show the QR icon on the title.
     */
    private boolean isPersonalShared() {
        if (CloudDiskUtils.isInviteShared(folder)) {
            return true;
        }
        return false;
    }

    /**
     * Shows the invite dialog with the folder name and the read-write invite code and join page.
     * Any exception while reading the share info is printed and no dialog appears.
     */
    private void showFolderInfo() {
        if (folder == null) return;
        try {
            ShareInviteDialog dialog =
                    new ShareInviteDialog(getContext());
            dialog.setData(folder.getName(), folder.getShareInfo().getRw().getInviteCode(), folder.getShareInfo().getRw().getJoinpage());
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no rows the full reload view appears and retries through refreshList on tap; with rows
     * on screen the error goes to the load-more footer, so the rows already shown stay visible.
     */
    private void showLoadError() {
        if (files.isEmpty()) {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(clickListener);
        } else {
            recyclerView.loadMoreError(0, "加载出错了!");
            loadMoreFooter.showError();
            updateLoadMoreFooter();
        }
    }

    /**
     * Returns true only for personal and share-folder types at the top level: in edit mode when
     * the rules are CloudSelectRules with chooseResource 1, and in browse mode outside search and
     * share. initView asks once, so the label is not added or removed later.
     */
    private boolean shouldShowSubscribeLabel() {
        if (!isUnitCloud()) {
            return false;
        }

        if (editMode == 1) {
            if (selector != null && selector.getRules() != null) {
                if (!(selector.getRules() instanceof CloudSelectRules)) {
                    return false;
                }
                CloudSelectRules rules = (CloudSelectRules) selector.getRules();
                if (rules.getChooseResource() == 1 && folder == null) {
                    return true;
                }
            }

        } else if (editMode == 0 && (comeFrom != FROM_SEARCH && comeFrom != FROM_SHARE) && folder == null) {
            return true;
        }
        return false;
    }

    /**
     * Passes the folder and the role from checkShareAuth to the person list screen.
     */
    private void openSharePersonList() {
        Intent intent = new Intent(getContext(), CloudSharePersonListActivity.class);
        intent.putExtra("folder", folder);
        intent.putExtra("role", role);
        startActivity(intent);
    }

    /**
     * The title arrow points up while the picker is open and back down when an item is picked or
     * the picker is dismissed. The picked label is mapped to a Category name and opened with
     * openCategory; a label matching none of them only closes the picker.
     */
    private void showCategoryPicker() {
        setTitleDrawable(1);
        final CategoryPicker picker = new CategoryPicker(cloudType);
        picker.setOnCategorySelectedListener(new CategoryPicker.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(String value, CategoryPicker.CategoryAdapter categoryAdapter) {
                setTitleDrawable(0);
                categoryAdapter.notifyDataSetChanged();
                if (StringUtils2.isEqual(value, getContext().getString(R.string.cloud_category_all))) {
                    openCategory(Category.all.name());
                } else if (StringUtils2.isEqual(value, getContext().getString(R.string.cloud_category_image))) {
                    openCategory(Category.image.name());
                } else if (StringUtils2.isEqual(value, getContext().getString(R.string.cloud_category_music))) {
                    openCategory(Category.audio.name());
                } else if (StringUtils2.isEqual(value, getContext().getString(R.string.cloud_category_video))) {
                    openCategory(Category.video.name());
                } else if (StringUtils2.isEqual(value, getContext().getString(R.string.cloud_category_document))) {
                    openCategory(Category.doc.name());
                } else if (StringUtils2.isEqual(value, getContext().getString(R.string.cloud_category_other))) {
                    openCategory(Category.other.name());
                }
                picker.dismiss();
            }
        });
        picker.setOnDismissListener(new CategoryPicker.OnCategoryDismissListener() {
            @Override
            public void onDismiss() {
                setTitleDrawable(0);
            }
        });
        picker.show(getActivity(), toolbar, getCategoryNames(), "");
    }

    /**
     * Anchored at the right action; each entry starts one picker, and each picker's result returns
     * through onActivityResult.
     */
    private void showUploadMenu() {
        CloudPopupMenu popupMenu = new CloudPopupMenu(getActivity(), toolbar.getRightAction());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new CloudPopupMenu.OnMenuItemClickListener() {
            @Override
            public void onUploadFile() {
                openFileManager();
            }

            @Override
            public void onUploadImage() {
                openAlbum();
            }

            @Override
            public void onUploadDocument() {
                openDocumentList("document");
            }

            @Override
            public void onUploadMusic() {
                openDocumentList("music");
            }

            @Override
            public void onUploadVideo() {
                pickVideo();
            }
        });
    }

    // 打开文件管理器,选择文件上传
    private void openFileManager() {
        // Follows the same mode rules as openDocumentList; uploaded rows come back under "data"
        // and are placed by insertAtCursor.
        Intent intent = new Intent(getContext(), FileManagerActivity.class);
        intent.putExtra(KEY_YUN_PAN_TYPE, cloudType);
        intent.putExtra("fid", fid);
        if (folder != null) {

            if (folder.getShareInfo() != null) {
                intent.putExtra("mode", 3);
                intent.putExtra("shareId", folder.getShareInfo().getShareid());
                intent.putExtra("folderId", folder.getResid());
            } else {

                intent.putExtra("mode", 0);
                intent.putExtra("folderId", folder.getResid());
            }
        } else {
            intent.putExtra("mode", 0);
            intent.putExtra("folderId", rootFolder.getResid());
        }
        int requestCode = REQUEST_FILE_MANAGER;
        startActivityForResult(intent, requestCode);
    }

    /**
     * The confirm action is disabled before the network check; when offline it is enabled again
     * and nothing is submitted.
     */
    private void submitSelection() {
        toolbar.getRightAction().setEnabled(false);

        toolbar.getRightAction().setClickable(false);
        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
            toolbar.getRightAction().setEnabled(true);
            toolbar.getRightAction().setClickable(true);
            return;
        }
        toolbar.getRightAction().setClickable(false);
        toolbar.getRightAction().setEnabled(false);

        // Rows that represent resources are replaced by the Resource stored in their extinfo, so
        // the receiver gets Resource objects for them. Other CloudDiskFile1 rows and Resource
        // entries pass through unchanged, and any other type is dropped. The selector is then
        // cleared and refilled in the converted form before submit.
        List<Object> list = selector.getSelected();
        List<Object> selectedList = new ArrayList<>();


        for (Object o : list) {
            if (o instanceof CloudDiskFile1) {
                CloudDiskFile1 file = (CloudDiskFile1) o;
                if (CloudDiskUtils.isResourceFile(file)) {
                    Resource resource = GsonFactory.fromJson(file.getExtinfo(), Resource.class);
                    selectedList.add(resource);
                } else {
                    selectedList.add(o);
                }
            } else if (o instanceof Resource) {
                selectedList.add(o);
            }
        }
        selector.clear();
        selector.addAll(selectedList, null);

        DataSelector.submit(selector);
    }

    /**
     * The single entry uses the same label that popupMenuListener compares against before calling
     * chooseSaveTarget.
     */
    private void showSaveAllMenu() {
        String saveAll = getContext().getString(R.string.cloud_save_all);
        List<String> items = new ArrayList<>();
        items.add(saveAll);
        toolbar.showPopupMenu(toolbar.getRightAction(), items, popupMenuListener);
    }

    /**
     * Swipe-back stays off for the top-level listing. swipeBackLayout is created in onCreateView,
     * which runs before this callback.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (folder == null) {
            swipeBackLayout.setEnableGesture(false);
        }
    }

    /**
     * Dispatches by request code and does not call super. REQUEST_CATEGORY, REQUEST_SEARCH and
     * REQUEST_FOLDER_LIST results are not handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RENAME) {
            return;
        }
        if (requestCode == REQUEST_CREATE_FOLDER) {
            // A created folder arrives under "editItem" and goes to the top of the list.
            if (resultCode == Activity.RESULT_OK && data != null) {
                CloudDiskFile1 editItem = data.getParcelableExtra("editItem");
                applyEditedItem(editItem);
            }
        } else if (requestCode == REQUEST_FILE_MANAGER || requestCode == REQUEST_DOCUMENT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<CloudDiskFile1> uploaded = data.getParcelableArrayListExtra("data");
                // A missing "data" list leaves the rows untouched.
                if (uploaded == null) return;
                insertAtCursor(uploaded);
            }
        } else if (requestCode == REQUEST_WEB_UPLOAD) { //网页上传完成需要刷新
            refreshBy(true);
        } else if (requestCode == REQUEST_BATCH_EDIT || requestCode == REQUEST_MOVE) {
            // The batch-edit and move branch reacts to RESULT_CANCELED with data: outside search
            // the rows are replaced by the returned list.
            if (resultCode == Activity.RESULT_CANCELED && data != null && comeFrom != FROM_SEARCH) {
                ArrayList<CloudDiskFile1> list = data.getParcelableArrayListExtra("list");
                if (list == null) return;
                files.clear();
                // The returned list never holds the share-to-me row, because getSelectableFiles
                // dropped it, so it is put back first under the same conditions parseListResponse
                // used to add it.
                if (folder == null && isUnitCloud() && hasShareItem) {
                    files.add(createShareToMeFolder(""));
                }
                files.addAll(list);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Each picked album item contributes its media path; the upload screen starts 200
                // ms later through handler.
                List<AlbumItem> albumItems = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                final List<ImportFileInfo> fileInfos = new ArrayList<>();
                for (AlbumItem item : albumItems) {
                    fileInfos.add(new ImportFileInfo(item.getMediaPath()));
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadFileInfos(fileInfos);
                    }
                }, 200L);
            }
        } else if (requestCode == REQUEST_UPLOAD_LIST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                insertAtCursor(data.<CloudDiskFile1>getParcelableArrayListExtra("data"));
            }
        } else if (requestCode == REQUEST_SYSTEM_FILE) {
            // The system picker returns a content Uri, which handleSystemFile resolves to a file
            // path.
            if (resultCode == Activity.RESULT_OK) {
                handleSystemFile(data.getData());
            }
        } else if (requestCode == REQUEST_VIDEO) { // 视频选择
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("video_uri");
                List<ImportFileInfo> fileInfos = new ArrayList<>();
                fileInfos.add(new ImportFileInfo(path));
                uploadFileInfos(fileInfos);
            }
        } else if (requestCode == REQUEST_RESOURCE_SELECT) {
            // The resource selector's picks arrive through resourceChangeListener; only the
            // toolbar count is refreshed here.
            refreshToolbar();
        }
    }

    /**
     * Order matters: arguments and selector are read before initView because view setup depends on
     * editMode, comeFrom, cloudType and selector, and the first load starts after initView because
     * it needs the adapter, the footer and the views. The root view is wrapped in SwipeBackLayout
     * last, and that wrapper is what the fragment returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_cloud, container, false);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();

        if (bundle != null) {
            folder = (CloudDiskFile1) bundle.getParcelable("folder");
            editMode = bundle.getInt("editMode", 0);
            folderEnable = bundle.getInt("folderEnable", 0);
            titleClickable = bundle.getInt("titleClickAble", 0);
            comeFrom = bundle.getInt("comeFrom", 0);
            fid = bundle.getString("fid");

            // With arguments present the cloud type defaults to TYPE_PERSONAL_CLOUD, replacing the
            // field's initial TYPE_UNIT_CLOUD.
            cloudType = bundle.getInt(KEY_YUN_PAN_TYPE, CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            fid = bundle.getString("fid");
            isSuperAdmin = bundle.getBoolean(KEY_IS_SUPER_ADMIN, false);
            if (editMode == 1) {

                // The selector travels in the hosting activity's intent, not in the fragment
                // arguments. Its changes refresh the toolbar count, and its finish signal closes
                // the activity.
                selector = DataSelector.fromIntent(getActivity().getIntent(), Object.class);
                DataSelector.observe(selector, this, new Observer<DataSelector<Object>>() {
                    @Override
                    public void onChanged(@Nullable DataSelector<Object> selector) {
                        refreshToolbar();
                    }
                });
                DataSelector.observeFinish(this, selector, new DataSelector.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        getActivity().finish();
                    }
                });


            }
        }

        // The host listener lets the toolbar be rebuilt when the list host changes state.
        if ((ListHost) getListHost() != null) {
            ((ListHost) getListHost()).addListener(hostListener);
        }

        initView(root);

        // Starts the first load through the same path load-more uses, with the counters at their
        // initial value of 1.
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                // A swipe-back gesture behaves like the back key.
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.attach(root);
    }

    /**
     * Undoes the registrations made in onCreateView and pickResources and resets pageIndex.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pageIndex = 1;
        EventBus.getDefault().unregister(this);
        ResourceChangeNotifier.getInstance().removeListener(resourceChangeListener);
        if ((ListHost) getListHost() != null) {
            ((ListHost) getListHost()).removeListener(hostListener);
        }
    }

    /**
     * Both subscribers take CloudRefreshEvent, so any such event reloads the list and, when it
     * carries a file, also renames the matching row.
     */
    @Subscribe
    public void refreshCloudList(CloudRefreshEvent event) {
        refreshBy(true);
    }

    @Subscribe
    public void refreshEditFile(CloudRefreshEvent cloudRefreshEvent) {
        CloudDiskFile1 file = cloudRefreshEvent.getFile();
        if (file != null) {
            renameFileInList(file);
        }
    }

    /**
     * Converter for delete and cancel-share responses.
     */
    private CloudBaseResponse parseBaseResponse(String data) {
        CloudBaseResponse base = GsonFactory.fromJson(data, CloudBaseResponse.class);
        return base;
    }

    /**
     * Adds rows read from the cache. It makes sure a root exists, sets parents, sets the load-more
     * state from the row count, drops rows whose resid is already listed and appends the rest. It
     * neither clears nor advances pages; applyListResponse clears the list when the first server
     * page arrives. An exception is printed and leaves the list as it was at that point.
     */
    private void appendFileList(List<CloudDiskFile1> cloudList) {
        try {

            if (folder == null && rootFolder == null) {
                createRoot("");
            } else if (folder != null) {
                folder.setShareInfo(folder.getShareInfo());
            }

            for (CloudDiskFile1 cloudFile : cloudList) {
                JSONObject jo = new JSONObject();
                jo.put("objectId", cloudFile.getObjectId());
                CloudDiskFile1 parent;
                if (folder == null) {
                    cloudFile.setParentPath(jo.toString());
                    cloudFile.setParent(rootFolder);
                } else {
                    parent = folder;
                    cloudFile.setParentPath(jo.toString());
                    cloudFile.setParent(parent);
                }
            }

            // A cached set shorter than PAGE_SIZE turns load-more off, and a full set keeps it on.
            if (cloudList.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.loadMoreFinish(false, false);
            } else {
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.loadMoreFinish(false, true);
            }
            addFilesToList(cloudList);
            files.addAll(cloudList);
            adapter.notifyDataSetChanged();
            updateEmptyState();
            refreshToolbar();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshList() {
        refreshBy(true);
    }

    /**
     * Returns the folder in "data" only when "result" is true; a false result, missing data or
     * malformed JSON gives null.
     */
    private CloudDiskFile1 parseFolder(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean result = jsonObject.optBoolean("result");
            if (!result) return null;
            JSONObject object = jsonObject.optJSONObject("data");
            if (object != null) {
                CloudDiskFile1 cloudFile = GsonFactory.fromJson(object.toString(), CloudDiskFile1.class);
                return cloudFile;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Merges one server page into files. On page 1 the rows are cleared first, which replaces any
     * cached rows appendFileList had shown; a full page advances pageIndex so the next load-more
     * asks for the following page, and a short page ends load-more. Rows already listed by resid
     * are skipped before appending. A false result shows the server message and the load error.
     */
    private void applyListResponse(CloudListResponse cloudListResponse) {
        try {
            boolean result = cloudListResponse.getResult();
            if (result) {
                List<CloudDiskFile1> data = cloudListResponse.getData();

                //创建根目录
                if (folder == null && rootFolder == null) {
                    createRoot(cloudListResponse.getCurDir());
                    rootFolder.setShareInfo(cloudListResponse.getShareInfo());
                    this.files.add(rootFolder);
                } else if (folder != null) {

                    folder.setShareInfo(cloudListResponse.getShareInfo());
                }

                // data must not be null when result is true.
                for (CloudDiskFile1 cloudFile : data) {
                    JSONObject jo = new JSONObject();
                    jo.put("objectId", cloudFile.getObjectId());
                    CloudDiskFile1 parent;
                    if (folder == null) {
                        cloudFile.setParentPath(jo.toString());
                        cloudFile.setParent(rootFolder);
                    } else {
                        parent = folder;
                        cloudFile.setParentPath(jo.toString());
                        cloudFile.setParent(parent);
                    }
                }

                // Clearing happens after the parent fields are set, so page 1 replaces everything
                // including rootFolder if it was just added.
                if (pageIndex == 1) {
                    this.files.clear();
                }

                // Example: a 500-row page 1 raises pageIndex to 2; a 120-row page leaves it and
                // disables load-more.
                if (data.size() < PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.loadMoreFinish(false, false);
                } else {
                    pageIndex++;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.loadMoreFinish(false, true);
                }
                addFilesToList(data);
                files.addAll(data);
                adapter.notifyDataSetChanged();
                updateEmptyState();
                refreshToolbar();
            } else {
                ToastUtils.show(getContext(), cloudListResponse.getMsg());
                showLoadError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Same merge as applyListResponse but counted by categoryPage; it does not refresh the toolbar
     * itself, and a failure shows only the server message.
     */
    private void applySearchResponse(CloudListResponse cloudListResponse) {
        if (cloudListResponse.getResult()) {
            List<CloudDiskFile1> data = cloudListResponse.getData();
            if (categoryPage == 1) {
                files.clear();
            }
            if (data.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.loadMoreFinish(false, false);
            } else {
                categoryPage++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.loadMoreFinish(false, true);
            }
            addFilesToList(data);
            files.addAll(data);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            ToastUtils.show(getContext(), cloudListResponse.getMsg());
        }
    }

    /**
     * Same merge as applyListResponse counted by sharePageIndex; a failure shows the server
     * message and the load error.
     */
    private void applyShareListResponse(CloudListResponse cloudListResponse) {
        if (cloudListResponse.getResult()) {
            List<CloudDiskFile1> data = cloudListResponse.getData();
            if (sharePageIndex == 1) {
                files.clear();
            }
            if (data.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.loadMoreFinish(false, false);
            } else {
                sharePageIndex++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.loadMoreFinish(false, true);
            }
            addFilesToList(data);
            files.addAll(data);
            adapter.notifyDataSetChanged();
            updateEmptyState();
            refreshToolbar();
        } else {
            ToastUtils.show(getContext(), cloudListResponse.getMsg());
            showLoadError();
        }
    }

    /**
     * Starts UploadListActivity with the files to import and the target folder, using the same
     * mode rules as openFileManager; uploaded rows return through REQUEST_UPLOAD_LIST and are
     * placed by insertAtCursor.
     */
    private void uploadFileInfos(List<ImportFileInfo> list) {
        Intent intent = new Intent(getContext(), UploadListActivity.class);
        ArrayList<ImportFileInfo> items = new ArrayList<>();
        items.addAll(list);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectFile", items);
        bundle.putInt(KEY_YUN_PAN_TYPE, cloudType);
        bundle.putString("fid", fid);

        if (folder != null) {

            if (folder.getShareInfo() != null) {
                intent.putExtra("mode", 3);
                intent.putExtra("shareId", folder.getShareInfo().getShareid());
                intent.putExtra("folderId", folder.getResid());
            } else {
                intent.putExtra("mode", 0);
                intent.putExtra("folderId", folder.getResid());
            }
        } else {
            bundle.putInt("mode", 0);
            bundle.putString("folderId", rootFolder.getResid());
        }
        intent.putExtras(bundle);

        startActivityForResult(intent, REQUEST_UPLOAD_LIST);
    }

    /**
     * Saves the picked cloud files into the current folder, "0" at the top level, of the unit
     * given by fid. The spinner shows only while pageIndex is 1. On success it reports partial
     * failure when the server lists failed items, otherwise shows the server message, and then
     * reloads through loadCurrent(true).
     */
    private void saveFiles(List<CloudDiskFile1> files) {
        String folderId = folder == null ? "0" : folder.getResid();
        ApiClient.builder().interceptors(new Interceptor[]{new AuthInterceptor()}).converter(new RequestConverter<UnitCloudSaveResponse>() {
            @Override
            public UnitCloudSaveResponse convert(ResponseBody responseBody) throws IOException {
                String response = responseBody.string();
                return parseSaveResponse(response);
            }
        }).baseUrl("https://disk.example/").create(CloudApi.class).saveToUnit(AccountManager.getInstance().getAccount().getPuid(),
                buildIdListAll(files), AccountManager.getInstance().getAccount().getPuid(), folderId, fid).observe(this, new Observer<ApiResponse<UnitCloudSaveResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<UnitCloudSaveResponse> response) {
                if (response.isLoading()) {
                    if (pageIndex == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (response.data != null) {
                        boolean result = response.data.getResult();
                        if (result) {

                            List<SaveFailedResponse> data = response.data.getData();
                            if (data != null && !data.isEmpty()) {
                                ToastUtils.show(getContext(), "部分文件保存失败");
                            } else {
                                ToastUtils.show(getContext(), response.data.getMsg());
                            }
                            loadCurrent(true);

                        } else {
                            ToastUtils.show(getContext(), response.data.getMsg());
                        }

                    }
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Joins the resids of folder rows only, skipping file rows, for the share request. A comma
     * follows each folder id unless that folder sits at the last index of the whole list; folders
     * A and B give "A,B".
     */
    private String buildIdList(List<CloudDiskFile1> files) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            CloudDiskFile1 file = files.get(i);
            if (file.isIsfile()) {
                continue;
            }
            if (i == files.size() - 1) {
                ids.append("" + file.getResid());
            } else {
                ids.append(file.getResid() + ",");
            }
        }
        return ids.toString();
    }

    /**
     * Converter for save-to-unit responses.
     */
    private UnitCloudSaveResponse parseSaveResponse(String resultString) {
        return GsonFactory.fromJson(resultString, UnitCloudSaveResponse.class);
    }

    /**
     * Opens the row's file path through WebLauncher, passing the row name as the type argument.
     */
    private void openFilePreview(CloudDiskFile1 file) {
        String fileType = file.getName();
        String fileUrl = file.getFilepath();
        WebLauncher.open(getContext(), fileType, fileUrl);
    }

    /**
     * Used for image rows: fetches the stored object and opens it in the image viewer with a
     * thumbnail URL sized to the screen. If the object comes back empty or the request fails, the
     * generic detail screen opens instead. Loading states are ignored.
     */
    private void openDocumentPreview(final CloudDiskFile1 file) {
        CloudObjectRepository.getInstance().getCloudObject(file.getResid(), file.getObjectId())
                .observe(this, new Observer<ApiResponse<CloudObject>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudObject> response) {
                        if (response != null && !response.isLoading()) {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    CloudObject cloudObject = response.data;
                                    int height = ScreenUtils.getScreenHeight(getContext());
                                    int width = ScreenUtils.getScreenWidth(getContext());
                                    String litUrl = ImageUrlBuilder.build(cloudObject.getHttp(), width, height);
                                    ArrayList<TopicImage> images = new ArrayList<>();
                                    PreviewConfig previewConfig = new PreviewConfig();
                                    TopicImage topicImage = new TopicImage();
                                    previewConfig.setEdit(1);
                                    previewConfig.setShowOpt(1);
                                    topicImage.setLitimg(litUrl);
                                    topicImage.setImgUrl(cloudObject.getHttp());
                                    topicImage.setConfig(previewConfig);
                                    images.add(topicImage);
                                    TopicImageViewerActivity.startViewer(getContext(), images, 0, true);
                                } else {
                                    Intent intent = new Intent(getContext(), CloudDetailsActivity.class);
                                    // The "from" extra marks rows opened inside a read-write
                                    // shared folder.
                                    if (CloudDiskUtils.isRwShared(folder)) {
                                        intent.putExtra("from", 13108);
                                    }
                                    intent.putExtra("cloudFile", file);
                                    startActivity(intent);
                                }
                            } else if (response.isError()) {
                                Intent intent = new Intent(getContext(), CloudDetailsActivity.class);
                                if (CloudDiskUtils.isRwShared(folder)) {
                                    intent.putExtra("from", 13108);
                                }
                                intent.putExtra("cloudFile", file);
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    /**
     * Posts the file description from buildPostData to the PPT viewer URL inside
     * WebAppCommonViewer.
     */
    private void openPptPreview(CloudDiskFile1 file) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPptViewerUrl());
        params.setUseClientTool(2);
        params.setPostData(buildPostData(file));
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Builds the form body "pptData=" followed by JSON with objectId, size, name, suffix and, when
     * present, resid. A failure while building is printed and the JSON built so far is still sent.
     */
    private String buildPostData(CloudDiskFile1 file) {
        JSONObject object = new JSONObject();
        try {
            object.put("objectId", file.getObjectId());
            object.put("size", file.getSize());
            String name = file.getName();
            object.put("name", name);
            String suffix = file.getSuffix();
            // Without a stored suffix it is taken after the last dot of the name: "plan.v2.pptx"
            // gives "pptx", and a name without a dot gives the whole name because lastIndexOf
            // returns -1.
            object.put("suffix", StringUtils2.isBlank(suffix) ? name.substring(name.lastIndexOf(".") + 1, name.length()) : suffix);
            if (!StringUtils2.isBlank(file.getResid())) {
                object.put("resid", file.getResid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "pptData=" + object.toString();
    }

    /**
     * Maps the tapped menu index back to an action after closing the menu. The branch conditions
     * mirror those in swipeMenuCreator, so a change to one must be made in the other; each handler
     * reads position as an index into the items added for its branch.
     */
    private void handleRowSwipe(SwipeMenuBridge menuBridge, CloudDiskFile1 file) {
        int position = menuBridge.getPosition();
        menuBridge.closeMenu();
        if (!file.isIsfile()) {
            if (!isUnitCloud() && isSuperAdmin) {
                handleFolderOption(position, file);
            } else if (CloudDiskUtils.isNormalFolder(file)) {
                if (isUnitCloud() && comeFrom != FROM_SEARCH) {
                    handleShareAction(position, file);
                } else {
                    handleFolderOption(position, file);
                }
            } else if (CloudDiskUtils.isCreatedShare(file)) {
                handleFolderAction(position, file);
            } else if (!CloudDiskUtils.isLockedFolder(file)) {
                confirmDelete(file);
            }
        } else if (!isUnitCloud() && isSuperAdmin) {
            handleFolderOption(position, file);
        } else {
            // Inside a non-normal folder SPEED_CLASS rows have only a delete item, so any position
            // deletes.
            if (folder != null && !CloudDiskUtils.isNormalFolder(folder)) {
                if (StringUtils2.isEqual(file.getFiletype(), CloudDiskFile1.RES_TYPE.SPEED_CLASS.name())) {
                    confirmDelete(file);
                } else {
                    handleFolderOption(position, file);
                }
            } else if (StringUtils2.isEqual(AccountManager.getInstance().getAccount().getPuid(), file.getPuid())) {
                if (StringUtils2.isEqual(file.getFiletype(), CloudDiskFile1.RES_TYPE.SPEED_CLASS.name())) {
                    if (isUnitCloud() && comeFrom != FROM_SEARCH) {
                        handleDeleteAction(position, file);
                    } else {
                        handleExtraMenu(position, file);
                    }
                } else if (isUnitCloud() && comeFrom != FROM_SEARCH) {
                    handleShareAction(position, file);
                } else {
                    handleFolderOption(position, file);
                }
            }
        }
    }

    // 系统文件选择返回
    private void handleSystemFile(Uri uri) {
        // Resolves the path from the provider's "_data" column. If the column is missing the
        // cursor is closed and nothing uploads; an empty result uploads an empty path; a null
        // cursor does nothing.
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            String path;
            if (cursor.moveToFirst()) {
                try {
                    path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                } catch (Exception e) {
                    cursor.close();
                    return;
                }
            } else {
                path = "";
            }
            cursor.close();
            List<ImportFileInfo> fileInfos = new ArrayList<>();
            fileInfos.add(new ImportFileInfo(path));
            uploadFileInfos(fileInfos);
        }
    }

    /**
     * Index map for created shares: 0 modify, opened as a rename, and 1 delete.
     */
    private void handleFolderAction(int position, CloudDiskFile1 file) {
        if (position == 0) {
            openRename(file);
        } else if (position == 1) {
            confirmDelete(file);
        }
    }

    /**
     * Chooses a viewer by row kind in this order: SPEED_CLASS rows go to the web launcher,
     * resource rows to ResourceOpener with the Resource from extinfo, image rows to
     * openDocumentPreview, and everything else to CloudDetailsActivity.
     */
    private void openFileDetail(CloudDiskFile1 cloudFile) {
        if (StringUtils2.isEqual(cloudFile.getFiletype(), CloudDiskFile1.RES_TYPE.SPEED_CLASS.name())) {
            openFilePreview(cloudFile);
        } else if (CloudDiskUtils.isResourceFile(cloudFile)) {
            Resource resource = GsonFactory.fromJson(cloudFile.getExtinfo(), Resource.class);
            new ResourceOpener().open(getContext(), this, resource);
        } else if (CloudDiskUtils.isImageFile(cloudFile)) {
            openDocumentPreview(cloudFile);
        } else {
            Intent intent = new Intent(getContext(), CloudDetailsActivity.class);

            // The "from" extra marks read-write shared folders first and personal or share-folder
            // types second; TYPE_UNIT_CLOUD rows get none.
            if (CloudDiskUtils.isRwShared(folder)) {
                intent.putExtra("from", 13108);
            } else if (isUnitCloud()) {
                intent.putExtra("from", 13109);
            }
            intent.putExtra(KEY_YUN_PAN_TYPE, cloudType);
            // Search results take their cfid from their own parent folder, because they can come
            // from any folder.
            if (comeFrom == FROM_SEARCH) {
                if (cloudFile.getParentFolder() != null) {
                    cloudFile.setCfid(cloudFile.getParentFolder().getResid());
                }
            }

            intent.putExtra("cloudFile", cloudFile);
            startActivity(intent);
        }
    }

    /**
     * Width is the label measured at 16 sp plus 24 dp of padding, so longer labels get wider
     * buttons; the text color -1 is opaque white as an ARGB int.
     */
    private SwipeMenuItem buildMenuItem(String text, int bgColor) {
        paint.setTextSize(DensityUtils.sp2px(getContext(), 16.0f));
        int width = (int) paint.measureText(text) + DensityUtils.dp2px(getContext(), 24.0f);
        return new SwipeMenuItem(getContext()).setBackgroundColor(bgColor).setText(text)
                .setTextColor(-1).setTextSize(16).setWidth(width).setHeight(-1);
    }

    /**
     * Pushes a child CloudFragment for the tapped folder onto the list host with the same mode,
     * entry context, cloud type, fid and admin flag.
     */
    private void openFolder(CloudDiskFile1 file) {
        Bundle bundle = new Bundle();
        // A folder inside a shared folder inherits the parent's share info before it is passed on.
        if (folder != null && folder.getShareInfo() != null) {
            file.setShareInfo(folder.getShareInfo());
        }
        bundle.putParcelable("folder", file);
        bundle.putInt("editMode", editMode);
        bundle.putInt("comeFrom", comeFrom);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickable);
        bundle.putString("fid", fid);
        bundle.putInt(KEY_YUN_PAN_TYPE, cloudType);
        bundle.putString("fid", fid);
        bundle.putBoolean(KEY_IS_SUPER_ADMIN, isSuperAdmin);
        Fragment fragment = new CloudFragment();
        fragment.setArguments(bundle);
        getListHost().addFragment(fragment, false);
    }

    /**
     * Opens the folder in CloudFileListActivity instead of pushing a fragment; comeFrom is reset
     * to 0, so the new list browses normally even when opened from search.
     */
    private void openFolderList(CloudDiskFile1 file) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", file);

        // Inside a folder the parent's share info is copied onto the row, even when it is null.
        if (folder != null) {
            file.setShareInfo(folder.getShareInfo());
        }

        bundle.putInt("editMode", editMode);
        bundle.putInt("comeFrom", 0);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt(KEY_YUN_PAN_TYPE, cloudType);
        bundle.putString("fid", fid);
        bundle.putBoolean(KEY_IS_SUPER_ADMIN, isSuperAdmin);
        bundle.putInt("titleClickAble", titleClickable);
        int requestCode = REQUEST_FOLDER_LIST;
        final Intent intent = new Intent(getContext(), CloudFileListActivity.class);
        intent.putExtras(bundle);
        if (editMode == 1) {
            startActivityForResult(DataSelector.wrapIntent(new IntentProvider() {
                @Override
                public Intent createIntent() {
                    return intent;
                }
            }, selector), requestCode);
        } else {
            startActivityForResult(intent, requestCode);

        }
    }

    /**
     * Opens the category listing for the given Category name with the current folder, or
     * rootFolder at the top level; in edit mode the selector travels with the intent.
     */
    private void openCategory(String type) {
        final Intent intent = new Intent(getContext(), CloudCategoryListActivity.class);
        intent.putExtra("editMode", editMode);
        intent.putExtra("type", type);
        intent.putExtra(KEY_YUN_PAN_TYPE, cloudType);
        intent.putExtra("fid", fid);
        intent.putExtra("folderEnable", folderEnable);
        intent.putExtra("titleClickAble", titleClickable);
        intent.putExtra("fid", fid);
        intent.putExtra(KEY_IS_SUPER_ADMIN, isSuperAdmin);
        if (folder == null) {
            intent.putExtra("folder", rootFolder);
        } else {
            intent.putExtra("folder", folder);
        }
        int requestCode = REQUEST_CATEGORY;
        if (editMode == 1) {
            startActivityForResult(DataSelector.wrapIntent(new IntentProvider() {
                @Override
                public Intent createIntent() {
                    return intent;
                }
            }, selector), requestCode);
        } else {
            startActivityForResult(intent, requestCode);

        }
    }

    /**
     * Mode 1 opens the editor on an existing item.
     */
    private void openRename(CloudDiskFile1 file) {
        openEdit(file, 1, REQUEST_RENAME);
    }

    /**
     * Mode 0 creates a folder with file null and mode 1 renames. The item gets the current
     * folder's share info before it is sent.
     */
    private void openEdit(CloudDiskFile1 file, int mode, int requestCode) {
        Intent intent = new Intent(getContext(), CloudEditActivity.class);
        intent.putExtra("folder", folder);
        if (file != null && folder != null) {
            file.setShareInfo(folder.getShareInfo());
        }
        intent.putExtra("editItem", file);
        intent.putExtra(KEY_YUN_PAN_TYPE, cloudType);
        intent.putExtra("fid", fid);
        intent.putExtra("mode", mode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Moves one row. The chooser's result comes back under REQUEST_MOVE and is handled like a
     * batch-edit result.
     */
    private void openMoveDialog(CloudDiskFile1 file) {
        Intent intent = new Intent(getContext(), CloudChooseFolderActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<CloudDiskFile1> moveList = new ArrayList<>();
        moveList.add(file);
        bundle.putParcelableArrayList("moveList", moveList);
        // In search the source folder is the row's own parent; otherwise it is the current folder
        // or rootFolder.
        if (comeFrom == FROM_SEARCH) {
            intent.putExtra("parentItem", file.getParentFolder());
        } else {
            if (folder == null) {
                intent.putExtra("parentItem", rootFolder);
            } else {
                intent.putExtra("parentItem", folder);
            }
        }
        bundle.putInt(KEY_YUN_PAN_TYPE, cloudType);
        bundle.putString("fid", fid);
        intent.putExtra("mode", editMode);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_MOVE);
    }

    /**
     * Builds rootFolder named with the root label, owned by the current user, with objectId "-1"
     * and resid fileId.
     */
    private void createRoot(String fileId) {
        rootFolder = new CloudDiskFile1();
        rootFolder.setName(getString(R.string.comment_root_folder));
        rootFolder.setPuid(AccountManager.getInstance().getAccount().getPuid());

        // A blank id becomes "0", the id other methods also use for the top level.
        fileId = StringUtils2.isBlank(fileId) ? "0" : fileId;


        rootFolder.setObjectId("-1");
        rootFolder.setResid(fileId);
    }

    /**
     * Builds the share-to-me row: resid SHARE_TO_ME_ID, the shared read-write folder type, an
     * empty FolderShare, and cfid curdir or "0" when blank. Each call makes a new object.
     */
    private CloudDiskFile1 createShareToMeFolder(String curdir) {
        CloudDiskFile1 folder = new CloudDiskFile1();
        folder.setResid(SHARE_TO_ME_ID);
        folder.setRestype(CloudDiskFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name());

        folder.setShareInfo(new FolderShare());
        folder.setName(getString(R.string.cloud_share_to_me));
        String fileId = StringUtils2.isBlank(curdir) ? "0" : curdir;
        folder.setCfid(fileId);
        folder.setCloudUserId(AccountManager.getInstance().getAccount().getPuid());
        folder.setIsfile(false);
        folder.setCloudType(cloudType);
        folder.setIsfile(false);


        return folder;

    }

    /**
     * Index map for own SPEED_CLASS rows in search or TYPE_UNIT_CLOUD listings: 0 move and 1
     * delete.
     */
    private void handleExtraMenu(int position, CloudDiskFile1 file) {
        if (position == 0) {
            openMoveDialog(file);
        } else if (position == 1) {
            confirmDelete(file);
        }
    }

    /**
     * Creates one share for the folder rows in files; file rows are left out of the id list by
     * buildIdList. On success the share is kept in folderShare.
     */
    private void shareFiles(List<CloudDiskFile1> files) {
        ApiClient.builder().interceptors(new Interceptor[]{new AuthInterceptor()}).converter(new RequestConverter<CloudFolderShareResponse>() {
            @Override
            public CloudFolderShareResponse convert(ResponseBody responseBody) throws IOException {
                return GsonFactory.fromJson(responseBody.string(), CloudFolderShareResponse.class);
            }
        }).baseUrl("https://disk.example/").create(CloudApi.class).createShare(AccountManager.getInstance().getAccount().getPuid(),
                buildIdList(files), "SHARE_APP", "VT_FOREVER", "USER_PAN")
                .observe(this, new Observer<ApiResponse<CloudFolderShareResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudFolderShareResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null && response.data.getResult()) {
                                // In edit mode the share is attached to each picked folder and the
                                // selection submitted; otherwise it is forwarded through
                                // applyFolderShare.
                                folderShare = response.data.getData();
                                if (editMode == 1) {
                                    List<Object> list = getSelectedItems();
                                    for (Object object : list) {
                                        if (object instanceof CloudDiskFile1) {
                                            CloudDiskFile1 file = (CloudDiskFile1) object;
                                            if (!file.isIsfile()) {
                                                file.setShareInfo(folderShare);
                                            }
                                        }
                                    }
                                    submitSelection();
                                } else {
                                    applyFolderShare(folderShare);
                                }

                            } else {
                                ToastUtils.show(getContext(), response.data.getMsg());
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Searches from categoryPage with PAGE_SIZE rows. A new keyword restarts at page 1, and the
     * adapter receives the keyword even when it is empty, but an empty keyword sends no request.
     */
    public void search(String keyword) {
        int position;
        if (!StringUtils2.isEqual(searchKeyword, keyword)) {
            categoryPage = 1;
        }
        searchKeyword = keyword;
        adapter.setComeFrom(comeFrom);
        adapter.setKeyword(searchKeyword);

        if (StringUtils2.isEmpty(keyword)) return;

        String url;
        int pageSize = PAGE_SIZE;
        position = categoryPage;
        // TYPE_UNIT_CLOUD uses the unit search with fid. Other types search the current folder,
        // "0" at the top level, or, inside a non-normal folder, that folder's share.
        if (!isUnitCloud()) {
            url = CloudUrls.buildUnitSearchUrl(AccountManager.getInstance().getAccount().getPuid(), keyword, pageSize, position, fid);
        } else {
            // categoryType is the rules' chooseResource in edit mode and 1 otherwise.
            int categoryType = 1;
            if (editMode == 1 && selector != null) {
                if (selector.getRules() instanceof CloudSelectRules) {
                    CloudSelectRules rules = (CloudSelectRules) selector.getRules();
                    categoryType = rules.getChooseResource();
                }
            }

            if (folder == null || CloudDiskUtils.isNormalFolder(folder)) {
                url = CloudUrls.buildSearchUrl(AccountManager.getInstance().getAccount().getPuid(), keyword,
                        pageSize, position, folder == null ? "0" : folder.getResid(), categoryType);
            } else {
                url = CloudUrls.buildShareSearchUrl(AccountManager.getInstance().getAccount().getPuid(), keyword, folder.getShareInfo().getShareid(),
                        pageSize, position, folder == null ? "0" : folder.getResid(), categoryType);
            }
        }
        ApiClient.builder().converter(new RequestConverter<CloudListResponse>() {
            @Override
            public CloudListResponse convert(ResponseBody responseBody) throws IOException {
                return parseListResponse(responseBody.string());
            }
        }).interceptors(new Interceptor[]{new AuthInterceptor()}).baseUrl("https://disk.example/").create(CloudApi.class)
                .searchFiles(url).observe(this, new Observer<ApiResponse<CloudListResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<CloudListResponse> response) {
                // The full-screen spinner is used only for the first page; later pages rely on the
                // footer.
                if (response.isLoading()) {
                    if (categoryPage == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (response.data != null) {
                        applySearchResponse(response.data);
                    }
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Entry point for reloads outside search and share; add=true asks the loaders to restart at
     * page 1. Personal and share-folder types go to loadPersonalCloud; TYPE_UNIT_CLOUD fetches
     * admin rights first through loadAuthAndFiles at the top level and goes to loadUnit inside a
     * folder.
     */
    private void loadCurrent(boolean add) {
        if (isUnitCloud()) {
            loadPersonalCloud(add);
        } else {
            if (folder == null) {
                loadAuthAndFiles(add);
            } else {
                loadUnit(add);
            }
        }
    }

    /**
     * Requests one page of the personal listing; the folder id is empty at the top level. show
     * lets the spinner appear, but only while the field pageIndex is still 1.
     */
    private void loadPersonalPage(final int pageIndex, final boolean show) {
        int addRec;
        int chooseResource;
        // addRec and chooseResource come from CloudSelectRules in edit mode and default to 0 and 1
        // otherwise.
        if (editMode == 1 && selector != null && selector.getRules() instanceof CloudSelectRules) {
            addRec = ((CloudSelectRules) selector.getRules()).getAddRec();
            chooseResource = ((CloudSelectRules) selector.getRules()).getChooseResource();
        } else {
            addRec = 0;
            chooseResource = 1;
        }
        String folderId = folder == null ? "" : folder.getResid();
        ApiClient.builder().interceptors(new Interceptor[]{new AuthInterceptor()}).converter(new RequestConverter<CloudListResponse>() {
            @Override
            public CloudListResponse convert(ResponseBody responseBody) throws IOException {
                String response = responseBody.string();
                return parseListResponse(response);
            }
        }).baseUrl("https://disk.example/").create(CloudApi.class)
                .listPersonalFiles(AccountManager.getInstance().getAccount().getPuid(), folderId, pageIndex, PAGE_SIZE, addRec, chooseResource)
                .observe(this, new Observer<ApiResponse<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudListResponse> response) {
                        if (response.isLoading()) {
                            if (CloudFragment.this.pageIndex == 1 && show) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null) {
                                applyListResponse(response.data);
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                            showLoadError();
                        }
                    }
                });
    }

    /**
     * Requests one page of the unit listing for fid. A false result shows the server message
     * without the reload view.
     */
    private void loadUnitPage(final int pageIndex, final boolean show) {
        String folderId = folder == null ? "0" : folder.getResid();
        ApiClient.builder().interceptors(new Interceptor[]{new AuthInterceptor()}).converter(new RequestConverter<CloudListResponse>() {
            @Override
            public CloudListResponse convert(ResponseBody responseBody) throws IOException {
                String response = responseBody.string();
                return parseListResponse(response);
            }
        }).baseUrl("https://disk.example/").create(CloudApi.class)
                .listUnitFiles(AccountManager.getInstance().getAccount().getPuid(), folderId, pageIndex, PAGE_SIZE, fid)
                .observe(this, new Observer<ApiResponse<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudListResponse> response) {
                        if (response.isLoading()) {
                            if (CloudFragment.this.pageIndex == 1 && show) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null) {
                                if (!response.data.getResult()) {
                                    ToastUtils.show(getContext(), response.data.getMsg());
                                } else {
                                    applyListResponse(response.data);
                                }
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                            showLoadError();
                        }
                    }
                });
    }

    /**
     * Requests one page inside a shared folder by share id and folder resid; folder and its share
     * info must be set before this runs.
     */
    private void loadSharePage(final int pageIndex, final boolean show) {
        ApiClient.builder().interceptors(new Interceptor[]{new AuthInterceptor()}).converter(new RequestConverter<CloudListResponse>() {
            @Override
            public CloudListResponse convert(ResponseBody responseBody) throws IOException {
                return parseListResponse(responseBody.string());
            }
        }).baseUrl("https://disk.example/").create(CloudApi.class)
                .listShareFiles(AccountManager.getInstance().getAccount().getPuid(), folder.getShareInfo().getShareid(),
                        folder.getResid(), PAGE_SIZE, pageIndex)
                .observe(this, new Observer<ApiResponse<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudListResponse> response) {
                        if (response.isLoading()) {
                            if (CloudFragment.this.pageIndex == 1 && show) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            applyShareListResponse(response.data);
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                            showLoadError();
                        }
                    }
                });
    }

    /**
     * Switches cloudType to TYPE_SHARE_FOLDER and pages with pageIndex; page 1 goes through the
     * cache first.
     */
    private void loadShareFolder(boolean add) {
        if (add) {
            pageIndex = 1;
        }
        int pageIndex = this.pageIndex;
        cloudType = CLOUD_TYPE.TYPE_SHARE_FOLDER.ordinal();
        if (this.pageIndex == 1) {
            loadAllByType(cloudType);
        } else {
            loadSharePage(pageIndex, false);
        }
    }

    /**
     * Chooses by folder kind: the share-to-me folder loads from cache and loadShareInfo, a
     * read-write shared folder refreshes its share and then loads as a share folder, and any other
     * folder uses TYPE_PERSONAL_CLOUD paging.
     */
    private void loadPersonalCloud(boolean add) {
        if (add) {
            pageIndex = 1;
        }
        if (isRootShared(folder)) {

            loadAllByType(cloudType);

        } else if (CloudDiskUtils.isRwShared(folder)) {

            // refreshShareExpiry runs asynchronously; if it replaces folder it posts a
            // CloudRefreshEvent, which reloads the list again.
            refreshShareExpiry();
            loadShareFolder(false);
        } else {
            cloudType = CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
            int pageIndex = this.pageIndex;
            if (pageIndex == 1) {
                loadAllByType(cloudType);
            } else {
                loadPersonalPage(pageIndex, true);
            }
        }
    }

    /**
     * The first-page decision and the page number sent both come from sharePageIndex.
     */
    private void loadShareFolderList(boolean add) {
        if (add) {
            this.sharePageIndex = 1;
        }
        int pageIndex = sharePageIndex;
        cloudType = CLOUD_TYPE.TYPE_SHARE_FOLDER.ordinal();
        if (sharePageIndex == 1) {
            loadAllByType(cloudType);
        } else {
            loadSharePage(pageIndex, true);
        }
    }

    /**
     * Resets to page 1 when add is true and fixes cloudType to TYPE_UNIT_CLOUD.
     */
    private void loadUnit(boolean add) {
        if (add) {
            pageIndex = 1;
        }
        cloudType = CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
        // At the top level on page 1 admin rights are fetched before the listing.
        if (folder == null && pageIndex == 1) {
            loadAuthAndFiles(add);
        } else {
            loadUnitCloud(add);
        }

    }

    /**
     * Page 1 goes through the cache first; later pages call loadUnitPage directly. add is not read
     * here.
     */
    private void loadUnitCloud(boolean add) {
        int pageIndex = this.pageIndex;
        if (pageIndex == 1) {
            loadAllByType(cloudType);
        } else if (folder == null) {
            loadUnitPage(pageIndex, true);
        } else {
            loadUnitPage(pageIndex, true);
        }
    }

    /**
     * Reads the user's unit rights, passes isSuperAdmin to the adapter and only then requests the
     * listing. A failed rights request stops there and no listing is requested.
     */
    private void loadAuthAndFiles(final boolean add) {
        ApiClient.builder().converter(new RequestConverter<CloudUserAuthResponse>() {
            @Override
            public CloudUserAuthResponse convert(ResponseBody responseBody) throws IOException {
                return GsonFactory.fromJson(responseBody.string(), CloudUserAuthResponse.class);
            }
        }).interceptors(new Interceptor[]{new AuthInterceptor()}).baseUrl("https://disk.example/").create(CloudApi.class)
                .getUnitAuth(AccountManager.getInstance().getAccount().getPuid(), fid)
                .observe(this, new Observer<ApiResponse<CloudUserAuthResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudUserAuthResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null) {
                                CloudUserAuthResponse.Data data = response.data.getData();
                                if (data != null) {
                                    isSuperAdmin = data.isIsSuperAdmin();
                                }
                                adapter.setSuperAdmin(isSuperAdmin);
                            }
                            loadUnitCloud(add);
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * FROM_SHARE always loads with add false, so the share page counter is kept whatever add says.
     */
    private void refreshBy(boolean add) {
        if (comeFrom == FROM_SEARCH) {
            search(searchKeyword);
        } else if (comeFrom == FROM_SHARE) {

            loadShareFolderList(false);
        } else {
            loadCurrent(add);
        }
    }

    /**
     * type 0 shows a down arrow and makes the top-level title clickable, 1 shows an up arrow while
     * the picker is open, and any other value clears both. titleClickable 1 only clears the
     * drawable, and inside a folder the title loses both arrow and click.
     */
    private void setTitleDrawable(final int type) {
        if (titleClickable == 1) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            if (folder == null) {
                if (type == 0) {
                    toolbar.getTitleView().setCompoundDrawablePadding(DensityUtils.dp2px(getActivity(), 8.0f));
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                    toolbar.getTitleView().setOnClickListener(clickListener);
                } else if (type == 1) {
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
                    toolbar.getTitleView().setCompoundDrawablePadding(DensityUtils.dp2px(getActivity(), 8.0f));
                    toolbar.getTitleView().setOnClickListener(clickListener);
                } else {
                    toolbar.getTitleView().setOnClickListener(null);
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                toolbar.getTitleView().setOnClickListener(null);
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Builds the plus menu. Personal and share-folder types get upload, computer upload and create
     * folder, plus batch edit when rows exist, or only batch edit under a category filter;
     * TYPE_UNIT_CLOUD gets a fixed set including personal cloud upload.
     */
    private void showMoreMenu() {
        String cloudUpload = getContext().getString(R.string.cloud_upload_file);
        String pcUpload = getContext().getString(R.string.cloud_pc_upload);
        String createFolder = getContext().getString(R.string.create_folder);
        String batchEdit = getContext().getString(R.string.common_batch_edit);
        String sharePageList = getContext().getString(R.string.share_person_list);
        String personalCloudUpload = getContext().getString(R.string.personal_cloud_upload);

        if (isUnitCloud()) {

            // Without a folder or root the menu cannot target anything, so nothing opens.
            if (rootFolder == null && folder == null) return;

            List<String> items = new ArrayList<>();

            if (category != null && !StringUtils2.isEqual(category, Category.all.name())) {
                if (!files.isEmpty()) {
                    items.add(batchEdit);
                }
            } else {
                items.add(cloudUpload);
                items.add(pcUpload);
                items.add(createFolder);
                if (!files.isEmpty()) {
                    items.add(batchEdit);
                }
            }

            // The share person list appears for the owner of an invite-shared folder or for role
            // 1, and is added once even when both hold.
            if (CloudDiskUtils.isInviteShared(folder)
                    && StringUtils2.isEqual(AccountManager.getInstance().getAccount().getPuid(), folder.getShareInfo().getOwner())) {
                items.add(sharePageList);
            }
            if (role == 1 && !items.contains(sharePageList)) {
                items.add(sharePageList);
            }
            toolbar.showPopupMenu(toolbar.getRightAction2(), items, popupMenuListener);
        } else {
            List<String> items = new ArrayList<>();
            items.add(cloudUpload);
            items.add(pcUpload);
            items.add(personalCloudUpload);
            items.add(createFolder);
            toolbar.showPopupMenu(toolbar.getRightAction2(), items, popupMenuListener);
        }

    }

    /**
     * Rebuilds both right buttons from mode and folder state. In browse mode rightAction is the
     * share button and rightAction2 the plus menu, with their icons swapped in FROM_SHARE; in edit
     * mode rightAction2 becomes the confirm button.
     */
    public void refreshToolbar() {


        if (editMode == 0) {
            // The share-to-me folder and the top level hide the share button.
            if (isRootShared(folder)) {
                toolbar.getRightAction().setVisibility(View.GONE);
                setTitleDrawable(0);
            } else {
                if (folder == null) {
                    toolbar.getRightAction().setVisibility(View.GONE);
                } else if (isPersonalShared()) {
                    // Invite-shared folders show the QR icon on the title, and the share button
                    // unless sharing is disabled.
                    if (CloudDiskUtils.isShareDisabled(folder)) {
                        toolbar.getRightAction().setVisibility(View.GONE);
                    } else {
                        toolbar.getRightAction().setVisibility(View.VISIBLE);
                    }
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_class_mamager_qrcode,
                            0, 0, 0);
                    toolbar.getTitleView().setOnClickListener(clickListener);
                } else {
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    toolbar.getTitleView().setOnClickListener(null);
                    if (CloudDiskUtils.isInviteShared(folder)) {
                        toolbar.getRightAction().setVisibility(View.GONE);
                    } else if (files == null || files.isEmpty()) {
                        toolbar.getRightAction2().setVisibility(View.GONE);
                    } else {
                        // With rows present the share button shows for personal and share-folder
                        // types unless sharing is disabled, and stays hidden for TYPE_UNIT_CLOUD.
                        if (isUnitCloud()) {
                            if (CloudDiskUtils.isShareDisabled(folder)) {
                                toolbar.getRightAction().setVisibility(View.GONE);
                            } else {
                                toolbar.getRightAction().setVisibility(View.VISIBLE);
                            }
                        } else {
                            toolbar.getRightAction().setVisibility(View.GONE);
                        }

                    }

                }

                if (comeFrom != FROM_SHARE) {
                    toolbar.getRightAction2().setActionIcon(toolbar.getIconPlus());
                    toolbar.getRightAction2().setVisibility(View.VISIBLE);
                    toolbar.setOnActionClickListener(toolbarListener);
                } else if (comeFrom == FROM_SHARE) {
                    toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp,
                            0, 0, 0);
                    toolbar.getRightAction2().setVisibility(View.VISIBLE);
                    toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(toolbar.getIconMore(), 0, 0, 0);
                    toolbar.getRightAction().setVisibility(View.VISIBLE);
                    if (files == null || files.isEmpty()) {
                        toolbar.getRightAction().setVisibility(View.GONE);
                    } else {
                        // In FROM_SHARE the more button is hidden for the share's owner and when
                        // there are no rows.
                        if (folder.getShareInfo() != null && StringUtils2.isEqual(folder.getShareInfo().getOwner(), AccountManager.getInstance().getAccount().getPuid())) {
                            toolbar.getRightAction().setVisibility(View.GONE);
                        } else {
                            toolbar.getRightAction().setVisibility(View.VISIBLE);
                        }

                    }
                    toolbar.setOnActionClickListener(toolbarListener);
                }

            }

        } else {

            toolbar.getRightAction().setVisibility(View.GONE);
            toolbar.getRightAction2().setVisibility(View.VISIBLE);
            // Text and colors need resources, so the update stops when the fragment is not
            // attached.
            if (!isAdded()) return;
            // Three picks show the OK label followed by "(3)" in blue; none shows the plain label
            // in gray.
            if (!getSelectedItems().isEmpty()) {
                toolbar.getRightAction2().setText(
                        getString(R.string.comment_ok) + "(" + getSelectedItems().size() + ")");
                toolbar.getRightAction2().setTextColor(getResources().getColor(R.color.blue_0099ff));
            } else {
                toolbar.getRightAction2().setText(getString(R.string.comment_ok));
                toolbar.getRightAction2().setTextColor(getResources().getColor(R.color.normal_gray));
            }
            toolbar.setOnActionClickListener(toolbarListener);
        }

    }

    /**
     * Syncs the footer, toolbar, search bar and empty views with files. The search bar hides in
     * search, share and share-to-me listings whether or not rows exist.
     */
    private void updateEmptyState() {
        updateLoadMoreFooter();
        refreshToolbar();
        reloadView.setVisibility(View.GONE);

        if (files == null || files.isEmpty()) {

            if (comeFrom == FROM_SEARCH || comeFrom == FROM_SHARE) {
                searchBar.hide();
            } else if (isRootShared(folder)) {
                searchBar.hide();
            } else {
                searchBar.show();
            }
            // Edit mode uses its own empty tip; browse mode picks the empty text by context:
            // search, share or the ordinary listing.
            if (editMode == 1) {

                selectNoFileTip.setVisibility(View.VISIBLE);

            } else {

                emptyView.setVisibility(View.VISIBLE);
                if (comeFrom == FROM_SEARCH) {
                    emptyTipView.setText(R.string.search_none);
                } else if (comeFrom == FROM_SHARE || isRootShared(folder)) {
                    emptyTipView.setText(R.string.no_share_file_tip);
                } else {
                    emptyTipView.setText(R.string.no_cloud_file_tip);
                }

            }
        } else {
            selectNoFileTip.setVisibility(View.GONE);

            emptyView.setVisibility(View.GONE);

            if (comeFrom == FROM_SEARCH || comeFrom == FROM_SHARE) {
                searchBar.hide();
            } else if (isRootShared(folder)) {
                searchBar.hide();
            } else {
                searchBar.show();
            }
        }
    }

    /**
     * A null folder is the top level, never the share-to-me folder.
     */
    private boolean isRootShared(CloudDiskFile1 folder) {
        if (folder == null) {
            return false;
        }
        return StringUtils2.isEqual(SHARE_TO_ME_ID, folder.getResid());
    }

    /**
     * Matches by resid and skips Resource entries, so a resource pick never marks a row as
     * selected.
     */
    private boolean isFileSelected(CloudDiskFile1 file) {
        boolean selected = false;
        for (Object object : selector.getSelected()) {
            if (object instanceof Resource) {
                continue;
            }
            if (object instanceof CloudDiskFile1) {
                CloudDiskFile1 cloudDiskFile1 = (CloudDiskFile1) object;
                if (StringUtils2.isEqual(file.getResid(), cloudDiskFile1.getResid())) {
                    selected = true;
                    break;
                }
            }
        }
        return selected;
    }

    /**
     * Must run after the arguments and selector are read. The search bar is added as a header
     * before the subscribe label, so it sits above it.
     */
    private void initView(View root) {

        toolbar = (CToolbar) root.findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);
        // The title at the top level depends on the cloud type; inside a folder it is the folder
        // name.
        if (folder == null) {
            if (isUnitCloud()) {
                toolbar.getTitleView().setText(getContext().getResources().getString(R.string.cloud_disk));
            } else {
                toolbar.getTitleView().setText(getContext().getResources().getString(R.string.cloud_disk_unit_share));
            }

        } else {
            toolbar.getTitleView().setText(folder.getName());
        }

        loadingView = root.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        reloadView = root.findViewById(R.id.reload_view);
        reloadView.setVisibility(View.GONE);
        emptyView = root.findViewById(R.id.empty_view);


        emptyTipView = (TextView) emptyView.findViewById(R.id.tvNoDataTip);

        selectNoFileTip = root.findViewById(R.id.tv_select_no_file_tip);
        selectNoFileTip.setVisibility(View.GONE);

        emptyView.setVisibility(View.GONE);

        recyclerView = (SwipeRecyclerView) root.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Swipe menus are attached only when browsing outside FROM_SHARE.
        if (editMode == 0 && comeFrom != FROM_SHARE) {
            recyclerView.setSwipeMenuCreator(swipeMenuCreator);
            recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        }
        searchBar = new StiffSearchBar(getActivity());
        searchBar.setOnClickListener(clickListener);
        recyclerView.addHeaderView(searchBar);


        subscribeLabel = new ResourceSubscribeLabel(getActivity());
        subscribeLabel.setOnClickListener(clickListener);
        if (shouldShowSubscribeLabel()) {
            recyclerView.addHeaderView(subscribeLabel);
        }

        // In search the toolbar is hidden because CloudSearchActivity shows its own.
        if (comeFrom == FROM_SEARCH) {
            searchBar.hide();
            toolbar.setVisibility(View.GONE);
        } else if (comeFrom == FROM_SHARE) {
            searchBar.hide();
            toolbar.setVisibility(View.VISIBLE);
            setTitleDrawable(-1);
        } else {
            searchBar.show();
            setTitleDrawable(0);
            toolbar.setVisibility(View.VISIBLE);
        }

        initLoadMore();
        recyclerView.setOnItemClickListener(itemClickListener);
        // Each scroll state change re-checks whether the footer should show.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMoreFooter();
            }
        });

        // The adapter is built on the same files list and gets the selection rules, support lists
        // and admin flag before it is attached.
        adapter = new CloudAdapter(getContext(), files);
        adapter.setSelectionListener(itemListener);
        if (editMode == 1) {
            int filterCount = 0;

            // In edit mode the adapter gets the rules' chooseSuKe value, or 0 when there are no
            // rules.
            if ((CloudSelectRules) selector.getRules() != null) {
                filterCount = ((CloudSelectRules) selector.getRules()).getChooseSuKe();
            }
            adapter.setChooseSuKe(filterCount);
        }
        adapter.setEditMode(editMode);
        adapter.setCloudSupportExp(getSubscribeSupportIds());
        adapter.setSupportExp(getSupportExpList());
        adapter.setFolderEnable(folderEnable);
        adapter.setSuperAdmin(isSuperAdmin);


        adapter.setFolder(folder);
        recyclerView.setAdapter(adapter);
        refreshToolbar();
    }


    /**
     * Prepares an incoming page for appending: folder rows inherit the current folder's share
     * info, and rows whose resid is already in files are removed from cloudList in place. With
     * resid 5 already listed, an incoming [5, 6] becomes [6], which the caller then appends.
     */
    private void addFilesToList(List<CloudDiskFile1> cloudList) {
        Iterator<CloudDiskFile1> iterator = cloudList.iterator();
        while (iterator.hasNext()) {
            CloudDiskFile1 file = iterator.next();
            if (!file.isIsfile() && folder != null && folder.getShareInfo() != null) {
                file.setShareInfo(folder.getShareInfo());
            }
            for (CloudDiskFile1 cloudDiskFile : files) {
                if (StringUtils2.isEqual(cloudDiskFile.getResid(), file.getResid())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns the index of the first file row, so new uploads land after the folders; with only
     * folders it returns 0. startPosition ends one past the last folder seen before that file, and
     * when it equals MAX_SELECT_COUNT the method returns -1. Example: folders at 0 and 1 then a
     * file at 2 give startPosition 2 and index 2.
     */
    public int findInsertIndex() {
        if (files.isEmpty()) {
            return 0;
        }
        int insertIndex = 0, startPosition = 0;

        for (CloudDiskFile1 cloudDiskFile1 : files) {
            if (!cloudDiskFile1.isIsfile()) {
                startPosition = files.indexOf(cloudDiskFile1);
            }
            if (cloudDiskFile1.isIsfile()) {
                insertIndex = files.indexOf(cloudDiskFile1);
                break;
            }
        }

        startPosition++;

        if (startPosition == MAX_SELECT_COUNT) {
            return -1;
        }

        return insertIndex;
    }

    private void insertAtCursor(ArrayList<CloudDiskFile1> cloudFiles) {
        int index = findInsertIndex();
        // At -1 nothing is inserted and the list stays as it was.
        if (index == -1) {
            return;
        }
        files.addAll(index, cloudFiles);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Personal and share-folder types go through deletePersonalFile; TYPE_UNIT_CLOUD goes through
     * deleteUnitFile with fid.
     */
    private void deleteFile(CloudDiskFile1 file) {
        if (isUnitCloud()) {
            deletePersonalFile(file);
        } else {
            deleteUnitFile(file);
        }
    }

    private void deletePersonalFile(final CloudDiskFile1 file) {
        // Rows the user owns are deleted outright; rows owned by someone else are handled as share
        // entries by handleCloudFile.
        if (StringUtils2.isEqual(file.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            ApiClient.builder().interceptors(new Interceptor[]{new AuthInterceptor()}).converter(new RequestConverter<CloudBaseResponse>() {
                @Override
                public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                    String response = responseBody.string();
                    return parseBaseResponse(response);
                }
            }).baseUrl("https://disk.example/").create(CloudApi.class)
                    .deletePersonalFile(AccountManager.getInstance().getAccount().getPuid(), file.getResid())
                    .observe(this, new Observer<ApiResponse<CloudBaseResponse>>() {
                        @Override
                        public void onChanged(@Nullable ApiResponse<CloudBaseResponse> response) {
                            if (response.isLoading()) {
                                loadingView.setVisibility(View.GONE);
                            } else if (response.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (response.data != null && response.data.getResult()) {
                                    removeFileFromList(file);
                                }
                            } else if (response.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            handleCloudFile(file);
        }
    }

    private void deleteUnitFile(final CloudDiskFile1 file) {
        ApiClient.builder().interceptors(new Interceptor[]{new AuthInterceptor()}).converter(new RequestConverter<CloudBaseResponse>() {
            @Override
            public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                String response = responseBody.string();
                return parseBaseResponse(response);
            }
        }).baseUrl("https://disk.example/").create(CloudApi.class)
                .deleteUnitFile(AccountManager.getInstance().getAccount().getPuid(), file.getResid(), fid)
                .observe(this, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null && response.data.getResult()) {
                                removeFileFromList(file);
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Cancels the share by its read-write share id, or an empty id when the row has no share info;
     * an error while building the call is printed.
     */
    private void deletePersonalShare(final CloudDiskFile1 file) {
        try {
            String shareId = file.getShareInfo() != null ? file.getShareInfo().getRw().getShareid() : "";
            ApiClient.builder().interceptors(new Interceptor[]{new AuthInterceptor()}).converter(new RequestConverter<CloudBaseResponse>() {
                @Override
                public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                    String response = responseBody.string();
                    return parseBaseResponse(response);
                }
            }).baseUrl("https://disk.example/").create(CloudApi.class)
                    .cancelShare(AccountManager.getInstance().getAccount().getPuid(), shareId)
                    .observe(this, new Observer<ApiResponse<CloudBaseResponse>>() {
                        @Override
                        public void onChanged(@Nullable ApiResponse<CloudBaseResponse> response) {
                            if (response.isLoading()) {
                                loadingView.setVisibility(View.GONE);
                            } else if (response.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (response.data != null && response.data.getResult()) {
                                    removeFileFromList(file);
                                }
                            } else if (response.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one file from a share. The share id comes from the current folder when it has share
     * info, otherwise from the row itself.
     */
    private void deleteShareFile(final CloudDiskFile1 file) {
        try {
            String shareId = folder != null && folder.getShareInfo() != null ? folder.getShareInfo().getRw().getShareid()
                    : file.getShareInfo().getRw().getShareid();
            ApiClient.builder().interceptors(new Interceptor[]{new AuthInterceptor()}).converter(new RequestConverter<CloudBaseResponse>() {
                @Override
                public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                    String response = responseBody.string();
                    return parseBaseResponse(response);
                }
            }).baseUrl("https://disk.example/").create(CloudApi.class)
                    .deleteShareFile(AccountManager.getInstance().getAccount().getPuid(), shareId, file.getResid())
                    .observe(this, new Observer<ApiResponse<CloudBaseResponse>>() {
                        @Override
                        public void onChanged(@Nullable ApiResponse<CloudBaseResponse> response) {
                            if (response.isLoading()) {
                                loadingView.setVisibility(View.GONE);
                            } else if (response.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (response.data != null && response.data.getResult()) {
                                    removeFileFromList(file);
                                }
                            } else if (response.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first row with the same resid and updates the empty state even when nothing
     * matched.
     */
    private void removeFileFromList(CloudDiskFile1 file) {
        Iterator<CloudDiskFile1> iterator = files.iterator();
        while (iterator.hasNext()) {
            CloudDiskFile1 original = iterator.next();
            if (StringUtils2.isEqual(file.getResid(), original.getResid())) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
        updateEmptyState();
    }

    /**
     * Invite-shared rows cancel the whole share; any other foreign row is removed from its share.
     */
    private void handleCloudFile(final CloudDiskFile1 file) {
        if (CloudDiskUtils.isInviteShared(file)) {
            deletePersonalShare(file);
        } else {
            deleteShareFile(file);
        }
    }

    /**
     * topsort 0 means the row is not stuck, so it gets stuck; any other value unsticks it.
     */
    private void handleTop(final CloudDiskFile1 file) {
        if (file.getTopsort() == 0) {
            handleStick(file);//置顶
        } else {
            handleUnstick(file);//取消置顶
        }
    }

    /**
     * Index map for the four-item menu: 0 stick toggle, 1 move, 2 rename, 3 delete.
     */
    private void handleShareAction(int position, CloudDiskFile1 file) {
        if (position == 0) {
            handleTop(file);
        } else if (position == 1) {
            openMoveDialog(file);
        } else if (position == 2) {
            openRename(file);
        } else if (position == 3) {
            confirmDelete(file);
        }
    }

    /**
     * The manager's status is not used; only its message is shown.
     */
    private void saveFile(CloudDiskFile1 target, CloudDiskFile1 file) {
        CloudDiskManager.getInstance(getContext()).saveFile(getContext(), target, file, new CloudDiskManager.SaveCallback() {
            @Override
            public void onResult(int status, String message) {
                ToastUtils.show(getContext(), message);
            }
        });
    }

    /**
     * transferFile receives the destination first and the source second.
     */
    private void moveFile(CloudDiskFile1 from, CloudDiskFile1 to) {
        CloudDiskManager.getInstance(getContext()).transferFile(getContext(), to, from, new CloudDiskManager.SaveCallback() {
            @Override
            public void onResult(int status, String message) {
                ToastUtils.show(getContext(), message);
            }
        });

    }

    /**
     * Index map 0 stick, 1 rename, 2 delete.
     */
    private void handleStickMenu(int position, CloudDiskFile1 file) {
        if (position == 0) {
            handleStick(file);
        } else if (position == 1) {
            openRename(file);
        } else if (position == 2) {
            confirmDelete(file);
        }
    }

    /**
     * Joins each resid with commas, with none after the last; resids 1, 2 and 3 give "1,2,3".
     */
    private String buildIdListAll(List<CloudDiskFile1> files) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            CloudDiskFile1 file = files.get(i);
            if (i == files.size() - 1) {
                ids.append("" + file.getResid());
            } else {
                ids.append(file.getResid() + ",");
            }
        }
        return ids.toString();
    }

    /**
     * The new item goes to index 0, ahead of a share-to-me row if one is listed.
     */
    private void applyEditedItem(CloudDiskFile1 editItem) {
        this.files.add(0, editItem);
        adapter.notifyDataSetChanged();
        updateEmptyState();

    }

    /**
     * Index map for the three-item menu: 0 move, 1 rename, 2 delete.
     */
    private void handleFolderOption(int position, CloudDiskFile1 file) {
        if (position == 0) {
            openMoveDialog(file);
        } else if (position == 1) {
            openRename(file);
        } else if (position == 2) {
            confirmDelete(file);
        }
    }

    /**
     * Asks before deleting; rows with share info that CloudDiskUtils calls personal shares get the
     * personal-share wording, and only the positive button starts deleteFile.
     */
    private void confirmDelete(final CloudDiskFile1 file) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
        String deleteText = getResources().getString(R.string.cloud_delete);
        dialogBuilder.setMessage((file.getShareInfo() != null && CloudDiskUtils.isPersonalShare(file))
                ? getResources().getString(R.string.cloud_delete_personal_share) : deleteText);
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        dialogBuilder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFile(file);
            }
        });
        dialogBuilder.show();
    }

    /**
     * Forwards folder as a shared folder: its share info and restype are swapped for the share and
     * the plain folder type while the forward payload is built.
     */
    private void applyFolderShare(FolderShare data) {
        FolderShare shareInfo = folder.getShareInfo();
        String restype = folder.getRestype();
        folder.setShareInfo(data);
        folder.setRestype(CloudDiskFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_FOLDER.name());
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(38);
        sourceData.setCloudDiskFile(folder);
        sourceData.setUser(AccountManager.getInstance().getAccount());
        ForwardHelper.forward(getContext(), sourceData);
        // The old values are restored only when folder had share info before; a folder without
        // earlier share info keeps the new share and type.
        if (folder != null && shareInfo != null) {
            folder.setShareInfo(shareInfo);
            folder.setRestype(restype);
        }

    }

    /**
     * Shows cached rows for the user, cloud type and folder, "0" at the top level, then starts the
     * network load for that type. The parameter shadows the field cloudType, so the branch follows
     * the value passed in.
     */
    private void loadAllByType(final int cloudType) {
        String folderId = folder != null ? folder.getResid() : "0";
        CloudCacheDb.Store.get(getContext()).queryFiles(AccountManager.getInstance().getAccount().getPuid(), cloudType, folderId)
                .observe(this, new Observer<List<CloudDiskFile1>>() {
                    @Override
                    public void onChanged(@Nullable List<CloudDiskFile1> cachedFiles) {
                        if (cachedFiles != null && !cachedFiles.isEmpty()) {
                            appendFileList(cachedFiles);
                        }
                        // The check reads the field pageIndex, also for share-folder loads counted
                        // by sharePageIndex.
                        if (pageIndex == 1) {
                            if (isRootShared(folder)) {
                                loadShareInfo();
                            } else if (cloudType == CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal()) {
                                loadPersonalPage(1, false);
                            } else if (cloudType == CLOUD_TYPE.TYPE_SHARE_FOLDER.ordinal()) {
                                loadSharePage(1, false);
                                checkShareAuth();
                            } else if (cloudType == CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal()) {
                                loadUnitPage(1, false);
                            }
                        }
                    }
                });
    }

    // 应用文件修改内容
    private void renameFileInList(CloudDiskFile1 file) {
        for (CloudDiskFile1 original : this.files) {
            if (StringUtils2.isEqual(file.getResid(), original.getResid())) {
                original.setName(file.getName());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * For shares this user did not create, once the read-write end time has passed the folder is
     * fetched again. A returned folder replaces folder and a CloudRefreshEvent reloads the list;
     * missing share info throws inside the try and is printed.
     */
    private void refreshShareExpiry() {
        try {
            if (!CloudDiskUtils.isCreatedShare(folder) && System.currentTimeMillis() > folder.getShareInfo().getRw().getEndTime()) {
                ApiClient.builder().interceptors(new Interceptor[]{new AuthInterceptor()}).converter(new RequestConverter<CloudDiskFile1>() {
                    @Override
                    public CloudDiskFile1 convert(ResponseBody responseBody) throws IOException {
                        String response = responseBody.string();
                        return parseFolder(response);
                    }
                }).baseUrl("https://disk.example/").create(CloudApi.class).getShareFolder(AccountManager.getInstance().getAccount().getPuid(),
                        folder.getShareInfo().getShareid())
                        .observe(this, new Observer<ApiResponse<CloudDiskFile1>>() {
                            @Override
                            public void onChanged(@Nullable ApiResponse<CloudDiskFile1> response) {
                                if (response.isLoading()) {
                                    if (pageIndex == 1) {
                                        loadingView.setVisibility(View.VISIBLE);
                                    } else {
                                        loadingView.setVisibility(View.GONE);
                                    }
                                } else if (response.isSuccess()) {
                                    if (response.data != null) {
                                        folder = response.data;
                                        CloudRefreshEvent refreshEvent = new CloudRefreshEvent();
                                        EventBus.getDefault().post(refreshEvent);
                                    }
                                } else {
                                    response.isError();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes file from the selection with the resid comparator; the item click handler calls it
     * to unselect a folder.
     */
    private void sortFiles(CloudDiskFile1 file) {
        selector.remove(file, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof CloudDiskFile1 && o2 instanceof CloudDiskFile1) {
                    boolean isEqual = Objects.equals(((CloudDiskFile1) o1).getResid(), ((CloudDiskFile1) o2).getResid());
                    return !isEqual ? 1 : 0;
                }
                return 1;
            }
        });
    }

    /**
     * Reloads through refreshBy(true) when the server reports success and shows its message either
     * way; the folder id is "0" at the top level.
     */
    private void handleUnstick(CloudDiskFile1 file) {
        CloudApi cloudApi = ApiClient.builder().interceptors(new Interceptor[]{new AuthInterceptor()}).baseUrl("https://disk.example/")
                .create(CloudApi.class);
        cloudApi.unstickFile(AccountManager.getInstance().getAccount().getPuid(), file.getResid(),
                folder == null ? "0" : folder.getResid())
                .observe(this, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null) {
                                ToastUtils.show(getContext(), response.data.getMsg());
                                if (response.data.getResult()) {
                                    refreshBy(true);
                                }
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Same flow as handleUnstick with the stick request.
     */
    private void handleStick(CloudDiskFile1 file) {
        CloudApi cloudApi = ApiClient.builder().interceptors(new Interceptor[]{new AuthInterceptor()}).baseUrl("https://disk.example/")
                .create(CloudApi.class);
        cloudApi.stickFile(AccountManager.getInstance().getAccount().getPuid(), file.getResid(),
                folder == null ? "0" : folder.getResid())
                .observe(this, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null) {
                                ToastUtils.show(getContext(), response.data.getMsg());
                                if (response.data.getResult()) {
                                    refreshBy(true);
                                }
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Index map for own SPEED_CLASS rows with stick: 0 stick toggle, 1 move, 2 delete.
     */
    private void handleDeleteAction(int position, CloudDiskFile1 file) {
        if (position == 0) {
            handleTop(file);
        } else if (position == 1) {
            openMoveDialog(file);
        } else if (position == 2) {
            confirmDelete(file);
        }
    }

    /**
     * Stored as ordinals in cloudType, in bundles and in the cache key, so reordering the
     * constants changes stored values.
     */
    public enum CLOUD_TYPE {
        TYPE_PERSONAL_CLOUD,
        TYPE_UNIT_CLOUD,
        TYPE_SHARE_FOLDER;
    }

    /**
     * Constant names are sent as the type string to the category list screen.
     */
    public enum Category {
        all,
        image,
        audio,
        video,
        doc,
        other
    }

}
