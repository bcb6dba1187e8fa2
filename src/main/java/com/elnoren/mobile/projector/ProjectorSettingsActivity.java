/*
 * Finds projector devices on the network and lists them for the user to pick. A DeviceScanner runs
 * on a worker thread, and each string it reports starts a DeviceFetchThread that parses it as JSON
 * into a Device, stamps the arrival time and merges it by IP into foundDevices, the list shown by
 * the adapter. A second thread posts a pass to the main thread every 3000 ms that drops devices
 * not heard from for over 3000 ms. Tapping a device opens ProjectorConnectActivity for a result.
 */
package com.elnoren.mobile.projector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;

import app.core.ui.base.BaseActivity;
import app.net.module.projector.DeviceListAdapter;
import app.net.module.projector.DeviceScanner;
import app.common.json.JsonParser;
import app.common.util.ToastUtils;

import java.net.BindException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能描述：投屏设置
 */
public class ProjectorSettingsActivity
        extends BaseActivity {

    /**
     * Tags the connect request so that onActivityResult can recognise its reply.
     */
    public static final int REQUEST_CODE = 0xFF01;
    public TextView titleView;
    public Button cancelButton;
    public Handler handler = new Handler();
    public ListView deviceList;
    public DeviceListAdapter deviceAdapter;
    /**
     * The adapter is given this same list object, so it is only cleared and refilled in place and
     * never reassigned.
     */
    public List<Device> foundDevices = new ArrayList<>();
    /**
     * Scratch copy used to filter or merge before writing back into foundDevices. Wherever both
     * are locked, this monitor is taken first, in the same order in both places.
     */
    public List<Device> deviceCache = new ArrayList<>();
    public boolean destroyed;
    /**
     * A value of zero or below, which is what results when args lack "port", makes startScan use
     * DeviceScanner's no-argument constructor.
     */
    public int port;
    public DeviceScanner scanner;
    public int bindRetryCount;

    private void startScan() {
        // A BindException can only come from creating or configuring the scanner here, because
        // failures inside scan() are caught on the worker thread.
        try {
            if (port > 0) {
                scanner = new DeviceScanner(port);
            } else {
                scanner = new DeviceScanner();
            }
            scanner.setOnDeviceFoundListener(new DeviceScanner.OnDeviceFoundListener() {
                @Override
                public void onDeviceFound(String address) {
                    new DeviceFetchThread(address).start();
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        scanner.scan();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Whether scan() returns or throws, this stops the scanner and sets
                        // destroyed, which also ends the device refresh loop.
                        stopScanning();
                    }
                }
            }).start();
        } catch (BindException e) {
            // Retries once: the first BindException raises the count to 1 and calls startScan
            // again, and a second raises it to 2 and shows the port-in-use toast instead.
            ++bindRetryCount;
            e.printStackTrace();
            if (bindRetryCount > 1) {
                ToastUtils.show(this, "端口被占用");
            } else {
                startScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(this, "扫描设备失败");
        }
    }

    private void initViews() {
        //取消按钮
        cancelButton = (Button) findViewById(R.id.btnLeft);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //标题
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("投屏设置");

        deviceList = (ListView) findViewById(R.id.lvDevices);
        deviceAdapter = new DeviceListAdapter(this, foundDevices);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new DeviceItemClickListener());

        TextView hintView = (TextView) findViewById(R.id.tvHint);
        hintView.setText(Html.fromHtml("通过连接投屏设备，您可以将手机屏幕无线发送到大屏上。请在连接大屏的PC机上安装“投屏”软件，软件现在地址：<a href=\"https://files.example/app/server.zip\">https://files.example/app/server.zip</a>"));
        hintView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void startDeviceRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass posts the pruning work to the main thread and then sleeps 3000 ms, and
                // an interrupt only cuts that sleep short.
                while (!destroyed) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                    synchronized (deviceCache) {
                        deviceCache.clear();
                        deviceCache.addAll(foundDevices);
                        for (Iterator<Device> iterator = deviceCache.iterator(); iterator.hasNext(); ) {
                            Device d = iterator.next();
                            // For example, a device stamped 3500 ms ago is removed, while one
                            // stamped 2000 ms ago stays.
                            if (System.currentTimeMillis() - d.getLastSessionTime() > 3000) {
                                iterator.remove();
                            }
                        }
                        synchronized (foundDevices) {
                            foundDevices.clear();
                            foundDevices.addAll(deviceCache);
                        }
                        // This block runs on the main thread because ListView adapters
                        // must only change there.
                        deviceAdapter.notifyDataSetChanged();
                    }
                        }
                    });
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {

                    }
                }
            }
        }).start();
    }

    private void stopScanning() {
        destroyed = true;
        if (scanner != null) {
            scanner.stop();
        }
    }

    /**
     * Posts through the handler because DeviceFetchThread workers call this off the UI thread.
     */
    public void notifyDeviceAdapter() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deviceAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // Only a redraw happens here, and the list contents are left unchanged.
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_settings);
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            port = args.getInt("port");
        }
        // The views are set up first so that deviceAdapter exists before scanner callbacks or the
        // refresh pass use it.
        initViews();
        startScan();
        startDeviceRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopScanning();
    }

    public final class DeviceFetchThread
            extends Thread {

        public String address;

        public DeviceFetchThread(String address) {
            this.address = address;
        }

        @Override
        public void run() {
            // The reported string is parsed as JSON, and a result of null is dropped.
            Device device = JsonParser.getInstance().fromJson(address, Device.class);
            if (device == null) {
                return;
            }
            // Stamped with the arrival time, which both the merge and the 3000 ms pruning compare
            // against.
            device.setLastSessionTime(System.currentTimeMillis());
            addDeviceToList(device);
        }
    }

    public final class DeviceItemClickListener
            implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            Device device = (Device) parent.getItemAtPosition(position);
            Intent intent = new Intent(ProjectorSettingsActivity.this, ProjectorConnectActivity.class);
            Bundle bundle = new Bundle();
            // Wraps the device under "device" inside an "args" bundle, the keys
            // ProjectorConnectActivity reads.
            bundle.putParcelable("device", device);
            intent.putExtra("args", bundle);
            ProjectorSettingsActivity.this.startActivityForResult(intent, REQUEST_CODE);
        }

    }

    /**
     * Merges by IP and is synchronized on the activity, so concurrent fetch threads run it one at
     * a time. A device whose IP is already listed is updated in place only when the new stamp is
     * more than 1000 ms newer. For example, with a stored 10000, a new 10800 changes nothing,
     * while a new 11500 copies the PC name and stamp. The in-place update reaches foundDevices
     * because deviceCache holds the same Device objects. A new IP is appended and copied back.
     */
    private synchronized void addDeviceToList(Device device) {
        if (device == null) {
            return;
        }
        synchronized (deviceCache) {
            deviceCache.clear();
            deviceCache.addAll(foundDevices);
            for (Device d : deviceCache) {
                if (device.getIp().equals(d.getIp())) {
                    if (!device.getIp().equals(d.getIp()) || (device.getLastSessionTime() - d.getLastSessionTime() > 1000)) {
                        d.setPcname(device.getPcname());
                        d.setLastSessionTime(device.getLastSessionTime());
                        notifyDeviceAdapter();
                    }
                    return;
                }
            }
            deviceCache.add(device);
            synchronized (foundDevices) {
                foundDevices.clear();
                foundDevices.addAll(deviceCache);
            }
            notifyDeviceAdapter();
        }
    }

}
