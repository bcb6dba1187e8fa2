/*
 * Lets the user pick a projector found on the local network, then either hands that device back to
 * the calling screen or downloads the file named in the launch extras and opens a session with the
 * device. DeviceScanner runs on a background thread, and each JSON reply is parsed on its own
 * thread and merged into devices by IP. A second loop drops entries that have been silent for over
 * 3000 ms, every 3 seconds. Both writers rebuild devices through deviceBuffer, then post a copy
 * into shownDevices on the main thread for the adapter. connectState records which stage (download
 * or connection) the stop control must undo.
 */
package com.elnoren.mobile.fanya.coursescreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.projector.Device;

import app.base.util.SignUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.common.json.JsonParser;
import app.mobile.feature.download.core.DownloadConfig;
import app.common.mobile.download.core.DownloadHelper;
import app.mobile.feature.download.core.DownloadListener;
import app.mobile.feature.projector.client.ProjectorClient;
import app.mobile.feature.projector.client.ProjectorConfig;
import app.net.module.projector.DeviceListAdapter;
import app.net.module.projector.DeviceScanner;
import app.mobile.ui.dialog.AlertDialogBuilder;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProjectorSettingsActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Checked in onActivityResult, where a matching RESULT_OK only redraws the device list.
     */
    public static final int REQUEST_CODE = 0xFF01;
    public static final String DOWNLOAD_URL = "d.screencast.example/tps.zip";

    /**
     * Built during construction on the UI thread, so runnables posted by refreshDeviceList run
     * where views may be touched.
     */
    public Handler mainHandler = new Handler();// 主线程Handler

    /**
     * Read for "url" and "filetype", gains "filepath" in downloadAndConnect, and is sent whole
     * with request 4 once connected.
     */
    public Bundle extras;
    public TextView statusView;
    public Button backButton;
    public TextView titleView;
    public ListView deviceListView;

    public DeviceScanner searcher;// 设备搜索器

    /**
     * Guarded by its own monitor. Both writers only ever replace its contents in one
     * clear-then-addAll step.
     */
    public List<Device> devices = new ArrayList<Device>();// 已找到的设备列表
    /**
     * Scratch list shared by the refresh loop and handleDeviceFound. Each writer holds this lock
     * while it copies devices in, edits the copy and copies it back, so pruning and merging never
     * interleave.
     */
    public List<Device> deviceBuffer = new ArrayList<Device>();// 已找到的设备的缓存列表
    /**
     * Touched only on the main thread; it backs the adapter.
     */
    public List<Device> shownDevices = new ArrayList<Device>();// 主线程显示的设备列表
    public DeviceListAdapter deviceAdapter;// 设备列表适配器
    /**
     * Set by stopSearch and read by the refresh loop between rounds. Nothing resets it, so the
     * loop ends for good.
     */
    public boolean stopped;// 搜索线程停止标志

    public ProjectorClient projectorClient;

    public View deviceListContainer;
    public TextView emptyMessageView;

    public DownloadHelper downloader;
    public DownloadTask downloadTask;

    /**
     * 0 at start, 1 after the matching download's onStart, 2 after onConnected; stopProjection
     * switches on it.
     */
    public int connectState;
    /**
     * 0 lets onConnectFailed retry once silently, 1 makes it show the dialog; onConnected resets
     * it to 0.
     */
    public int connectRetryCount;//链接webServer失败重试标记

    public View mainView;
    public View connectingView;
    public TextView stopView;

    /**
     * Counts BindExceptions in startDiscovery: the first triggers one retry, the second shows the
     * port-in-use toast.
     */
    public int portRetryCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coursescreen_setting);

        extras = getIntent().getExtras();
        if (extras == null) {
            // Without extras only the layout is shown; views are not wired, and neither the
            // scanner nor the refresh loop starts.
            return;
        }

        // Must run before discovery and the refresh loop, because refreshDeviceList uses
        // deviceAdapter and the container views set up here.
        initViews();
        startDiscovery();
        startRefreshLoop();// 启动设备列表定时刷新线程
    }

    /**
     * 启动设备搜索
     */
    private void startDiscovery() {
        // Only building or configuring the scanner can raise BindException here; anything thrown
        // by scan() is caught inside the thread.
        try {
            searcher = new DeviceScanner();
            searcher.setOnDeviceFoundListener(new DeviceScanner.OnDeviceFoundListener() {

                @Override
                public void onDeviceFound(String deviceJson) {
                    // One short thread per reply, so JSON parsing and list merging stay off the
                    // scanner's callback.
                    new DeviceParseThread(deviceJson).start();// 将搜索到的设备反序列化
                }
            });
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Whether scan() returns or throws, the finally block calls stopSearch,
                        // which also ends the refresh loop.
                        searcher.scan();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        stopSearch();
                    }
                }
            }).start();
        } catch (BindException e) {
            // First failure makes the count 1 and calls startDiscovery again; a second makes it 2
            // and shows the toast with no more retries.
            portRetryCount++;
            e.printStackTrace();
            if (portRetryCount > 1) {
                ToastUtils.show(this, getString(R.string.course_screen_portisused));//端口被占用
            } else {
                startDiscovery();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(this, getString(R.string.course_screen_screenfailed));//投屏失败
        }

    }

    /**
     * 初始化视图
     */
    private void initViews() {

        mainView = findViewById(R.id.rlMainView);
        connectingView = findViewById(R.id.rlConnView);
        stopView = (TextView) findViewById(R.id.tvStop);
        statusView = (TextView) findViewById(R.id.tvStatus);
        // Taps on tvStop go to this activity's onClick and from there to stopProjection.
        stopView.setOnClickListener(this);
        mainView.setVisibility(View.VISIBLE);
        connectingView.setVisibility(View.GONE);

        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.course_screen_screensetting));

        deviceListView = (ListView) findViewById(R.id.lvDevices);
        // Bound to shownDevices rather than devices, so background threads never change the list
        // the ListView is reading.
        deviceAdapter = new DeviceListAdapter(this, shownDevices);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new DeviceClickListener());

        final TextView hintview = (TextView) findViewById(R.id.tvHint);
        hintview
                .setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        ( (ClipboardManager) ProjectorSettingsActivity.this.getSystemService(Context.CLIPBOARD_SERVICE)).setText(DOWNLOAD_URL);
                        ToastUtils.show(ProjectorSettingsActivity.this, R.string.copy_tip);
                        return true;
                    }
                });
        deviceListContainer = findViewById(R.id.device_list);
        // Instructions with a clickable download link. The LinkMovementMethod set below is what
        // makes the anchor respond to taps.
        hintview.setText(Html.fromHtml("第一步：<br>" +
                "在电脑端的浏览器输入网址：<br><a href=\"http://"+DOWNLOAD_URL+"\">"+DOWNLOAD_URL+"</a>，下载投屏软件压缩包。<br><br>"
                + "第二步：<br>" + "软件安装完成后，将手机连入和电脑相同的WiFi中。<br><br>" +
                "第三步：<br>" + "在手机端点击可连接的投屏设备名称，即可进行投屏操作。"));
        hintview.setMovementMethod(LinkMovementMethod.getInstance());


        emptyMessageView = (TextView) findViewById(R.id.tv_empty_message);
        // Same instructions again, shown in place of the list whenever no device is known.
        emptyMessageView.setText(Html.fromHtml("第一步：<br>" +
                "在电脑端的浏览器输入网址：<br><a href=\"http://"+DOWNLOAD_URL+"\">"+DOWNLOAD_URL+"</a>，下载投屏软件压缩包。<br><br>"
                + "第二步：<br>" + "软件安装完成后，将手机连入和电脑相同的WiFi中。<br><br>" +
                "第三步：<br>" + "在手机端点击可连接的投屏设备名称，即可进行投屏操作。"));
        emptyMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        emptyMessageView
                .setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        ( (ClipboardManager) ProjectorSettingsActivity.this.getSystemService(Context.CLIPBOARD_SERVICE)).setText(DOWNLOAD_URL);
                        ToastUtils.show(ProjectorSettingsActivity.this, R.string.copy_tip);
                        return true;
                    }
                });
        // Both start hidden. The first refreshDeviceList shows one of them depending on whether
        // shownDevices is empty.
        deviceListContainer.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.GONE);
    }


    /**
     * 定时刷新设备列表线程
     */
    private void startRefreshLoop() {
        // 每3秒执行一次,清理超时未返回信息的设备
        new Thread(new Runnable() {

            @Override
            public void run() {
                // stopped is checked only between rounds, so after stopSearch the thread can sleep
                // up to one more 3000 ms before it exits.
                while (!stopped) {

                    // Devices are pruned on a copy, and the live list is then replaced in one step
                    // while locked on devices. The adapter reads a copy taken on the main thread,
                    // so the list is only mutated inside that block.
                    synchronized (deviceBuffer) {
                        deviceBuffer.clear();
                        deviceBuffer.addAll(devices);

                        Iterator<Device> iterator = deviceBuffer.iterator();
                        Device device;
                        while (iterator.hasNext()) {// 清理3秒内没有返回信息的设备
                            device = iterator.next();
                            // Example: a device last heard at 10000 ms and checked at 13500 ms
                            // gives 3500 > 3000 and is removed; one heard at 10600 gives 2900 and
                            // stays.
                            if (System.currentTimeMillis() - device.getLastSessionTime() > 3000)
                                iterator.remove();
                        }
                        // Locks are taken deviceBuffer first, then devices, the same order
                        // handleDeviceFound uses. The posted UI runnable takes devices alone.
                        synchronized (devices) {
                            devices.clear();
                            devices.addAll(deviceBuffer);
                        }

                        // Posts every round even when nothing was pruned, so the empty-message and
                        // list visibility are re-applied each time.
                        refreshDeviceList();
                    }
                    try {
                        // An interruption is swallowed and the loop carries on; only stopped ends
                        // it.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

    /**
     * Undoes the current stage, then always finishes. In state 2 the client is disconnected. In
     * state 1 the download task goes through cancel, pause, delete and remove in that order. In
     * state 0 the activity just closes.
     */
    private void stopProjection() {
        switch (connectState) {
            case 2:
                projectorClient.disconnect();
                projectorClient = null;
                break;
            case 1: //中断下载
                if (downloader != null && downloadTask != null) {
                    downloader.cancelDownload(downloadTask);
                    downloader.pauseDownload(downloadTask);
                    downloader.deleteTask(downloadTask);
                    downloader.removeTask(downloadTask);
                }
                break;
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends discovery and the refresh loop, and disconnects any client still held so no session
        // outlives the screen.
        stopSearch();
        if (projectorClient != null) {
            projectorClient.disconnect();
            projectorClient = null;
        }
    }

    /**
     * 停止设备搜索
     */
    private void stopSearch() {
        // The flag is set before the null check, so the refresh loop stops even if the scanner was
        // never created.
        stopped = true;
        if (searcher != null) {
            searcher.stop();
        }
    }

    /**
     * 反序列化后的设备刷新到设备列表
     */
    public void refreshDeviceList() {
        // Safe to call from any thread. The copy is taken under the devices lock, so the adapter
        // sees a snapshot that background threads cannot change afterwards.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (devices) {
                    shownDevices.clear();
                    shownDevices.addAll(devices);
                }
                deviceAdapter.notifyDataSetChanged();
                // An empty list swaps the list container for the setup instructions.
                if (shownDevices.isEmpty()) {
                    deviceListContainer.setVisibility(View.GONE);
                    emptyMessageView.setVisibility(View.VISIBLE);
                } else {
                    deviceListContainer.setVisibility(View.VISIBLE);
                    emptyMessageView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设备列表点击事件监听器
     */
    public final class DeviceClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A true result from isFastClick ends the tap with no action.
            if (CommonUtils.isFastClick()) {
                return;
            }
            // The item comes from shownDevices through the adapter, so it is the same object the
            // background lists hold.
            Device device = (Device) parent.getItemAtPosition(position);
            downloadAndConnect(device);
        }
    }

    /**
     * 设备反序列化线程
     */
    public final class DeviceParseThread extends Thread {
        public String deviceJson;

        public DeviceParseThread(String deviceJson) {
            this.deviceJson = deviceJson;
        }

        @Override
        public void run() {
            Device device = JsonParser.getInstance().fromJson(deviceJson,
                    Device.class);
            // Replies that parse to null are dropped without touching the lists.
            if (device == null) {
                return;
            }
            // Stamped with the time it was received; both the merge and the prune compare against
            // this value.
            device.setLastSessionTime(System.currentTimeMillis());
            handleDeviceFound(device);//添加或更新设备列表
        }
    }

    /**
     * 下载投屏文件后连接设备
     */
    private void downloadAndConnect(final Device device) {
        String url = extras.getString("url");
        String fileType = extras.getString("filetype");


        // With no url the device goes straight back to the caller under "device" with RESULT_OK;
        // nothing is downloaded or connected here.
        if (StringUtils2.isEmpty(url)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("device", device);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            downloader = DownloadHelper.getInstance(this);
            downloadTask = new DownloadTask();
            downloadTask.setCateId(-2);
            downloadTask.setUrl(url);
            downloadTask.setFilePath(DownloadConfig.SAVE_PATH);
            // The digest of the url serves as both the file name and the task id, so the same url
            // always maps to the same file. For example, filetype "ppt" gives
            // SAVE_PATH/<digest>.ppt.
            String sign = SignUtils.digest(url);
            downloadTask.setFileName(sign + "." + fileType);
            downloadTask.setId(sign);
            // Stored before the existence check, so the cached path and the download path both
            // send "filepath" with request 4.
            extras.putString("filepath", DownloadConfig.SAVE_PATH + File.separator + sign + "." + fileType);
            //下载文件已存在,直接连接webServer
            if (new File(DownloadConfig.SAVE_PATH + File.separator + sign + "." + fileType).exists()) {
                connectProjector(device);
                return;
            }
            downloader.removeTask(downloadTask);
            try {
                // Exceptions from resume are only logged. The listener is still attached and the
                // connecting view is still shown.
                downloader.resume(downloadTask);
            } catch (Exception e) {
                e.printStackTrace();
            }

            downloader.addListener(downloadTask, new ProjectorDownloadListener(downloadTask, device));
            connectingView.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.GONE);
            statusView.setText(getString(R.string.course_screen_connectedres));//正在连接课件
        }
    }

    /**
     * 下载监听
     */
    public class ProjectorDownloadListener implements DownloadListener {
        public DownloadTask task;
        public Device device;

        public ProjectorDownloadListener(DownloadTask task, Device device) {
            this.task = task;
            this.device = device;
        }

        @Override
        public void onComplete(String pptUrl, String guid) {
            // Callbacks carry a guid, and only events whose guid equals this task's id (the url
            // digest) are acted on.
            if (task.getId().equals(guid)) {
                connectProjector(device);
                downloader.removeTask(task);
            }
        }

        @Override
        public void onProgress(long currentByte, long totalByte, int percentage, String guid) {

        }

        @Override
        public void onStart(String guid) {
            if (task.getId().equals(guid)) {
                // Moving to state 1 makes the stop control cancel this download instead of just
                // closing.
                connectState = 1;
                connectingView.setVisibility(View.VISIBLE);
                mainView.setVisibility(View.GONE);
                statusView.setText(getString(R.string.course_screen_isdownloaddingppt));//正在下载ppt文件
            }
        }

        @Override
        public void onPause(String guid) {

        }

        @Override
        public void onCancel(String guid) {

        }

        @Override
        public void onError(String guid) {
            if (!task.getId().equals(guid)) {
                return;
            }
            // Retry resumes the same task; cancel closes the activity.
            AlertDialogBuilder builder = new AlertDialogBuilder(ProjectorSettingsActivity.this);
            builder
                    .setMessage(getString(R.string.course_screen_webconnectfailed));//连接web服务失败
            builder
                    .setPositiveButton(getString(R.string.course_screen_retest), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            //重新下载
                            if (downloader != null && task != null) {
                                try {
                                    downloader.resume(task);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.course_screen_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    }).show();
        }
    }

    /**
     * 连接投屏设备
     */
    public void connectProjector(final Device device) {
        // Connects to the device's IP on the fixed ProjectorConfig port. Callbacks drive the
        // sequence: onReady calls connect, onConnected sends request 4, and onFinished returns the
        // device to the caller.
        projectorClient = new ProjectorClient(device.getIp(), ProjectorConfig.PORT, this);
        projectorClient.setConnectionListener(new ProjectorClient.ConnectionListener() {

            @Override
            public void onReady() {
                projectorClient.connect();
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onConnected() {
                connectState = 2;
                statusView.setText(getString(R.string.course_screen_connectedwebserver));//正在连接webserver
                // The extras sent here carry "url", "filetype" and the "filepath" added in
                // downloadAndConnect.
                projectorClient.sendRequest(4, -1, extras);
                connectRetryCount = 0;
            }

            @Override
            public void onFinished() {
                // Returns the same "device" result shape as the no-url path in downloadAndConnect.
                projectorClient.disconnect();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("device", device);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed() {
                // Shows only a toast; connectState and the views are left as they were.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ProjectorSettingsActivity.this, getString(R.string.course_screen_connectfaild), Toast.LENGTH_SHORT).show();//连接失败
                    }
                });
            }

            @Override
            public void onPageError() {
                // Retry calls connect on the same client; cancel closes the activity.
                AlertDialogBuilder builder = new AlertDialogBuilder(ProjectorSettingsActivity.this);
                builder
                        .setMessage(getString(R.string.course_screen_webreadpptfield));//打开投屏文件失败
                builder
                        .setPositiveButton(getString(R.string.course_screen_retest), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                projectorClient.connect();
                            }
                        })
                        .setNegativeButton(getString(R.string.course_screen_cancle), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                finish();
                            }
                        }).show();
            }

            @Override
            public void onDownloadStart() {

            }
            @Override
            public void onConnectFailed() {
                // Example: the first failure sets the count to 1 and reconnects silently. A second
                // failure shows the dialog. A successful onConnected in between resets the count
                // to 0.
                if (connectRetryCount == 0) {
                    connectRetryCount = 1;
                    projectorClient.connect();
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(ProjectorSettingsActivity.this);
                    builder
                            .setMessage(getString(R.string.course_screen_connectedwebserverfailed));//连接web服务失败
                    builder
                            .setPositiveButton(getString(R.string.course_screen_retest), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    projectorClient.connect();
                                }
                            })
                            .setNegativeButton(getString(R.string.course_screen_cancle), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    finish();
                                }
                            }).show();
                }
            }
        });

        // The view switches to the connecting screen right after the first connect call.
        projectorClient.connect();
        connectingView.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);
    }

    /**
     * 处理搜索到的设备
     *
     * @param newDevice 新设备
     */
    private synchronized void handleDeviceFound(Device newDevice) {

        if (newDevice == null)
            return;

        boolean deviceExists = false;
        Device oldDevice;
        synchronized (deviceBuffer) {
            deviceBuffer.clear();
            deviceBuffer.addAll(devices);

            Iterator<Device> iterator = deviceBuffer.iterator();
            while (iterator.hasNext()) {
                oldDevice = iterator.next();
                // Devices are matched by IP alone, so a reply from a known IP only updates that
                // entry.
                if (newDevice.getIp().equals(oldDevice.getIp())) {
                    deviceExists = true;
                    if (newDevice.getIp().equals(oldDevice.getIp())) {
                        // Example: stored 5000 ms and new 5800 ms gives 800, so no update; new
                        // 6200 ms gives 1200, so name and time are updated. The buffer holds the
                        // same Device objects as devices, so this in-place change shows up without
                        // copying back.
                        if (newDevice.getLastSessionTime() - oldDevice.getLastSessionTime() > 1000) {// 更新已有设备信息
                            oldDevice.setPcname(newDevice.getPcname());
                            oldDevice.setLastSessionTime(newDevice.getLastSessionTime());
                            refreshDeviceList();
                        }
                    }
                    break;
                }
            }
            // An unseen IP is appended, and devices is replaced with the buffer under its own
            // lock.
            if (!deviceExists) {// 添加到现有列表
                deviceBuffer.add(newDevice);
                synchronized (devices) {
                    devices.clear();
                    devices.addAll(deviceBuffer);
                }
                refreshDeviceList();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only tvStop is registered with this listener.
        switch (view.getId()) {
            case R.id.tvStop:
                stopProjection();
                break;
        }
    }

}
