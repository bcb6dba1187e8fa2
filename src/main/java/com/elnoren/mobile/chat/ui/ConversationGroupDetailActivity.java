/*
 * Shows an instant-messaging group's details and member list, and lets the owner or admins manage
 * members, dismiss the group or leave it. onCreate loads the cached group named by the intent and
 * builds the member permissions and adapter. It then calls refreshHeaderAndFooter, which must
 * create the header and footer before loadMemberList runs, because the load writes into both.
 * loadMemberList resolves contacts on a single-thread executor into allMembers, and
 * updateMemberList copies the first visibleCount of them into displayedMembers for the adapter.
 * Member actions run on the AsyncTask thread pool, call the Hyphenate group manager or an HTTP
 * endpoint, and re-cache the group. On success they reload the list and usually call setResult(1)
 * so the caller knows the group changed.
 */
package com.elnoren.mobile.chat.ui;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.widget.ConversationGroupHeader;
import com.elnoren.mobile.chat.widget.ConversationInfoFooter;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.to.TData;
import com.fanzhou.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import app.core.common.AppContexts;
import app.base.common.input.DialogHelper;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.core.contacts.sync.attention.AttentionManager;
import app.core.contacts.sync.manager.ChatListener;
import app.contacts.sync.ContactSyncManager;
import app.core.contacts.sync.select.MemberSelectActivity;
import app.contacts.sync.ContactsRepository;
import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.mobile.main.common.AppConstants;
import app.net.ApiUrls;
import app.core.mobile.resource.util.PuidJoiner;
import app.core.mobile.base.BaseChatActivity;
import app.core.mobile.chat.api.GroupApi;
import app.core.mobile.chat.event.GroupEvent;
import app.chat.group.ConversationCache;
import app.chat.group.GroupHelper;
import app.chat.group.GroupInfoManager;
import app.chat.input.GroupInviteActivity;
import app.chat.input.MemberAdapter;
import app.chat.input.GroupInfoActions;
import app.common.task.TaskCallback2;
import app.common.util.ImageLoader2;
import app.common.util.HttpUtils;
import app.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import app.common.util.StringUtils2;

/**
 * 群聊详情
 */
