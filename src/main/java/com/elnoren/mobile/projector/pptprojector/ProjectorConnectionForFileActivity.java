/*
 * Drives a page-by-page projection of a file on a PC, at the IP of the Device passed in the
 * intent. A ProjectorConnection sends the intent extras and learns the page count. When the PC
 * asks for files, it hands off to a FileSender, whose completion shows the first page. Swipes on
 * MyImageView and the stop action go through a separate CommandClient: each Cmd is stored as
 * pendingCmd and either sent on an open client or sent from onConnected after a connect. Every
 * result closes the client, page-turn results move currentPage, and leaving deletes the ppt_temp
 * folder.
 */
package com.elnoren.mobile.projector.pptprojector;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.projector.Device;
import com.elnoren.mobile.projector.pptprojector.bean.Cmd;
import com.elnoren.mobile.projector.pptprojector.ui.MyImageView;

import base.app.mobile.prefs.PreferenceUtils;
import base.app.mobile.projection.ppt.CommandClient;
import base.app.mobile.projection.ppt.FileSender;
import app.mobile.feature.projector.client.ProjectorConfig;
import base.app.mobile.projection.ppt.ProjectorConnection;
import app.main.config.AppPaths;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.common.util.ToastUtils;

import java.io.File;

public class ProjectorConnectionForFileActivity extends Activity implements View.OnClickListener {

	public MyImageView showImage ;
	public LinearLayout progressLayout ;
	public Bundle extras ;
	
	/**
	 * 1-based page counter; it is changed only by page-turn results handled in
	 * ClientListener.onResult.
	 */
	public int currentPage = 1 ;
	/**
	 * Set from onPageCount and 0 until the PC reports it.
	 */
	public int totalPages ;
	/**
	 * Command waiting to be sent; only the latest assignment is kept, and every result or failure
	 * clears it.
	 */
	public Cmd pendingCmd ;
	public TextView pageText ;
	public TextView stopView ;
	
	/**
	 * Shared by the ProjectorConnection and CommandClient callbacks; a successful connect or send
	 * resets it to 0.
	 */
	public int connectRetries = 0 ;
	public CommandClient client ;
	public ProjectorConnection connection ;
	public FileSender fileSender ;

