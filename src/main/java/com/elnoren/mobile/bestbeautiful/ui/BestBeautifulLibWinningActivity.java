/*
 * Loads award information from the server on a background thread and shows the result on this
 * screen. onCreate builds ResultHandler, binds the views, then starts the request. The thread
 * fills a StringBuffer through BestLibsApi.requestContent and posts a message to the handler,
 * which runs on the main thread and changes the views. A return code of 0 hides the wait layout
 * and shows the await image. Any other code hides the wait layout and shows the buffer, parsed as
 * HTML, in the content text.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.core.ui.base.BaseActivity;
import app.net.ApiUrls;
import app.common.net.api.BestLibsApi;

/**
 * 中文提要：最美图书馆获奖信息
 */
public class BestBeautifulLibWinningActivity extends BaseActivity implements View.OnClickListener {
	
	// 显示等待图片的消息
	public final int msgSuccess = 0;
	// 显示获奖内容的消息
	public final int msgFailure = 1;

	// 请求服务器消息队列,在这里处理请求结果
	public ResultHandler resultHandler;
	
	// 正在进行提示
	public ImageView awaitImage;
	// 获奖信息布局
	public LinearLayout winInfoLayout;
	// 结束按钮
	public ImageView doneButton;
	// 正在进行布局
	public LinearLayout waitLayout;
	// 获奖信息内容
	public TextView contentText;
	
	// handler类定义
	public class ResultHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			
			// msgSuccess and msgFailure can be case labels only because they are final ints with
			// constant initializers; if they were made non-final or computed, this switch would
			// not compile.
			switch(msg.what) {
			case msgSuccess:
				// 显示等待图片
				waitLayout.setVisibility(View.GONE);
				awaitImage.setVisibility(View.VISIBLE);
				break;
			case msgFailure:
				// 显示获奖内容
				waitLayout.setVisibility(View.GONE);
				contentText.setText((CharSequence)msg.obj);
				winInfoLayout.setVisibility(View.VISIBLE);
				break;
			}
			
		}
		
	}
	
	/**
	 * 加载获奖信息
	 */
	private void loadWinningInfo() {
		
		Thread detailThread = new Thread() {
			
			@Override
			public void run() {
				
				StringBuffer buf = new StringBuffer();
				int code = BestLibsApi.requestContent(ApiUrls.rewardsUrl, buf);
				if (code == 0) {
					resultHandler.obtainMessage(msgSuccess).sendToTarget();
				} else {
					// The HTML is parsed here on the worker thread, so the message carries a ready
					// CharSequence that the handler sets directly on the text view.
					resultHandler.obtainMessage(msgFailure, Html.fromHtml(buf.toString())).sendToTarget();
				}
				
			}
			
		};
		
		detailThread.start();
		
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		
		awaitImage = (ImageView)findViewById(R.id.ivAwait);
		winInfoLayout = (LinearLayout)findViewById(R.id.llWinInfo);
		doneButton = (ImageView)findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);
		
		waitLayout = (LinearLayout)findViewById(R.id.pbWait);
		contentText = (TextView)findViewById(R.id.tvContent);
		
		TextView titleText = (TextView)findViewById(R.id.tvTitle);
		titleText.setText("获奖信息");
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super so that the hold and slide-out pair replaces the default closing
		// transition.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}

	@Override
	public void onClick(View v) {
		// 结束按钮
		if (v.getId() == R.id.btnDone) {
			// Routed through onBackPressed so the done button closes the screen with the same
			// animation as the back key.
			onBackPressed();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.best_libs_winning);
		
		// The handler must exist before loadWinningInfo starts the thread that posts to it;
		// because it is created here on the main thread, its messages are handled on that thread.
		resultHandler = new ResultHandler();
		
		initViews();
		loadWinningInfo();
		
	}

}
