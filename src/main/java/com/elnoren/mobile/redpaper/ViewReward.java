/*
 * Shows a reward strip in one of three layouts, fetches reward records in the background, and
 * renders a summary line from them. initReward stores the target ids, category and RedPaperParam,
 * then inflates the layout. refresh only works after that, because the fetch reads those fields
 * and its result is written into the text view found during inflation. The fetch runs on a plain
 * thread guarded by the loading flag, and the Handler hands the parsed list back so that
 * bindRewardText touches views on the thread that built this view. The reward button calls the
 * registered OnRewardListener, and tapping the summary opens RedPaperListActivity.
 */
package com.elnoren.mobile.redpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;

import app.net.ApiUrls;
import app.common.util.ImageLoader2;
import app.common.util.HttpUtils;
import app.common.util.StringUtils2;

import java.util.List;

public class ViewReward extends RelativeLayout {
	//默认类型
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_RANDOM = 1;
	public static final int TYPE_FIXED = 2;
	
	/**
	 * Set by initReward. TYPE_RANDOM and TYPE_FIXED choose the red-paper layout and a counted
	 * summary; any other value gets the default layout and a list of names.
	 */
	private int rewardType;
	private String byUid;
	//被赞人
	private String byPuid;
	//类型
	private int category;
	
	private View rootView;
	private Button rewardButton;
	private TextView contentText;
	private RedPaperParam redPaperParam;
	
	/**
	 * Created without a Looper argument, so it posts to the thread that constructed this view;
	 * fetch results come back through it.
	 */
	private Handler handler = new Handler();
	/**
	 * True while a request is running, so a refresh made meanwhile returns without starting
	 * another one.
	 */
	private boolean loading = false;
	
	private OnRewardListener rewardListener;
	public void setOnRewardListener(OnRewardListener rewardListener) {
		this.rewardListener = rewardListener;
	}

	public ViewReward(Context context) {
		this(context, null);
	}