	/**
	 * Swipe handler: next page queues command 19 and previous queues 20; results for those codes
	 * move the page.
	 */
	public MyImageView.OnMotionToNextPageListener motionListener = new MyImageView.OnMotionToNextPageListener() {
		@Override
		public void onNextPage() {
			Cmd cmd = new Cmd() ;
			cmd.setCmd(19);
			sendOrQueueCommand(cmd);
		}

		@Override
		public void onPreviousPage() {
			Cmd cmd = new Cmd() ;
			cmd.setCmd(20);
			sendOrQueueCommand(cmd);
		}
	} ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_projectorconnection_ppt);
		extras = getIntent().getExtras() ;
		
		// The extras must hold a Parcelable "device". Its IP goes into the static
		// ProjectorConfig.ip, which both connections read.
		Device device = extras.getParcelable("device") ;
		ProjectorConfig.ip = device.getIp() ;
        
		initViews() ;
		// A single command client is created here and reused; it connects on demand.
		client = new CommandClient(ProjectorConfig.ip, ProjectorConfig.PORT) ;
		client.setListener(new ClientListener()); 
		startConnection() ;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Queues the stop command and finishes; the cached page images are then deleted.
		stopProjection();
		deleteRecursively(new File(AppPaths.rootPath, "ppt_temp"));
	}
	
	
	/**
	 * Queues command 23 and calls finish without waiting for a reply; a 257 result for 23 would
	 * also call finish.
	 */
	private void stopProjection(){
		Cmd cmd = new Cmd() ;
		cmd.setCmd(23) ;
		sendOrQueueCommand(cmd);
		
		finish() ;
	}
	
	
	private void initViews(){
		showImage = (MyImageView) findViewById(R.id.image_projector_show);
		pageText = (TextView) findViewById(R.id.tv_projector_page) ;
		progressLayout = (LinearLayout) findViewById(R.id.projector_process) ;
		stopView = (TextView) findViewById(R.id.projector_stop) ;
		stopView.setOnClickListener(this);
	
		showImage.setOnMotionToNextPageListener(motionListener);
	}

	public void startConnection(){
		connection = new ProjectorConnection(ProjectorConfig.ip ,ProjectorConfig.PORT,this) ;
		connection.setCallback(new ProjectorConnection.Callback() {
			@Override
			public void onConnected() {
				// The first message after connecting carries the whole extras bundle with code 4
				// and -1.
				connection.send(4, -1, extras);
				connectRetries = 0 ;
			}
			
			@Override
			public void onConnectFailed() {
				// Only the first failure restarts the connection; the dialog is shown either way,
				// and its button sets result 100 before finishing.
				if(connectRetries == 0){
					connectRetries = 1 ;
					connection.start();
				}
				AlertDialogBuilder builder = new AlertDialogBuilder(ProjectorConnectionForFileActivity.this);
				builder.setMessage("亲，连接失败！！！");
				builder.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(100);
						finish() ;
					}
				}).show();
			}
			
			@Override
			public void onParseFailed() {
				AlertDialogBuilder builder = new AlertDialogBuilder(ProjectorConnectionForFileActivity.this);
				builder.setMessage("亲，解析失败！！！");
				builder.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish() ;
					}
				}).show();
			}
			
			@Override
			public void onSendStart() {
			}
			
			@Override
			public void onReconnect() {
				// Saves the current page as text in preferences under "projector"/"pageNum" before
				// restarting.
				PreferenceUtils.putString(ProjectorConnectionForFileActivity.this, "projector", "pageNum", currentPage+"") ;
				//启动客户端
				connection.start();
			}

			@Override
			public void onPageCount(int totalNum) {
				totalPages = totalNum ;
			}

			@Override
			public void onError() {
				// The toast is posted through a Handler bound to the looper of the calling thread.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(ProjectorConnectionForFileActivity.this, "连接失败了", 0).show();
						
					}
				});
			}

			@Override
			public void onFilesRequested() {
				//1.停止客户端
				connection.stop() ;
				//2.重新发送全部图片
				startFileSender() ;
			}
		});
		connection.start();
	}
	
	private void startFileSender(){
		// Receives the page count reported earlier through onPageCount.
		fileSender = new FileSender(this, totalPages) ;
		fileSender.setCallback(new FileSender.Callback() {
			@Override
			public void onProgress() {
			}
			
			@Override
			public void onComplete() {
				// The label shows currentPage, and the image for page 1 is loaded.
				updatePageText(currentPage) ;
				showPage(1);
				progressLayout.setVisibility(View.GONE) ;
			}
			
			@Override
			public void onFailed() {
				// Failures and timeouts both call resend; nothing here limits the number of
				// retries.
				fileSender.resend();
			}

			@Override
			public void onTimeout() {
				fileSender.resend();
			}
			
			@Override
			public void onStart() {
			}
		}) ;
		fileSender.start();
	}
	
	private void sendCommand(Cmd cmd){
		// Sends only on a connected client and otherwise drops the command; it is called only from
		// onConnected.
		if (client.isConnected()) {
			client.send(cmd);
		}
	}
	
	private void sendOrQueueCommand(Cmd cmd) {
		// The command is stored first so that onConnected can send it once connect() succeeds;
		// while a send is in progress, nothing is sent now.
		pendingCmd = cmd;
		
		if (client.isConnected()) {
			if (!client.isSending()) {
				client.send(pendingCmd);
			}
		} else {
			if (!client.isConnecting()) {
				client.connect();
			}
		}
	}
	
	public void showPage(int pageNum){
		// Images are read from ppt_temp/<n>.jpg under AppPaths.rootPath, and the label shows
		// pageNum+1. Once pageNum reaches totalPages, the label is clamped and a toast is shown.
		// Example: with totalPages 5, showPage(4) shows "5/5" and the toast, while showPage(3)
		// shows "4/5" and loads 3.jpg.
		if(pageNum >= totalPages){
			updatePageText(totalPages) ;
			Toast.makeText(ProjectorConnectionForFileActivity.this, " 已到达最后一页", 0).show();
			return ;
		}else{
			updatePageText(pageNum + 1);
		}
		Bitmap bitmap = BitmapFactory.decodeFile(AppPaths.rootPath + "/ppt_temp/" + pageNum + ".jpg");
		// A missing or undecodable file leaves the previous image on screen.
		if (bitmap == null){
			return;
		}
		showImage.setImageBitmap(bitmap);
	}
	
	public void updatePageText(int pageNum){
		pageText.setText("下一页:  " + pageNum + "/" + totalPages);
	}
	
	public class ClientListener implements CommandClient.Listener {

		@Override
		public void onConnected() {
			if (pendingCmd != null) {
				sendCommand(pendingCmd) ;
				connectRetries = 0 ;
			}
		}

		@Override
		public void onSendFailed(Cmd cmd) {
			// Drops the command and closes the client, so the next action starts a fresh connect.
			pendingCmd = null;
			client.close();
		}

		@Override
		public void onConnectFailed() {
			// Drops the command; the choice dialog appears only when connectRetries is above 1.
			pendingCmd = null;
			ToastUtils.show(ProjectorConnectionForFileActivity.this, "连接失败");
			if(connectRetries > 1){
				AlertDialogBuilder builder = new AlertDialogBuilder(ProjectorConnectionForFileActivity.this);
				builder.setMessage("亲，连接失败！是否回设备列表页面??");
				builder.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish() ;
					}
				}).setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(100);
						finish() ;
					}
				}).show();
			}
			Toast.makeText(ProjectorConnectionForFileActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResult(Cmd cmd) {
			pendingCmd = null;
			// The client is closed after every result, so each command uses a fresh connection.
			client.close();
			
			int result = cmd.getResult();

			// Result 259 with command 19 or 20 moves currentPage by one before showing it; other
			// results leave the page alone.
			if (result == 259) {
				if(cmd.getCmd() == 19){
					showPage(++currentPage);
				}else if(cmd.getCmd() == 20){
					showPage(--currentPage) ;
				}
			}
			
			if (result == 257 && cmd.getCmd() == 23) {
				finish() ;
			}
			
		}	
	}

	@Override
	public void onBackPressed() {
		stopProjection();
	}
	
	/**
	 * Depth-first: the files inside a folder are deleted before the folder itself, and a path that
	 * does not exist is ignored.
	 */
	public void deleteRecursively(File file){
		if(!file.exists()){
			return ;
		}
		for(File son : file.listFiles()){
			if(son.isDirectory()){
				deleteRecursively(son);
			}else{
				son.delete() ;
			}
		}
		file.delete() ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The stop button ends the projection the same way as the back key.
		case R.id.projector_stop:
			stopProjection() ;
			break;
		}
	}

}
