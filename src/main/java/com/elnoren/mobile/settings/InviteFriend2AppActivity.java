/*
 * Shows the user's invite code and the people they invited, with a button to share the code. The
 * code comes from the launch bundle "args"; when that code is empty, the profile loader fetches it
 * and its callback fills the header. Invited users are requested through a loader with a URL built
 * from the account's puid and the arguments 1 and 1000. The result is parsed into InvitePersonInfo
 * items, appended to the list behind the adapter, and counted in the header. For each person, the
 * adapter asks a callback for flower data, matched by uid against userFlowers.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import lib.app.core.ui.BaseFragmentActivity;
import app.net.ApiUrls;
import lib.app.net.invite.InvitePersonAdapter;
import lib.app.net.mine.center.InviteShareHelper;
import lib.app.net.mine.center.UserProfileLoader;
import app.resource.flower.FlowerLoader;
import app.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import app.common.util.StringUtils2;

public class InviteFriend2AppActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Fixed loader id; loadInvitePersons and onLoadFinished both destroy it, so each request
     * builds a new loader.
     */
    public static final int LOADER_ID = 0xff20;

    public TextView titleView;
    public Button leftButton;
    public Button inviteButton;
    public View headerView;
    public ListView listView;
    public TextView inviteCodeView;
    public TextView inviteNumView;
    public InviteShareHelper shareHelper;

    public Activity activity;
    public String inviteCode;

    public LoaderManager loaderManager;
    /**
     * Backs the adapter; results are appended to it and never cleared here.
     */
    public ArrayList<InvitePersonInfo> invitePersons = new ArrayList<>();
    public InvitePersonAdapter adapter;
    public ArrayList<UserFlower> userFlowers = new ArrayList<>();
    public FlowerLoader dataManager;
    public UserProfileLoader inviteHelper;

    /**
     * Used only when the launch code is empty; on an error nothing happens and the header stays
     * blank.
     */
    public UserProfileLoader.Callback profileCallback = new UserProfileLoader.Callback() {
        @Override
        public void onSuccess(UserProfile userProfile) {
            if (userProfile != null) {
                InviteFriend2AppActivity.this.inviteCode = userProfile.getInviteCode();
                updateInviteCodeView();
            }
        }

        @Override
        public void onError(String result) {

        }
    };

    /**
     * Example: "AB123" splits as ["AB", "123"...], giving "AB#123". When the code starts with a
     * non-letter, split[0] is "" and the result is "#" plus the whole code. An empty or missing
     * code is left as it is and nothing is shown.
     */
    private void updateInviteCodeView() {
        if (StringUtils2.isEmpty(inviteCode)) {
            return;
        }
        String[] split = Pattern.compile("[^a-zA-Z]")//正则,匹配非字母出现的位置
                .split(inviteCode);
        String letterPrefix = split[0];
        String displayCode = inviteCode;
        if (letterPrefix != null)//首先，做了处理,截字母前缀后给字母前缀加上了一个#醒目衣服
            displayCode = letterPrefix + "#" + inviteCode.substring(letterPrefix.length());
        if (!StringUtils2.isEmpty(displayCode)) {
            inviteCodeView.setText(displayCode);
        }
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.invite_friend_head, null);
        inviteCodeView = (TextView) headerView.findViewById(R.id.tvInviteCode);
        inviteButton = (Button) headerView.findViewById(R.id.btninviteFriend);
        inviteNumView = (TextView) headerView.findViewById(R.id.tvInvitNum);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        listView = (ListView) findViewById(R.id.lvInviteUser);

        titleView.setText(R.string.invite_title);

        initHeaderView();


        listView.addHeaderView(headerView);//添加头部视图
        adapter = new InvitePersonAdapter(activity, invitePersons);
        adapter.setFlowerCallback(new InvitePersonAdapter.FlowerCallback() {
            @Override
            public UserFlowerData getFlowerData(InvitePersonInfo info) {
                // With no flower data, the adapter gets null for every person.
                if (userFlowers == null || userFlowers.isEmpty()) return null;
                for (UserFlower item : userFlowers) {
                    // The first uid match wins, so later duplicates in the list are never
                    // consulted.
                    if (StringUtils2.isEqual(item.getUid(), info.getUid()))
                        return item.getCount();
                }
                return null;
            }
        });
        listView.setAdapter(adapter);

        leftButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
    }

    private void loadInvitePersons() {
        // Dropping the earlier loader first makes initLoader build a new one with this bundle
        // instead of handing back old results.
        loaderManager.destroyLoader(LOADER_ID);

        String uid = AccountManager.getInstance().getAccount().getPuid();
        String url = ApiUrls.getInvitedUsersUrl(uid, 1, 1000);
        Bundle bundle = new Bundle();
        // The bundle reaches DataLoader as its args in onCreateLoader.
        bundle.putString("apiUrl", url);
        loaderManager.initLoader(LOADER_ID, bundle, new InvitePersonsLoaderCallbacks());
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            finish();
        } else if (v == inviteButton) {
            // Sharing needs a code; if the profile load has not filled it yet, the user sees a
            // toast instead.
            if (StringUtils2.isEmpty(inviteCode)) {
                ToastUtils.show(activity, "邀请码为空，不能分享噢");
                return;
            }
            shareHelper.share(inviteCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_invite_friend);
        activity = this;
        // The code is read from the nested "args" bundle and defaults to an empty string.
        inviteCode = getIntent().getBundleExtra("args").getString("myInviteCode", "");
        loaderManager = getSupportLoaderManager();
        shareHelper = new InviteShareHelper(this);
        dataManager = FlowerLoader.getInstance();
        inviteHelper = new UserProfileLoader();


        // Views must exist before updateInviteCodeView writes to the header.
        initViews();
        if (StringUtils2.isEmpty(inviteCode)){
            inviteHelper.load(activity, profileCallback);
        }else {
            updateInviteCodeView();
        }
        loadInvitePersons();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class InvitePersonsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader dataLoader = new DataLoader(activity, args);
            dataLoader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result result) {
                    // Turns the raw result into a list of InvitePersonInfo, which onLoadFinished
                    // casts back out of ListData.
                    DataParser.parseList(context, result, InvitePersonInfo.class);
                }
            });
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroyed once the result is delivered, so a later loadInvitePersons starts fresh.
            loaderManager.destroyLoader(LOADER_ID);
            // Status 1 means success. Example: 3 people with an all-count of 3 are appended and
            // "3人" is shown, while an empty list leaves the count at 0.
            if (result.getStatus() == 1) {
                ListData listData = (ListData) result.getData();
                List<InvitePersonInfo> data = (List<InvitePersonInfo>) listData.getList();
                int allCount = 0;
                if (data != null && !data.isEmpty()) {
                    invitePersons.addAll(data);
                    adapter.notifyDataSetChanged();
                    // The count comes from the server's total rather than from the size of the
                    // returned list.
                    allCount = listData.getAllCount();
                    refreshPersons(data);
                }
                inviteNumView.setText(allCount + "人");
            } else {
                // On failure, a toast appears only if the server sent a non-empty message.
                String message = result.getMessage();
                if (!StringUtils2.isEmpty(message)) {
                    ToastUtils.show(activity, message);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Example: puids a, b and c give "a,b,c", while a null or empty list gives an empty string.
     */
    private String joinPuids(List<InvitePersonInfo> persons) {
        String puids = "";
        if (persons != null && !persons.isEmpty()) {
            int size = persons.size();
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    puids += persons.get(i).getPuid();
                } else {
                    puids += persons.get(i).getPuid() + ",";
                }
            }
        }
        return puids;
    }

    private void refreshPersons(List<InvitePersonInfo> persons) {
        if (!AccountManager.getInstance().isGuest()) {
        }
    }
}