	public ViewReward(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewReward(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	private void inflateView(int type, Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		if (type == TYPE_RANDOM || type == TYPE_FIXED) {
			// With attachToRoot true, the inflater adds the layout to this view and returns this
			// view, so rootView is the ViewReward itself and show and hide toggle the whole strip.
			rootView = inflater.inflate(R.layout.view_reward_redpaper, this, true);
		} else {
			rootView = inflater.inflate(R.layout.view_reward, this, true);
		}
		rootView.setOnClickListener(null);
		rewardButton = (Button) rootView.findViewById(R.id.btn_reward);
		rewardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rewardListener != null) {
					rewardListener.onRewardClicked();
				}
			}
		});
		// For TYPE_RANDOM the button keeps the visibility set in its layout; for the other types
		// it is hidden when the signed-in account's puid matches byPuid.
		if (type != TYPE_RANDOM) {
			// 不能赞赏自己
			if (StringUtils2.isEqual(AccountManager.getInstance().getAccount().getPuid(), byPuid)) {
				rewardButton.setVisibility(GONE);
			} else {
				rewardButton.setVisibility(VISIBLE);
			}
		}
		contentText = (TextView) rootView.findViewById(R.id.tv_content);
		// Stays hidden until bindRewardText has data to show.
		contentText.setVisibility(GONE);
	}
	
	public void setRewardData(String byUid, String byPuid, int category, RedPaperParam redPaperParam) {
		initReward(TYPE_DEFAULT, byUid, byPuid, category, redPaperParam);
	}
	
	/**
	 * Must run before refresh, show or hide do anything: it sets the fields that the fetch and
	 * click handlers read, and it creates rootView and contentText.
	 */
	public void initReward(int rewardType, String byUid, String byPuid, int category, RedPaperParam redPaperParam) {
		this.rewardType = rewardType;
		this.byUid = byUid;
		this.byPuid = byPuid;
		this.category = category;
		this.redPaperParam = redPaperParam;
		inflateView(rewardType, getContext());
	}
	
	public void show() {
		if (rootView != null) {
			rootView.setVisibility(VISIBLE);
		}
	}
	
	public void hide() {
		if (rootView != null) {
			rootView.setVisibility(GONE);
		}
	}
	
	public void refresh() {
		// Skips the fetch when there is no RedPaperParam or its sid is empty, because the request
		// URL is built from the sid.
		if (redPaperParam != null && !StringUtils2.isEmpty(redPaperParam.getSid())) {
			fetchRewardList(getContext().getApplicationContext());
		}
	}
	
	/**
	 * totalNum is final so the click handlers can put it into the bundle as redPaperCount.
	 */
	private void bindRewardText(List<RedPaper> list, final int totalNum) {
		if (rewardType == TYPE_RANDOM) {
			String text = String.format(getContext().getString(R.string.how_user_reward), totalNum);
			contentText.setText(text);
			contentText.setVisibility(VISIBLE);
			contentText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (redPaperParam == null) {
						return;
					}
					Intent intent = new Intent(getContext(), RedPaperListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("byUid", byUid);
					bundle.putString("byPuid", byPuid);
					bundle.putInt("category", category);
					bundle.putString("sid", redPaperParam.getSid());
					bundle.putInt("redPaperCount", totalNum);
					intent.putExtras(bundle);
					getContext().startActivity(intent);
				}
			});
		} else if (rewardType == TYPE_FIXED) {
			String text = String.format(getContext().getString(R.string.how_user_reward), totalNum);
			contentText.setText(text);
			contentText.setVisibility(VISIBLE);
			contentText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (redPaperParam == null) {
						return;
					}
					Intent intent = new Intent(getContext(), RedPaperListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("byUid", byUid);
					bundle.putString("byPuid", byPuid);
					bundle.putInt("category", category);
					bundle.putString("sid", redPaperParam.getSid());
					bundle.putInt("redPaperCount", totalNum);
					intent.putExtras(bundle);
					getContext().startActivity(intent);
				}
			});
		} else {
			// Default type: with no records the summary is hidden instead of keeping earlier text.
			if (!list.isEmpty()) {
				String nameText = ""; 
				// Joins at most the first two names with commas, then always appends the last one.
				// For records a, b, c the loop runs for i = 0 and 1 and gives "a, b, c"; for a
				// single record the loop is skipped and only that name is shown.
				for (int i = 0; i < list.size() - 1 && i < 2; i++) {
					nameText += list.get(i).getName() + ", ";
				}
				nameText += list.get(list.size() - 1).getName();
				
				String userText = getContext().getString(R.string.user_reward);
				// A prefix word is inserted only when totalNum is above 3. With totalNum 7 the
				// text is a space, the prefix, 7 and the user_reward string.
				String countText = " " + (totalNum > 3 ? "等" : "") + totalNum + userText;
				
				SpannableString ss = new SpannableString(nameText + countText);
				// Names and count get separate colors; the second span starts where nameText ends
				// and covers exactly countText.
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, nameText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0099FF")), nameText.length(), nameText.length() + countText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				contentText.setText(ss);
				contentText.setVisibility(VISIBLE);
				contentText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (redPaperParam == null) {
							return;
						}
						Intent intent = new Intent(getContext(), RedPaperListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("byUid", byUid);
						bundle.putString("byPuid", byPuid);
						bundle.putInt("category", category);
						bundle.putString("sid", redPaperParam.getSid());
						bundle.putInt("redPaperCount", totalNum);
						intent.putExtras(bundle);
						getContext().startActivity(intent);
					}
				});
			} else {
				contentText.setVisibility(GONE);
			}
		}
	}
	
	private void fetchRewardList(Context context) {
		if (loading) {
			return;
		}
		loading = true;
	
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the signed-in account's uid, not byUid, and builds the request on the
				// worker thread from the fields stored by initReward.
				String url = ApiUrls.getRewardListUrl(AccountManager.getInstance().getAccount().getUid(), category, redPaperParam.getSid(), 1, 3);
				try {
					String result = HttpUtils.get(url);
					if (!StringUtils2.isEmpty(result)) {
						Result r = new Result();
						r.setRawData(result);
						DataParser.parseList(appContext, r, RedPaper.class);
						// Only a parsed status of 1 updates the view; any other status, an empty
						// body or an exception leaves the summary unchanged.
						if (r.getStatus() == 1) {
							final ListData listData = (ListData) r.getData();
							if (handler != null && getContext() != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Checked on the handler's thread because the host may
										// have been destroyed while the request was running.
										if (ImageLoader2.isDestroyed(getContext())) {
											return;
										}
										bindRewardText(listData.getList(), listData.getAllCount());
									}
								});
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 无论是网络连接发生异常还是返回的结果有异常均需要解除锁定
					// 否则再次刷新时会发现一直处于loading状态
					loading = false;
				}
			}
		}).start();
	}
	
	/**
	 * Implemented by the host to react to taps on the reward button.
	 */
	public interface OnRewardListener {
		void onRewardClicked();
	}

}
