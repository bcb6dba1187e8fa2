/*
 * Loads the notice from NoticeDao by the intent's id and shows its stored title and content at
 * once. It then asks NoticeViewModel for the server's reply and like counts, the first page of
 * readers and pages of replies; each answer updates its list or adapter when it arrives. Local
 * changes go through keep, which stores the notice and queues an operation record, while likes are
 * queued separately with PraiseOperDao. The reply adapter shares the replies list and replyOrder
 * with this screen and calls back through BodyListener.
 */
package com.elnoren.mobile.notify.ui;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticePraiseOperInfo;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.ViewNoticeBody;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.ui.base.BaseActivity;
import app.notice.db.FolderDao;
import app.notice.db.NoticeDao;
import app.notice.db.NoticeOperDao;
import app.notice.db.PraiseOperDao;
import notice.draft.NoticeSyncManager;

/**
 * Reads the received notice whose id the intent carries under "noticeId": its title and content,
 * its replies and likes as the server has them, and its readers. Reading it, pinning it, filing it
 * into a folder and liking it are kept here and sent at the next sync; the likes open the list of
 * who liked it, the readers' button their search.
 */
public class NoticeBodyActivity extends BaseActivity implements ViewNoticeBody.BodyListener {

    private NoticeInfo notice;
    private NoticeViewModel viewModel;
    private final List<TopicReply> replies = new ArrayList<>();
    private final TopicReplyOrder replyOrder = new TopicReplyOrder();
    private ShowNoticeAdapter replyAdapter;
    /**
     * The reply page to load next. It is reset to 1 after an order change and grows by one with
     * each load-all.
     */
    private int replyPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_body);
        // The id arrives as an int, 0 when missing, and is turned into a string for the lookup.
        notice = NoticeDao.getInstance(this).getById(String.valueOf(getIntent().getIntExtra("noticeId", 0)));
        // With no stored notice, the method returns before any view is filled or any listener set,
        // leaving the layout empty.
        if (notice == null) {
            return;
        }
        ((TextView) findViewById(R.id.tv_notice_title)).setText(notice.getTitle());
        ((TextView) findViewById(R.id.tv_notice_content)).setText(notice.getContent());
        // Only an unread notice is marked and queued, so opening an already read notice sends
        // nothing.
        if (notice.getIsread() == 0) {
            notice.setIsread(1);
            keep();
        }
        findViewById(R.id.btn_notice_top).setOnClickListener(v -> {
            // Toggles the pin: 1 becomes 0, and any other value becomes 1.
            notice.setTop(notice.getTop() == 1 ? 0 : 1);
            keep();
        });
        findViewById(R.id.btn_notice_file).setOnClickListener(v -> chooseFolder());
        findViewById(R.id.btn_notice_praise).setOnClickListener(v -> praise());
        findViewById(R.id.btn_notice_readers).setOnClickListener(v -> startActivity(new Intent(this,
                NoticeOtherReadersSearchActivity.class).putExtra("noticeId", notice.getId() + "")));

        replyAdapter = new ShowNoticeAdapter(this, replies, new OperationAuth());
        replyAdapter.setReplyOrder(replyOrder);
        replyAdapter.setNoticeBodyListener(this);
        replyAdapter.setNoticeInfo(notice);
        ((ListView) findViewById(R.id.lv_notice_reply)).setAdapter(replyAdapter);
        List<ContactPersonInfo> readers = new ArrayList<>();
        NoticeOtherReadersAdapter readerAdapter = new NoticeOtherReadersAdapter(this, readers);
        ((ListView) findViewById(R.id.lv_notice_readers)).setAdapter(readerAdapter);

        Account account = AccountManager.getInstance().getAccount();
        viewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
        HashMap<String, String> query = new HashMap<>();
        query.put("puid", account.getPuid());
        query.put("noticeId", notice.getId() + "");
        // Only reply and praise_count are taken from the server's copy; the title and content stay
        // as stored.
        viewModel.getNoticeByMap(query).observe(this, response -> {
            if (response.isSuccess() && response.data != null && response.data.getData() != null) {
                notice.setReply(response.data.getData().getReply());
                notice.setPraise_count(response.data.getData().getPraise_count());
                replyAdapter.setNoticeInfo(notice);
            }
        });
        // Asks for page 1 with 20 readers; no later page is loaded here.
        viewModel.getReaderList(account.getUid(), account.getFid(), account.getPuid(), notice.getId() + "", "1", "20").observe(this, response -> {
            if (response.isSuccess() && response.data != null && response.data.getData() != null
                    && response.data.getData().getList() != null) {
                readers.addAll(response.data.getData().getList());
                readerAdapter.notifyDataSetChanged();
            }
        });
        loadReplies();
    }

    /** Loads the page replyPage of the replies in the chosen order; the first page replaces the list. */
    private void loadReplies() {
        Account account = AccountManager.getInstance().getAccount();
        // Copies the page so each answer knows which page it asked for, even if replyPage moves on
        // before the answer arrives.
        int page = replyPage;
        viewModel.getTopicReplies("notice", notice.getId() + "", replyOrder.getOrders() + "", "20", account.getFid(),
                account.getUid(), page + "").observe(this, response -> {
            if (response.isSuccess() && response.data != null && response.data.getData() != null
                    && response.data.getData().getList() != null) {
                // Page 1 replaces the list, so an order change (page 1) starts over, while
                // load-all (pages 2, 3 and on) appends.
                if (page == 1) {
                    replies.clear();
                }
                replies.addAll(response.data.getData().getList());
                replyAdapter.notifyDataSetChanged();
            }
        });
    }

    /** Stores the notice's new state and queues it to be sent at the next sync. */
    private void keep() {
        // Stores the notice before queuing the operation, so the stored copy shows the change
        // before any sync.
        NoticeDao.getInstance(this).update2(notice);
        NoticeOperDao.getInstance(this).save(NoticeSyncManager.getInstance(this).toNoticeOperInfo(notice, 1));
    }

    /** Files the notice into one of the folders. */
    private void chooseFolder() {
        List<Folders> folders = FolderDao.getInstance(this).listAll();
        // names[i] matches folders.get(i), which lets the dialog's index pick the folder. With no
        // folders, the dialog has no items.
        String[] names = new String[folders.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = folders.get(i).getFolderName();
        }
        new AlertDialog.Builder(this).setItems(names, (dialog, which) -> {
            notice.setFolderId(folders.get(which).getId());
            keep();
        }).show();
    }

    /** Likes the notice: counted at once and sent at the next sync. */
    private void praise() {
        NoticePraiseOperInfo praise = new NoticePraiseOperInfo();
        praise.setNoticeId(notice.getId());
        praise.setIsPraise("1");
        praise.setInsert_time(System.currentTimeMillis());
        PraiseOperDao.getInstance(this).save(praise);
        // The count grows by one locally and the button is disabled, so a notice can be liked once
        // per opening of this screen, and nothing here undoes the like.
        notice.setPraise_count(notice.getPraise_count() + 1);
        replyAdapter.setNoticeInfo(notice);
        findViewById(R.id.btn_notice_praise).setEnabled(false);
    }

    @Override
    public void onReplyOrderChanged(int order) {
        replyOrder.setOrders(order);
        replyPage = 1;
        loadReplies();
    }

    @Override
    public void onLoadAll() {
        // Moves to the next page and loads it; earlier pages stay in the list.
        replyPage++;
        loadReplies();
    }

    @Override
    public void onPraiseUsersClick() {
        startActivity(new Intent(this, NoticePraiseUserActivity.class).putExtra("noticeId", notice.getId())
                .putExtra("praiseCount", notice.getPraise_count()));
    }
}