public class ConversationGroupDetailActivity extends BaseChatActivity
        implements ConversationGroupHeader.GroupInfoHeaderListener, ConversationInfoFooter.GroupInfoFooterListener,
        GroupInfoActions.ActionListener, View.OnClickListener {

    /**
     * Request codes that onActivityResult matches to decide how to refresh when a launched screen
     * returns.
     */
    public static final int REQUEST_GROUP_NAME = 21;
    public static final int REQUEST_ADD_MEMBER = 22;
    public static final int REQUEST_MEMBER_INFO = 23;
    public static final int REQUEST_SUB_ACTION = 24;
    public static final int REQUEST_VALIDATE_FRIEND = 65287;
    public static final int REQUEST_INVITE_MEMBER = 26;
    /**
     * Used for the friend-validation screen opened from the footer; its result only redraws rows,
     * whatever the result code.
     */
    public static final int REQUEST_CHAT_REFRESH = 3;
    /**
     * Rows added to visibleCount on each tap of the footer's load-more button.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Result set when the group was dismissed or the user left it, just before the activity
     * finishes.
     */
    public static final int RESULT_GROUP_LEFT = 2;

    // number of members currently shown in the list
    public int visibleCount = 5;

    /**
     * Builds a placeholder row holding only the uid, for members whose contact details are not
     * cached yet; returns null for a null or empty uid.
     */
    private ContactPersonInfo createContactPerson(String uid) {
        if (TextUtils.isEmpty(uid)) return null;

        ContactPersonInfo objPerson = new ContactPersonInfo();
        objPerson.setUid(uid);
        return objPerson;
    }

    /**
     * Contact lookup by uid; loadMemberList and buildGroupJson both read member and owner details
     * through it.
     */
    public AttentionManager contactManager;
    public ConversationGroupHeader groupHeader;
    public ConversationInfoFooter groupFooter;
    public MemberAdapter memberAdapter;
    public ChatCourseInfo courseInfo;
    public SwipeListView memberList;
    /**
     * Passed to the adapter in onCreate, which sets it to an empty list.
     */
    public List<UserFlower> flowers = null;
    public String imGroupName;
    public EMGroup group;
    public ChatListener chatListener;
    public View titleBar;
    public View loadingView;
    /**
     * Recomputed from the group owner in refreshHeaderAndFooter and in the invite result; gates
     * toggleEditMode and onEditGroupName.
     */
    public boolean isOwner = false;
    /**
     * Cleared by the back key before the screen is allowed to close, and by a member-list load
     * that finds only the owner.
     */
    public boolean editMode = false;
    /**
     * Created with the activity on the main thread, so work posted here runs on the UI thread.
     */
    public Handler handler = new Handler();

    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public ArrayList<ContactPersonInfo> displayedMembers; // visible part participants
    /**
     * Full resolved member list, owner first; displayedMembers is taken from its head, and it is
     * preselected in the member picker.
     */
    public ArrayList<ContactPersonInfo> allMembers;

    private void validateInput(String input) {
        if (!StringUtils2.isBlank(input)) {
        }
    }

    /**
     * Builds the JSON summary of the group that is sent with a report and with the member info
     * screen, e.g. {"chatId":"g1","chatName":"Study","groupOwner":"Li","groupOwnerPuid":"p9"}. The
     * owner keys appear only when the owner's contact is cached.
     */
    private String buildGroupJson() {
        JSONObject component = new JSONObject();
        try {
            component.put("chatId", group.getGroupId());
            // Unnamed groups get a fixed placeholder name instead of their raw name.
            component.put("chatName", GroupHelper.isUnnamed(group) ? "未命名" : group.getGroupName());

            // Any exception here returns whatever keys were already put, so chatId and chatName
            // survive a failed owner lookup.
            ContactPersonInfo person = contactManager.getContactPerson(group.getOwner());
            if (person != null) {
                component.put("groupOwner", person.getShowName());
                component.put("groupOwnerPuid", person.getPuid());
            }
        } catch (Exception e) {
            // silently ignore
        }
        return component.toString();
    }

    /**
     * Binds the title bar views. The back button is routed through onBackPressed so that edit mode
     * is left first.
     */
    private void initViews() {
        memberList = (SwipeListView) findViewById(R.id.lvGroupUser);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightButton = (Button) findViewById(R.id.btnRight);
        loadingView = findViewById(R.id.viewLoading);

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The right button gets the add-member icon but starts hidden; refreshHeaderAndFooter
        // attaches its click handler, which opens the member picker.
        Drawable icon = getResources().getDrawable(R.drawable.icon_group_add);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        rightButton.setVisibility(View.GONE);
        titleBar = findViewById(R.id.viewTitleBar);
    }

    /**
     * Refills displayedMembers, the list handed to the adapter in onCreate, in place rather than
     * reassigning it, then notifies the adapter. The footer either offers load-more or shows the
     * hint.
     */
    private void updateMemberList() {
        displayedMembers.clear();

        // The group's admins plus members plus one for the owner. For example, 3 admins and 30
        // members give 34, so with visibleCount 5 the first 5 rows show with load-more; after two
        // taps, 45 ≥ 34, so every row shows and the button hides.
        int totalMembers = group.getAdminList().size() + group.getMembers().size() + 1;
        if (visibleCount >= totalMembers) {
            displayedMembers.addAll(allMembers);
            groupFooter.loadMoreButton.setVisibility(View.GONE);
            groupFooter.loadingHint.setVisibility(View.VISIBLE);
        } else {
            groupFooter.loadMoreButton.setVisibility(View.VISIBLE);
            groupFooter.loadingHint.setVisibility(View.GONE);
            // allMembers can still be shorter than visibleCount while contacts are loading; then
            // the whole partial list is shown.
            if (visibleCount < allMembers.size())
                displayedMembers.addAll(allMembers.subList(0, visibleCount));
            else
                displayedMembers.addAll(allMembers);
        }

        onMembersLoaded(displayedMembers);

        // With fewer than five members besides the owner, the list may fit the screen. After a 50
        // ms layout delay it resets the header and hides the hint when every row is on screen.
        if (group.getAdminList().size() + group.getMembers().size() < 5) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only acts while the list is still scrolled to the very top, so a user who
                    // has already scrolled is not jumped back.
                    if (memberList.getFirstVisiblePosition() > 0) return;
                    if (memberList.getChildAt(0) != null && memberList.getChildAt(0).getTop() > 0) return;
                    memberList.resetHeaderPosition();
                    if (memberList.getChildCount() >= memberList.getCount()
                            || memberList.getChildCount() == 0) {
                        groupFooter.loadingHint.setVisibility(View.GONE);
                    }
                }
            }, 50);
        }

        // Null during the first loads, before onCreate has created the adapter.
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the contact sync to fetch the given uids. When it returns a result and the activity is
     * alive, the list is rebuilt from the now-cached contacts.
     */
    private void loadMemberInfos(List<String> memberUids) {

        ContactSyncManager.getInstance(this).loadContacts(memberUids, new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                // This reload passes fetchFromServer false, so uids already recorded in syncedUids
                // are not sent again, and the load does not loop on contacts that never resolve.
                if (!ImageLoader2.isDestroyed(ConversationGroupDetailActivity.this)
                        && result != null) {
                    loadMemberList(false);
                }
            }
        });
    }

    /**
     * Single thread, so member-list loads and the server refresh run one at a time in submission
     * order. onDestroy shuts it down.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Uids already handed to the contact sync, so a reload does not queue them again.
     */
    private final Set<String> syncedUids = new HashSet<>();

    private void onMembersLoaded(ArrayList<ContactPersonInfo> loadedMembers) {
    }

    public boolean isGroupSettingsLocked() {
        return false;
    }

    @Override
    public void openGroupInvite() {
        // The invite screen's result comes back as REQUEST_INVITE_MEMBER, which reloads the group
        // and the list.
        Intent addIntent = new Intent(this, GroupInviteActivity.class);
        addIntent.putExtra("imGroupId", imGroupName);
        startFragmentForResult(addIntent, REQUEST_INVITE_MEMBER);
    }

    @Override
    public void openReport() {
        Intent reportIntent = new Intent(this, GroupReportActivity.class);
        Bundle args = new Bundle();
        // The report carries the current account's uid and puid, the group id as the source id,
        // and the group summary JSON.
        args.putString("uid", AccountManager.getInstance().getAccount().getUid());
        args.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        args.putString("type", "groupChat"); // 举报群聊
        args.putString("sourceIdstr", group.getGroupId()); // 群聊id
        args.putString("sourceContent", buildGroupJson()); // 群聊信息
        reportIntent.putExtra("args", args);
        startActivity(reportIntent);
    }

    @Override
    public void openCourseAssociate() {
        // Opens the course link screen with the course info given in the intent, which may be
        // null.
        Intent intent = new Intent(this, CourseAssociateActivity.class);
        intent.putExtra("fromType", 1);
        intent.putExtra("courseInfo", courseInfo);
        startActivity(intent);
    }

    /**
     * Creates the header and footer once, re-binds them to the current group, then reloads the
     * member list. It does nothing until a group is loaded.
     */
    public void refreshHeaderAndFooter() {
        if (group == null) return;

        // Compares the group owner with the logged-in account's uid to set the owner flag.
        isOwner = group.getOwner().equals(AccountManager.getInstance().getAccount().getUid());
        // Header and footer are added here, before onCreate sets the adapter on the list.
        if (groupHeader == null) {
            groupHeader = new ConversationGroupHeader(this);
            memberList.addHeaderView(groupHeader);
        }

        if (groupFooter == null) {
            groupFooter = new ConversationInfoFooter(this);
            memberList.addFooterView(groupFooter);

            // The load-more button grows visibleCount by PAGE_SIZE and redraws from the members
            // already resolved.
            groupFooter.loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMoreMembers();
                }
            });
        }

        // Listeners and data are re-applied on every call, so this also refreshes the views after
        // the group changes.
        groupHeader.setGroupInfoHeaderListener(this);
        groupHeader.setGroupData(group);

        groupFooter.setGroupInfoFooterListener(this);
        groupFooter.setGroupData(group);

        // Needs groupHeader and groupFooter to exist, which is why it comes after they are
        // created.
        loadMemberList(false);
        rightButton.setOnClickListener(this);
    }

    /**
     * Pulls the group from the server on the shared executor, then reloads the member list on the
     * UI thread. Errors are only printed, and the reload still runs.
     */
    public void refreshGroupFromServer() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    // Runs off the UI thread because both calls can block on the network or local
                    // storage.
                    GroupHelper.fetchGroupFromServer(imGroupName, true);
                    GroupHelper.loadGroup(imGroupName);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                loadMemberList(false);
            }
        }.executeOnExecutor(executor);
    }

    public void loadMoreMembers() {
        visibleCount += PAGE_SIZE;
        updateMemberList();
    }

    /**
     * Opens a member's profile for a result; on return the member list is reloaded, since friend
     * or contact data may have changed.
     */
    public void openMemberInfo(String uid) {
        Intent infoIntent = new Intent(this, LoginInfoActivity.class);
        infoIntent.putExtra("uid", uid);
        infoIntent.putExtra("extroInfo", buildGroupJson());
        startActivityForResult(infoIntent, REQUEST_MEMBER_INFO);
    }

    /**
     * Builds the owner-first uid list and sets the member count. A background task then turns each
     * uid into a contact row with mute and role flags. Partial results are published every five
     * contacts, and at the end allMembers is replaced and missing contacts are queued for sync.
     */
    public void loadMemberList(final boolean fetchFromServer) {
        if (group == null) return;

        // Admins come first, then ordinary members, copied into a new list so the group's own
        // lists are not changed.
        final List<String> members = new ArrayList<>(group.getAdminList());
        members.addAll(group.getMembers());

        if (group != null) {
            // remove drops the owner's first occurrence if present, and the owner is then inserted
            // at index 0 either way, so the owner always heads the list.
            String owner = group.getOwner();
            members.remove(owner);
            members.add(0, owner);
        }

        groupHeader.memberLayout.setVisibility(View.VISIBLE);
        // The count includes the owner, e.g. 2 admins and 7 members show 10.
        groupHeader.memberCountView.setText(getString(R.string.pcenter_contents_member) + "(" + members.size() + "人)");

        // Filled on the background thread and read in onPostExecute; the AsyncTask ordering makes
        // those writes visible there.
        final List<String> uidsNeedRefresh = new ArrayList<>();
        AsyncTask<Void, ArrayList<ContactPersonInfo>, ArrayList<ContactPersonInfo>> task =
                new AsyncTask<Void, ArrayList<ContactPersonInfo>, ArrayList<ContactPersonInfo>>() {
                    @Override
                    public ArrayList<ContactPersonInfo> doInBackground(Void... params) {
                        ArrayList<ContactPersonInfo> contacts = new ArrayList<>();
                        if (group == null || members == null) return null;
                        // A group holding only the owner has no one to edit, so edit mode is
                        // turned off.
                        if (members.size() <= 1) editMode = false;

                        int processedCount = 0;
                        String owner = group.getOwner();
                        for (String uid : members) {

                            ContactPersonInfo p = null;
                            try {
                                // Throwable is caught so that one failed lookup leaves that uid
                                // with a placeholder row instead of ending the whole load.
                                p = contactManager.getContactPerson(uid);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            if (p != null) {
                                // Mute and role flags are set on the contact object returned by
                                // the lookup. Role 5 marks the owner, 1 an admin and 0 an ordinary
                                // member.
                                if (GroupHelper.isGroupMuted(group, uid)) {
                                    p.setMute(1);
                                } else {
                                    p.setMute(0);
                                }
                                if (uid.equals(owner)) {
                                    p.setManager(5);
                                } else {
                                    if (GroupHelper.isGroupAdmin(group, uid)) {
                                        p.setManager(1);
                                    } else {
                                        p.setManager(0);
                                    }
                                }
                                contacts.add(p);
                                // Cached contacts are queued for a refresh only when the caller
                                // asks for server data.
                                if (fetchFromServer) {
                                    uidsNeedRefresh.add(uid);
                                }

                            } else {
                                // Unknown uids get a placeholder row and are always queued for
                                // sync.
                                ContactPersonInfo person = createContactPerson(uid);
                                contacts.add(person);
                                uidsNeedRefresh.add(uid);
                            }

                            processedCount++;
                            // Publishes a copy every five rows, e.g. after rows 5, 10 and 15 of
                            // 17, so the first page appears before the slower lookups finish.
                            if (processedCount % 5 == 0) {
                                publishProgress(new ArrayList<>(contacts));
                            }
                        }
                        return contacts;
                    }

                    @Override
                    public void onProgressUpdate(ArrayList<ContactPersonInfo>... values) {
                        if (ImageLoader2.isDestroyed(ConversationGroupDetailActivity.this)) return;
                        if (values == null) return;
                        ArrayList<ContactPersonInfo> partialContacts = values[0];
                        // A partial list is taken only if it is longer than the current one, so a
                        // reload does not shrink rows already on screen.
                        if (allMembers.size() < partialContacts.size()) {
                            allMembers.clear();
                            allMembers.addAll(partialContacts);
                            // Redraws only while the first page is still filling. For example,
                            // with visibleCount 5 the publish at 5 redraws but the one at 10 does
                            // not.
                            if (allMembers.size() <= visibleCount) {
                                updateMemberList();
                            }
                        }
                    }

                    @Override
                    public void onPostExecute(ArrayList<ContactPersonInfo> result) {
                        if (ImageLoader2.isDestroyed(ConversationGroupDetailActivity.this)) return;

                        // The final result replaces allMembers whole, so rows for uids that left
                        // the group disappear here.
                        allMembers.clear();
                        if (result != null) {
                            allMembers.addAll(result);
                        }
                        // On a plain reload, uids already handed to the sync are dropped; a
                        // server-driven load re-sends all of them.
                        if (!fetchFromServer) uidsNeedRefresh.removeAll(syncedUids);
                        // Recorded before the sync is started, so the reload its callback triggers
                        // finds them already synced.
                        syncedUids.addAll(uidsNeedRefresh);
                        if (!uidsNeedRefresh.isEmpty()) {
                            loadMemberInfos(uidsNeedRefresh);
                        }
                        updateMemberList();
                    }
                };
        // Skips the load after onDestroy has shut the executor down; submitting to a shut-down
        // executor would throw.
        if (!executor.isShutdown()) {
            task.executeOnExecutor(executor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A rename refreshes only the header, from the cached group.
        if (requestCode == REQUEST_GROUP_NAME) {
            if (data != null && groupHeader != null) {
                group = GroupHelper.getGroup(imGroupName);
                groupHeader.setGroupData(group);
                // Result code 1 tells the opener of this screen that the group changed.
                setResult(1, null);
            }
        } else if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == RESULT_OK) {
                // Members were added, or the search screen returned, so the owner flag, header,
                // footer and list are all rebuilt from the cached group.
                group = GroupHelper.getGroup(imGroupName);
                refreshHeaderAndFooter();
                setResult(1, null);
            }

        } else if (requestCode == REQUEST_SUB_ACTION) {
            if (resultCode == RESULT_OK) {
                setResult(1, null);
            }

        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            // Friend validation changes row state only, so the rows are redrawn without reloading.
            if (resultCode == RESULT_OK) {
                memberAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CHAT_REFRESH) {
            memberAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_MEMBER_INFO) {
            // Reloaded whatever the result code, since the profile screen may have changed the
            // contact.
            loadMemberList(false);
        } else if (requestCode == REQUEST_INVITE_MEMBER) {
            if (resultCode == RESULT_OK) {
                group = GroupHelper.getGroup(imGroupName);
                // After invitations the group is re-read and the owner flag recomputed before the
                // header, footer and list refresh.
                isOwner = group.getOwner().equals(AccountManager.getInstance().getAccount().getUid());
                groupHeader.setGroupData(group);
                groupFooter.setGroupData(group);
                loadMemberList(false);
                setResult(1);
            }

        }

    }

    @Override
    public void onBackPressed() {
        // While editing, back leaves edit mode and redraws the list instead of closing the screen.
        if (editMode) {
            editMode = false;
            loadMemberList(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the title bar's right button is registered here; it opens the member picker.
        if (view == rightButton) {
            openSelectMembers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_conversation_detail);

        contactManager = AttentionManager.getInstance(this);
        initViews();
        chatListener = new ChatListener(this);
        flowers = new ArrayList<>();

        titleView.setText(getString(R.string.pcenter_wechat_GroupChatInfo));
        displayedMembers = new ArrayList<>();
        allMembers = new ArrayList<>();

        // The group id comes from the intent extra; when it is missing or no cached group matches,
        // the screen shows a failure toast and closes.
        imGroupName = getIntent().getStringExtra("imGroupName");
        if (!TextUtils.isEmpty(imGroupName)) {
            group = GroupHelper.getGroup(imGroupName);
        }

        if (group == null) {
            ToastUtils.show(this, "获取群聊详情失败!");
            finish();
            return;
        }
        courseInfo = getIntent().getParcelableExtra("courseInfo");
        // Owners and admins may open the mute settings and remove members. Only the owner may
        // promote admins, and only while neither isGroupSettingsLocked nor
        // GroupInfoManager.isGroupLocked reports a lock.
        GroupAuth authority = new GroupAuth();
        String currentUid = AccountManager.getInstance().getAccount().getUid();
        boolean isGroupLocked = GroupInfoManager.isGroupLocked(group);
        if (group.getOwner().equals(currentUid) || GroupHelper.isGroupAdmin(group, currentUid)) {
            authority.setShowSignbanSet(1);
            authority.setDelMem(1);
            if (group.getOwner().equals(currentUid) && !isGroupSettingsLocked() && !isGroupLocked) {
                authority.setAddManager(1);
            }

            // Swipe actions on rows are enabled only for the owner and admins; for others the list
            // keeps its default swipe mode.
            memberList.setSwipeMode(SwipeListView.SWIPE_MODE_ENABLED);
        }

        // The adapter receives displayedMembers itself, which updateMemberList refills in place.
        memberAdapter = new MemberAdapter(this, displayedMembers, authority, flowers);
        memberAdapter.setChatListener(chatListener);

        memberAdapter.setMemberActionListener(new MemberAdapter.MemberActionListener() {

            @Override
            public void onDeleteRequested(ContactPersonInfo person) {
                // Each row action first closes any swiped-open row, then ignores a null member.
                memberList.closeOpenedItems();
                if (person == null) {
                    return;
                }
                showDeleteDialog(person);
            }

            @Override
            public void onAddFriend(ContactPersonInfo person) {
                // Both friend actions open the validation screen; the boolean picks which mode it
                // starts in.
                validateFriend(person.getUid(), true);
            }

            @Override
            public void onSendFriendRequest(ContactPersonInfo person) {
                validateFriend(person.getUid(), false);
            }

            @Override
            public void onMuteMember(ContactPersonInfo person) {
                memberList.closeOpenedItems();
                if (person == null) {
                    return;
                }
                setMemberMute(person, true);
            }

            @Override
            public void onRemoveAdmin(ContactPersonInfo person) {
                memberList.closeOpenedItems();
                if (person == null) {
                    return;
                }
                setAdminRole(person, false);
            }

            @Override
            public void onUnmuteMember(ContactPersonInfo person) {
                memberList.closeOpenedItems();
                if (person == null) {
                    return;
                }
                setMemberMute(person, false);

            }

            @Override
            public void onRemoveMember(ContactPersonInfo person) {
                memberList.closeOpenedItems();
                if (person == null) {
                    return;
                }
                showAddAdminDialog(person);

            }
        });
        // Draws the cached group first, then starts the server refresh, which is queued behind it
        // on the same executor.
        refreshHeaderAndFooter();
        refreshGroupFromServer();
        memberList.setAdapter(memberAdapter);
        // The list's own load-more is off; paging is done by the footer button.
        memberList.setLoadMoreEnabled(false);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ContactPersonInfo person = (ContactPersonInfo) adapterView.getItemAtPosition(position);
                if (person == null) return;

                // Only rows of member type 0 open a profile; other types ignore taps.
                if (person.getMemberType() != 0) return;
                openMemberInfo(person.getUid());
            }
        });

        // Color value 0 is fully transparent, so the loading view does not hide the list behind
        // it.
        loadingView.setBackgroundColor(0);
        // Tapping the title bar scrolls the member list back to the top.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memberList.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the chat listener and cancels queued list loads. Running tasks still check
        // ImageLoader2.isDestroyed before touching views.
        chatListener.release();
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows when returning from another screen, since contact or friend state may have
        // changed there.
        if (memberAdapter != null)
            memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInviteClicked() {
        openSelectMembers();
    }

    @Override
    public void toggleEditMode() {
        // Only the owner can switch edit mode; each switch reloads the list.
        if (!isOwner) {
            return;
        }
        editMode = !editMode;
        loadMemberList(false);
    }

    @Override
    public void openSelectMembers() {
        if (group != null) {
            Intent intent = new Intent(this, MemberSelectActivity.class);
            Bundle bundle = new Bundle();

            // The picker is told whether this is a class chat by whether course info was passed
            // in.
            bundle.putBoolean("classChat", courseInfo != null);
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", true);
            //选人
            bundle.putInt(AppConstants.KEY_SELECT_MODE, AppConstants.MODE_MULTI_SELECT);
            bundle.putInt("newTeamDept", 2);
            bundle.putString("from", "addGroupMember");
            bundle.putBoolean("onlyChoicePerson", true); //只能选人
            bundle.putInt("chatSign", 2);
            bundle.putString("imGroupId", group.getGroupId());
            // Current members are handed to the contacts repository as the preselected items
            // before the picker opens.
            ContactsRepository.setSelectedItems(allMembers);
            intent.putExtras(bundle);
            startFragmentForResult(intent, REQUEST_ADD_MEMBER);
        }
    }

    @Override
    public void openSearchMember() {
        Intent infoIntent = new Intent(this, SearchImGroupMemberActivity.class);
        infoIntent.putExtra("imGroupId", imGroupName);
        // Uses the add-member request code, so returning with RESULT_OK reloads the group and the
        // list.
        startActivityForResult(infoIntent, REQUEST_ADD_MEMBER);
    }

    /**
     * Confirms before removing the member; only the positive button starts the removal.
     */
    private void showDeleteDialog(final ContactPersonInfo member) {
        final AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitle(R.string.something_delete_resource)
                .setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.comment_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        removeMemberFromGroup(member);
                    }
                });
        dialog.show();
    }

    private String buildPuidString(List<ContactPersonInfo> contacts) {
        if (contacts == null || contacts.isEmpty()) return "";

        List<String> puids = new ArrayList<>();
        synchronized (flowers) {
            ArrayList<ContactPersonInfo> snapshot = new ArrayList<>();
            snapshot.addAll(contacts);
            for (ContactPersonInfo contact : snapshot) {
                for (UserFlower flower : flowers) {
                    if (TextUtils.equals(flower.getPuid(), contact.getPuid())) {
                        break;
                    }
                }
                if (!puids.contains(contact.getPuid())) {
                    puids.add(contact.getPuid());
                }
            }
            return PuidJoiner.join(puids);
        }
    }

    /**
     * Confirms promoting the member to admin; the message includes the member's display name.
     */
    private void showAddAdminDialog(final ContactPersonInfo member) {
        final AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setMessage(getString(R.string.message_chat_group_add_admin, member.getShowName()))
                .setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        setAdminRole(member, true);
                    }
                });
        dialog.show();
    }

    /**
     * Unmutes a muted member first, then asks the server to remove the member by puid. On success
     * the group is re-cached, the row is dropped from allMembers and the list is reloaded.
     */
    private void removeMemberFromGroup(final ContactPersonInfo p) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            public Boolean doInBackground(String... uids) {
                try {
                    // Unmuting goes through the Hyphenate group manager and throws
                    // HyphenateException on failure, which returns false.
                    if (p.getMute() == 1) {
                        ArrayList<String> members = new ArrayList<String>();
                        members.add(uids[0]);
                        EMClient.getInstance().groupManager().unMuteGroupMembers(imGroupName, members);
                    }
                    boolean isClassChat = courseInfo != null;
                    List<String> needRemoveMember = new ArrayList<String>();
                    // A member with no cached contact or an empty puid cannot be removed, and the
                    // task reports failure.
                    ContactPersonInfo objPerson = contactManager.getContactPerson(uids[0]);
                    if (objPerson != null && !TextUtils.isEmpty(objPerson.getPuid())) {
                        needRemoveMember.add(objPerson.getPuid());
                        // The puid list is sent in List.toString form, e.g. "[p123]".
                        String json = HttpUtils.get(ApiUrls.buildGroupMemberUrl(isClassChat, imGroupName,
                                needRemoveMember.toString()));
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject jsStatus = new JSONObject(json);
                            int result = jsStatus.optInt("result", 0);
                            // Only result 1 counts as success; an empty body or any other result
                            // returns false and shows a failure toast.
                            if (result == 1) {
                                group = GroupHelper.getGroupFromCache(imGroupName);
                                GroupHelper.cacheGroup(group);
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }

                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return false;
                } catch (JSONException e) {
                }
                return false;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView.setBackgroundColor(0);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                loadingView.setVisibility(View.GONE);
                if (result.booleanValue()) {
                    // Removes the first row with the same uid and stops, so the loop does not keep
                    // iterating a list it has just changed.
                    for(ContactPersonInfo contactPersonInfo : allMembers) {
                        if (p.getUid().equals(contactPersonInfo.getUid())) {
                            allMembers.remove(contactPersonInfo);
                            break;
                        }
                    }
                    loadMemberList(false);
                    // setResult(1) tells the opener that membership changed.
                    setResult(1, null);
                } else {
                    ToastUtils.show(ConversationGroupDetailActivity.this, "操作失败！");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p.getUid());
    }

    private void validateFriend(String uid, boolean isFriend) {
        // The validation screen's mode flag is the inverse of isFriend.
        ValidateFriendActivity.startForResult(this, REQUEST_VALIDATE_FRIEND, uid, !isFriend);
    }

    /**
     * Promotes or demotes one member through the Hyphenate group manager and re-caches the group.
     * On success it reloads the list.
     */
    private void setAdminRole(final ContactPersonInfo p, final boolean isToAdmin) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            public Boolean doInBackground(String... uids) {
                try {
                    if (isToAdmin) {
                        EMClient.getInstance().groupManager().addGroupAdmin(imGroupName, uids[0]);
                        // A member promoted to admin is also unmuted if muted.
                        if (p.getMute() == 1) {
                            ArrayList<String> members = new ArrayList<String>();
                            members.add(uids[0]);
                            EMClient.getInstance().groupManager().unMuteGroupMembers(imGroupName, members);
                        }
                    } else {
                        EMClient.getInstance().groupManager().removeGroupAdmin(imGroupName, uids[0]);
                    }
                    // The group is re-read and re-cached after the change, so the next list load
                    // sees the new roles.
                    group = GroupHelper.getGroupFromCache(imGroupName);
                    GroupHelper.cacheGroup(group);
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView.setBackgroundColor(0);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                loadingView.setVisibility(View.GONE);
                if (result.booleanValue()) {
                    loadMemberList(false);
                    setResult(1, null);
                } else {
                    ToastUtils.show(ConversationGroupDetailActivity.this, "操作失败！");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p.getUid());
    }

    @Override
    public void onDismissGroup(final EMGroup group) {
        // Confirms before the owner dismisses the group through the app's API.
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitle(R.string.dismiss_chat_message)
                .setNegativeButton(getString(R.string.comment_cancle), null)
                .setPositiveButton(R.string.grouplist_Dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGroup(group);
                    }
                });
        dialog.show();
    }

    @Override
    public void onEditGroupName(final EMGroup group) {
        // Only the owner or an admin can open the rename screen; other taps are ignored.
        if (!isOwner && !GroupHelper.isGroupAdmin(group, AccountManager.getInstance().getAccount().getUid())) return;

        Intent intent = new Intent(this, GroupNameEditActivity.class);
        intent.putExtra("imGroupId", group.getGroupId());
        intent.putExtra("imGroupName", group.getGroupName());
        startActivityForResult(intent, REQUEST_GROUP_NAME);
    }

    @Override
    public void onValidateFriendRequest(String uid) {
        // Its result comes back as REQUEST_CHAT_REFRESH, which only redraws rows.
        ValidateFriendActivity.startForResult(this, REQUEST_CHAT_REFRESH, uid, false);
    }

    @Override
    public void onDismissOrQuit(final EMGroup group, final boolean isOwner) {
        // The owner is offered to dismiss the group, anyone else to quit; the positive button's
        // label follows the same choice.
        String msgQuit = getString(R.string.exit_chat_message);
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setMessage(isOwner ? getString(R.string.dismiss_chat_message) : msgQuit)
                .setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.setPositiveButton(
                getString(isOwner ? R.string.grouplist_Dismiss : R.string.grouplist_Quit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissOrQuitGroup(group, isOwner);
                    }
                }
        );
        dialog.show();

        // The open dialog is registered with DialogHelper.
        DialogHelper.getInstance().register(dialog);
    }

    @Override
    public void onRemoveMember(final String uid, int typeAction, int tag) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            public Boolean doInBackground(String... uids) {
                try {
                    EMClient.getInstance().groupManager().removeUserFromGroup(imGroupName, uids[0]);
                    group = GroupHelper.getGroupFromCache(imGroupName);
                    GroupHelper.cacheGroup(group);
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                loadingView.setVisibility(View.GONE);
                if (result.booleanValue()) {
                    loadMemberList(false);
                } else {
                    ToastUtils.show(ConversationGroupDetailActivity.this, "操作失败！");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uid);
    }

    /**
     * Asks the app's API to delete the group. On result 1 it removes the group's folder entry,
     * conversation and cache entry, posts a GroupEvent and closes with RESULT_GROUP_LEFT.
     */
    private void deleteGroup(final EMGroup group) {
        final String groupId = group.getGroupId();
        ApiClient.forBaseUrl("https://learn.example/")
                .create(GroupApi.class).deleteGroup(groupId)
                .observeForever(new Observer<ApiResponse<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<TData<String>> tDataApiResponse) {
                        if (isFinishing()) return;
                        if (tDataApiResponse.isSuccess()) {
                            TData<String> data = tDataApiResponse.data;
                            boolean processed = false;
                            String tips = null;
                            if (data != null) {
                                // Any other result shows the server's error message, or a default
                                // text when that message is empty.
                                if (data.getResult() == 1) {
                                    ConversationFolderManager.getInstance(AppContexts.get())
                                            .removeFromFolder(groupId, null);
                                    EMClient.getInstance().chatManager().deleteConversation(groupId, true);
                                    EventBus.getDefault().post(new GroupEvent(1, groupId));
                                    ConversationCache.getInstance(AppContexts.get()).remove(groupId, null);
                                    // Finishing is skipped if the activity has already been
                                    // destroyed, but the cleanup above still runs.
                                    if (!ImageLoader2.isDestroyed(ConversationGroupDetailActivity.this)) {
                                        setResult(RESULT_GROUP_LEFT);
                                        finish();
                                    }
                                    processed = true;
                                } else {
                                    if (!TextUtils.isEmpty(data.getErrorMsg())) {
                                        tips = data.getErrorMsg();
                                    }
                                }
                            }

                            // A successful response that was not handled ends in a toast on the
                            // application context.
                            if (!processed) {
                                if (TextUtils.isEmpty(tips)) {
                                    tips = "操作失败";
                                }
                                ToastUtils.show(AppContexts.get(), tips);
                            }
                        }
                    }
                });
    }

    /**
     * Mutes or unmutes one member through the Hyphenate group manager. On success it re-caches the
     * group and reloads the list so the row's mute flag updates.
     */
    private void setMemberMute(final ContactPersonInfo p, final boolean isToMute) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            public Boolean doInBackground(String... uids) {
                try {
                    ArrayList<String> members = new ArrayList<String>();
                    members.add(uids[0]);
                    if (isToMute) {
                        // Muting passes a fixed duration constant to the group manager.
                        EMClient.getInstance().groupManager().muteGroupMembers(imGroupName, members, 31104000000L);
                    } else {
                        EMClient.getInstance().groupManager().unMuteGroupMembers(imGroupName, members);
                    }
                    group = GroupHelper.getGroupFromCache(imGroupName);
                    GroupHelper.cacheGroup(group);
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView.setBackgroundColor(0);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                loadingView.setVisibility(View.GONE);
                if (result.booleanValue()) {
                    loadMemberList(false);
                    setResult(1, null);
                } else {
                    ToastUtils.show(ConversationGroupDetailActivity.this, "操作失败！");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p.getUid());
    }

    /**
     * The owner destroys the group through the Hyphenate group manager. Other members send their
     * own puid to the member-removal endpoint, which removeMemberFromGroup also calls.
     */
    private void dismissOrQuitGroup(final EMGroup group, final boolean isOwner) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            public Boolean doInBackground(String... uids) {
                try {
                    if (isOwner) {
                        EMClient.getInstance().groupManager().destroyGroup(group.getGroupId());
                    } else {
                        boolean isClassChat = courseInfo != null;
                        List<String> needRemoveMember = new ArrayList<String>();
                        // The current account's puid is sent in List.toString form, and only
                        // result 1 counts as having left.
                        String selfPuid = AccountManager.getInstance().getAccount().getPuid();
                        needRemoveMember.add(selfPuid);

                        String json = HttpUtils.get(ApiUrls.buildGroupMemberUrl(isClassChat, group.getGroupId(),
                                needRemoveMember.toString()));
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject jsStatus = new JSONObject(json);
                            int result = jsStatus.optInt("result", 0);
                            if (result != 1) return false;

                        } else {
                            return false;
                        }

                    }
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return false;
                } catch (JSONException e) {
                }
                return false;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                loadingView.setVisibility(View.GONE);
                if (result.booleanValue()) {
                    // On success the group's folder entry and cache entry are cleared and a
                    // GroupEvent is posted. The screen then closes with RESULT_GROUP_LEFT.
                    ConversationFolderManager.getInstance(ConversationGroupDetailActivity.this)
                            .removeFromFolder(group.getGroupId(), null);
                    EventBus.getDefault().post(new GroupEvent(1, group.getGroupId()));
                    setResult(RESULT_GROUP_LEFT);
                    ConversationCache.getInstance(ConversationGroupDetailActivity.this)
                            .remove(group.getGroupId(), null);
                    finish();
                } else {
                    ToastUtils.show(ConversationGroupDetailActivity.this, "操作失败！");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
