/*
 * Shows the paged list of users who praised a notice, whose id and praise count arrive as intent
 * extras. onCreate builds the views and starts the first request, and requestPraiseUsers launches
 * a PraiseUserLoader. The non-null loader field acts as the in-flight guard until onPostExecute
 * clears it. The loader fetches and parses one page on a background thread, storing the server's
 * lastValue cursor on the activity. onPostExecute then appends the rows, or replaces them after a
 * pull-to-refresh, and decides whether more pages remain. EventBus registration spans onStart to
 * onStop, so friend changes redraw the list while the screen is visible.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;

import app.main.contacts.core.ContactHelper;
import app.main.contacts.core.event.FriendInfoEvent;
import app.main.contacts.core.event.FriendListEvent;
import app.core.contacts.sync.manager.ChatListener;
import app.main.contacts.core.adapter.ContactPersonAdapter;
import app.net.ApiUrls;
import app.note.detail.FriendListAdapter;
import app.core.ui.base.BaseActivity;
import app.common.util.ImageLoader2;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import app.common.util.HttpUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import common.util.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoticePraiseUserActivity extends BaseActivity implements ContactPersonAdapter.OnContactActionListener {

	/**
	 * Request code passed to ValidateFriendActivity from onFriendAction. onActivityResult redraws
	 * the list only when this code comes back with RESULT_OK.
	 */
	public static final int REQUEST_VALIDATE_FRIEND = 65303;

	public static final int PAGE_SIZE = 20;
	// 界面
	public Button leftButton;
	public TextView titleView;
	public Button rightButton;
	public PullToRefreshAndLoadListView listView;
	public View loadingView;
	public View reloadView;
	public TextView noDataView;

	// 常用变量
	public Context context;
	public int noticeId;
	public int praiseCount;
	/**
	 * Paging cursor from the last successful response. While it is empty, requestPraiseUsers shows
	 * the full-screen loading view instead of relying on the list's own indicators.
	 */
	public String lastValue = "";
	public int pageIndex = 0;
	public int lastPage;
	public int ContactsAllCount;
	/**
	 * Set by pull-to-refresh, so the next request ignores lastValue and onPostExecute clears the
	 * old rows. It is reset after every completed load.
	 */
	public boolean isRefresh;
	/**
	 * Backing list handed to the adapter by reference, so rows are changed here in place and then
	 * announced with notifyDataSetChanged.
	 */
	public ArrayList<NotePraiseUser> noteAuthors;
	public FriendListAdapter adapter;

	public LoaderManager loaderManager;
	public ChatListener friendHelper;
	public ContactHelper contactHelper;
	/**
	 * Non-null while a request is in flight: set in requestPraiseUsers and cleared in
	 * onPostExecute.
	 */
	public PraiseUserLoader loader;
	public Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_praise_user);
		context = this;
		contactHelper = new ContactHelper(this);
		friendHelper = new ChatListener(this);
		loaderManager = getSupportLoaderManager();
		Intent intent = getIntent();
		// Both extras fall back to -1 when missing.
		noticeId = intent.getIntExtra("noticeId", -1);
		praiseCount = intent.getIntExtra("praiseCount", -1);
		initViews();
		requestPraiseUsers();
		onDataLoaded();
	}

	public void onDataLoaded() {

	}

	@Override
	public void onDestroy() {
		// Releases the chat listener created in onCreate and handed to the adapter.
		friendHelper.release();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe
	public void updateFriendInfo(FriendInfoEvent event) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void updateFriendList(FriendListEvent event) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private List<ContactPersonInfo> filterNoFlowerContacts() {
		List<ContactPersonInfo> tmp = new ArrayList<>();
		List<ContactPersonInfo> contactPersonInfoList = new ArrayList<>(adapter.getContacts());
		for (ContactPersonInfo contactPersonInfo : contactPersonInfoList) {
			if (contactPersonInfo.getUserFlowerData() == null) {
				tmp.add(contactPersonInfo);
			}
		}
		return tmp;
	}

	private void initViews(){
		leftButton = (Button)findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				onBackPressed();
			}
		});
		titleView = (TextView)findViewById(R.id.tvTitle);
		// The singular string is chosen only for exactly one praise; 0, -1 or anything above 1
		// gets the plural.
		if (praiseCount==1) {
			titleView.setText(praiseCount+getString(R.string.notice_liked_list1));
		}else {
			titleView.setText(praiseCount+getString(R.string.notice_liked_list));
		}

		rightButton = (Button)findViewById(R.id.btnRight);
		listView = (PullToRefreshAndLoadListView)findViewById(R.id.lvPraiseUser);
		// Image loading keeps running during touch scrolling and pauses only during a fling.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader2.getInstance(), false, true));
		noteAuthors = new ArrayList<>();
		adapter = new FriendListAdapter(this, noteAuthors);
		adapter.setOnContactActionListener(this);
		adapter.setChatListener(friendHelper);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// The list's own lookup is used here because the click position counts any header
				// views placed ahead of the data rows.
				NotePraiseUser noteAuthor = (NotePraiseUser)listView.getItemAtPosition(position);
				if (noteAuthor != null) {
					openUserProfile(noteAuthor.getUid(), noteAuthor.getPuid());
				}
			}
		});

		listView.enableLoadMore();
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A request already running cannot be replaced, so the refresh spinner is closed
				// without starting another.
				if (loader != null) {
					listView.onRefreshComplete();
					return;
				}
				isRefresh = true;
				requestPraiseUsers();
			}
		});
		listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
			@Override
			public void loadNextPage() {
				// Continues from the stored lastValue cursor, because isRefresh is false for a
				// load-more.
				requestPraiseUsers();
			}

		});

		loadingView = findViewById(R.id.viewLoading);
		reloadView = findViewById(R.id.viewReload);
		noDataView = (TextView)findViewById(R.id.tvNoData);
		reloadView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// Hidden before the retry. onPostExecute shows it again if the retry fails while
				// the list is still empty.
				reloadView.setVisibility(View.GONE);
				requestPraiseUsers();
			}
		});
	}

	private void requestPraiseUsers(){
		// Only one request runs at a time: while loader is set, calls from refresh, load-more or
		// reload do nothing.
		if(loader != null)
			return;

		if(TextUtils.isEmpty(lastValue)){
			loadingView.setVisibility(View.VISIBLE);
		}
		// A refresh sends an empty cursor to start from the top; otherwise lastValue picks up
		// after the last row received. For example, if the first page returns lastValue "x", a
		// load-more sends "x", but a pull-to-refresh sends "".
		String url = ApiUrls.getPraiseUsersUrl(this, noticeId + "", isRefresh ? "" : lastValue, PAGE_SIZE, pageIndex);
		loader = new PraiseUserLoader();
		loader.execute(url);
	}

	public class PraiseUserLoader extends AsyncLoader<String, Void, TDataList<NotePraiseUser>> {

		@Override
		public boolean onPreExecute(){
			if(NoticePraiseUserActivity.this.isFinishing()){
				LogUtils.d("isFinishing()");
				return false;
			}
			if(isRunning()){
				LogUtils.d("isRunning");
				return false;
			}
			if(!NetworkUtils2.isNetworkAvailable(context)){
				LogUtils.d("无网络");
				// When offline, onPostExecute(null) is called directly. The user then sees the
				// failure toast and the loader field is cleared, so a later request can start.
				onPostExecute(null);
				return false;
			}
			return true;
		}

		@Override
		public TDataList<NotePraiseUser> doInBackground(String... params){
			try{
				String json = HttpUtils.get(params[0]);
				TDataList<NotePraiseUser> result = new TDataList<>();
				// An empty body becomes result 0 with a message. onPostExecute treats this as a
				// server error, not as a null result.
				if(TextUtils.isEmpty(json)){
					result.setResult(0);
					result.setErrorMsg("数据加载失败了");
				}else{
					JSONObject jsonObject = new JSONObject(json);
					int resultjson = jsonObject.optInt("result");
					result.setResult(resultjson);
					if(resultjson == 1){
						TList<NotePraiseUser> settingInfoList = new TList<>();
						List<NotePraiseUser> itemChooseBeanList = new ArrayList<>();
						JSONObject dataJson = jsonObject.optJSONObject("data");
						// Written from the background thread straight into the activity field, so
						// the cursor moves forward as soon as a page is parsed, before
						// onPostExecute runs.
						lastValue = dataJson.optString("lastValue");
						settingInfoList.setAllCount(dataJson.optInt("allCount"));
						lastPage = dataJson.optInt("lastPage");

						// Unlike the opt calls above, getJSONArray throws when "list" is missing,
						// which ends in the catch block and a null result.
						JSONArray jsonArray = dataJson.getJSONArray("list");
						for(int index = 0; index < jsonArray.length(); index++){
							NotePraiseUser settingInfo = new NotePraiseUser();
							JSONObject settingInfo1 = jsonArray.getJSONObject(index);
							settingInfo.setCreaterPuid(settingInfo1.optInt("createrPuid"));
							settingInfo.setCreaterUserId(settingInfo1.optInt("createrUserId"));
							settingInfo.setCreateUserName(settingInfo1.optString("createUserName"));
							settingInfo.setId(settingInfo1.optInt("id"));
							settingInfo.setInsertTime(settingInfo1.optLong("insertTime"));
							settingInfo.setSchoolName(settingInfo1.optString("schoolName"));
							settingInfo.setUphoto(settingInfo1.optString("uphoto"));
							itemChooseBeanList.add(settingInfo);
						}
						settingInfoList.setList(itemChooseBeanList);
						result.setData(settingInfoList);
					}else{
						result.setErrorMsg(jsonObject.optString("errorMsg"));
					}
				}
				return result;
			}catch(Exception e){
				LogUtils.e(e.toString(), e);
			}
			return null;
		}

		@Override
		public void onPostExecute(TDataList<NotePraiseUser> result){
			// The refresh spinner is closed on every outcome of a refresh, including failure.
			if(isRefresh){
				listView.onRefreshComplete();
			}
			loadingView.setVisibility(View.GONE);
			if(result == null){
				ToastUtils.show(context, "数据加载失败了");
				// The reload view appears only when nothing is shown yet; with rows already on
				// screen, the toast alone reports the failure.
				if(noteAuthors == null || noteAuthors.isEmpty()){
					reloadView.setVisibility(View.VISIBLE);
				}
				isRefresh = false;
				loader = null;
				return;
			}
			loader = null;
			if(result.getResult() == 1){
				if(isRefresh){
					// A refresh replaces the rows; a load-more appends to them.
					noteAuthors.clear();
				}
				noteAuthors.addAll(result.getData().getList());
				ContactsAllCount = result.getData().getAllCount();
				onDataLoaded();
				adapter.notifyDataSetChanged();
				if(noteAuthors.isEmpty()){
					noDataView.setVisibility(View.VISIBLE);
					listView.setHasMoreData(false);
					listView.setFooterVisible(false);
				}else{
					// More pages remain only while fewer rows are held than allCount. For example,
					// 20 rows of an allCount of 35 keeps load-more on, while 40 of 35 turns it
					// off.
					if(noteAuthors.size()>=ContactsAllCount){
						listView.setHasMoreData(false);
					}else{
						listView.setHasMoreData(true);
					}
					// Posted to the main thread with a 10 ms delay, so it runs after this method
					// returns.
					handler.postDelayed(new Runnable(){
						@Override
						public void run(){
							listView.onLoadComplete(true, null);
						}
					}, 10);
				}
			}else{
				// On a server error, an empty list offers the reload view. Otherwise a toast shows
				// the server's errorMsg, or a fixed message if errorMsg is empty.
				if(noteAuthors == null || noteAuthors.isEmpty()){
					reloadView.setVisibility(View.VISIBLE);
				}else{
					if(!TextUtils.isEmpty(result.getErrorMsg())){
						ToastUtils.show(context, result.getErrorMsg());
					}else{
						ToastUtils.show(context, "获取信息失败");
					}
				}
			}
			isRefresh = false;
		}
	}

	private void openUserProfile(String uid, String puid) {
		Intent intent = new Intent(NoticePraiseUserActivity.this, LoginInfoActivity.class);
		intent.putExtra("uid", uid + "");
		intent.putExtra("puid", puid + "");
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VALIDATE_FRIEND && resultCode == RESULT_OK) {
			adapter.notifyDataSetChanged();
		}
	}

	private void bindUserFlowers(List<UserFlower> userFlowers) {
		List<NotePraiseUser> authors = new ArrayList<>(noteAuthors);
		for (UserFlower userFlower : userFlowers) {
			for (NotePraiseUser author : authors) {
				if (StringUtils2.isEqual(author.getUid(), userFlower.getUid())||StringUtils2.isEqual(author.getPuid(), userFlower.getPuid())) {
					if (StringUtils2.isEmpty(author.getPuid())) {
						author.setPuid(userFlower.getPuid());
					}
					author.setUserFlowerData(userFlower.getCount());
					break;
				}
			}
		}
	}

	@Override
	public void onFriendAction(ContactPersonInfo contactPersonInfo, boolean isChatting) {
		// The last argument is the negation of isChatting. The outcome returns through
		// onActivityResult under REQUEST_VALIDATE_FRIEND.
		ValidateFriendActivity.startForResult(this, REQUEST_VALIDATE_FRIEND, contactPersonInfo.getUid(), contactPersonInfo.getPuid(),
				!isChatting);
	}
}
