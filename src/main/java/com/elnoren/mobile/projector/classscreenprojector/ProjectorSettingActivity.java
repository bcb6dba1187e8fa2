/*
 * Finds projection receivers on the local network and lets the user pick one to connect to.
 * onCreate reads an optional port and a data string from the intent, runs a DeviceScanner on a
 * background thread and starts a cleaner thread. Each discovered JSON payload is parsed on its own
 * DeviceFetchThread and merged into the list on the main thread through the shared handler. The
 * devices list backs the adapter, while scanDevices is a working copy that updateDevice and the
 * cleaner use to rebuild it. Tapping a device hands it and the data string to ProjectionManager,
 * and a successful result finishes the activity.
 */
package com.elnoren.mobile.projector.classscreenprojector;

import android.app.Activity;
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
import com.elnoren.mobile.projector.Device;
import com.elnoren.mobile.projector.pptprojector.bean.Cmd;

import app.core.ui.base.BaseActivity;
import app.net.module.projector.DeviceListAdapter;
import app.net.module.projector.DeviceScanner;
import base.app.mobile.projection.classroom.ProjectionManager;
import app.common.json.JsonParser;
import app.common.util.ToastUtils;

import java.net.BindException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 课堂投屏设置
 */
public class ProjectorSettingActivity extends BaseActivity {

    /**
     * Request code checked in onActivityResult; a matching OK result only refreshes the list.
     */
    public static final int REQUEST_CODE = 0xFF01;
    public Button btnLeft;
    public TextView tvTitle;
    public ListView lvDevices;
    /**
     * Backing list of the adapter; it is only ever rewritten as a whole, by clear then addAll from
     * scanDevices.
     */
    public List<Device> devices = new ArrayList();
    /**
     * Working copy of devices, also used as the lock around each rebuild.
     */
    public List<Device> scanDevices = new ArrayList();
    public DeviceListAdapter adapter;
    public DeviceScanner scanner;
    /**
     * Created during field initialisation on the main thread, so every posted runnable runs on the
     * UI thread.
     */
    public Handler handler = new Handler();
    /**
     * Set by stopScan; the cleaner thread leaves its loop once it sees it.
     */
    public boolean stopped;
    /**
     * Counts BindException failures in startScan; the second failure gives up with a toast.
     */
    public int bindRetryCount;
    /**
     * Scan port from the "args" bundle; 0 or absent means the scanner's no-argument constructor is
     * used.
     */
    public int port;

    /**
     * Passed unchanged to ProjectionManager.init when a device is chosen.
     */
    public String data;
    public ProjectionManager projectionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_settings);
        // The args bundle is optional; without it port stays 0.
        Bundle b = getIntent().getBundleExtra("args");
        data = getIntent().getStringExtra("data");
        if (b != null) {
            port = b.getInt("port");
        }
        // Views and the adapter must exist before scanning starts, because found devices trigger
        // adapter refreshes.
        initViews();
        startScan();
        startDeviceCleaner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sets stopped, which also ends the cleaner loop.
        stopScan();
    }

    private void startScan() {
        try {
            // A positive port selects the port-specific scanner.
            if (port > 0) {
                scanner = new DeviceScanner(port);
            } else {
                scanner = new DeviceScanner();
            }
            scanner.setOnDeviceFoundListener(new DeviceScanner.OnDeviceFoundListener() {
                @Override
                public void onDeviceFound(String object) {
                    // Each payload is parsed off the scanner's thread in a thread of its own.
                    new DeviceFetchThread(object).start();
                }
            });

            // scanner.scan() runs on its own thread; when it returns or throws, stopScan sets
            // stopped, which also ends the device cleaner loop.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        scanner.scan();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    } finally {
                        stopScan();
                    }
                }
            }).start();
        } catch (BindException e2) {
            // The first BindException retries once by calling startScan again; when the count
            // reaches 2 a toast is shown instead.
            bindRetryCount++;
            e2.printStackTrace();
            if (bindRetryCount > 1) {
                ToastUtils.show(this, "端口被占用");
            } else {
                startScan();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            ToastUtils.show(this, "扫描设备失败");
        }
    }

    private void initViews() {
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("投屏设置");

        lvDevices = (ListView) findViewById(R.id.lvDevices);
        // The adapter is given the devices list itself, so rewrites of that list appear after
        // notifyDataSetChanged.
        adapter = new DeviceListAdapter(this, devices);
        lvDevices.setAdapter(adapter);
        lvDevices.setOnItemClickListener(new ItemClickListener());

        TextView tv = (TextView) findViewById(R.id.tvHint);
        tv.setText(Html.fromHtml("通过联接投屏设备，您可以将手机屏幕无线发送到大屏上。请在连接大屏的PC机上安装“投屏”软件，软件现在地址：<a href=\"https://downloads.example/app/server.zip\">https://downloads.example/app/server.zip</a>"));
        // Makes the link in the HTML hint text respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Periodically drops devices that have not reported for more than 3 seconds
    private void startDeviceCleaner() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass posts one prune to the main thread and then sleeps 3 seconds; an
                // interrupt just starts the next pass early.
                while (!stopped){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (scanDevices) {
                                // Pruning works on the copy, so the iterator removes from
                                // scanDevices and not from the list the adapter is showing.
                                scanDevices.clear();
                                scanDevices.addAll(devices);
                                Iterator iterator = scanDevices.iterator();
                                while (iterator.hasNext()) {
                                    Device device = (Device) iterator.next();
                                    // Example: a device last stamped at 10000 ms is removed by the
                                    // first pass that runs after 13000 ms.
                                    if ((System.currentTimeMillis() - device.getLastSessionTime() > 3000)) {
                                        iterator.remove();
                                    }
                                }
                                synchronized (devices) {
                                    devices.clear();
                                    devices.addAll(scanDevices);
                                }
                                // Runs on the main thread through the handler; the adapter
                                // refresh is posted to the same handler.
                                notifyDevicesChanged();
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

    /**
     * Called from onDestroy and also from the scan thread's finally block, so it can run more than
     * once.
     */
    private void stopScan() {
        stopped = true;
        if (scanner != null) {
            scanner.stop();
        }
    }

    /**
     * Runs on the main thread through DeviceFetchThread's post. Devices are matched by IP. For a
     * known IP, only the name and timestamp change, and only when the new timestamp is more than
     * 1000 ms later, before returning. Because scanDevices holds the same Device objects as
     * devices, this edit shows in the displayed list. Example: an entry stamped 5000 is refreshed
     * by a report at 6200 but not by one at 5800.
     */
    private synchronized void updateDevice(Device newDevice) {
        if (newDevice == null) {
            return;
        }
        synchronized (scanDevices) {
            scanDevices.clear();
            scanDevices.addAll(devices);
            Iterator iterator = scanDevices.iterator();
            while (iterator.hasNext()) {
                Device device = (Device) iterator.next();
                if (newDevice.getIp().equals(device.getIp())) {
                    if (!newDevice.getIp().equals(device.getIp()) || newDevice.getLastSessionTime() - device.getLastSessionTime() > 1000) {
                        device.setPcname(newDevice.getPcname());
                        device.setLastSessionTime(newDevice.getLastSessionTime());
                        notifyDevicesChanged();
                    }
                    return;
                }
            }
            // Unknown IP: append it and copy the whole list back into devices.
            scanDevices.add(newDevice);
            synchronized (devices) {
                devices.clear();
                devices.addAll(scanDevices);
            }
            notifyDevicesChanged();
        }
    }

    /**
     * Posts the refresh to the main-thread handler, so the cleaner and updateDevice can both call
     * it.
     */
    public void notifyDevicesChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public final class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            // Taps that CommonUtils.isFastClick treats as too quick are ignored.
            if (CommonUtils.isFastClick()) {
                return;
            }
            Device device = (Device) adapter.getItemAtPosition(position);
            if (device != null) {
                connectDevice(device);
            }
        }

    }

    private void connectDevice(Device device) {
        // Uses the ProjectionManager singleton: init with the device and data, then connect, then
        // register the result listener.
        projectionManager = ProjectionManager.getInstance();
        projectionManager.init(device, data, this);
        projectionManager.connect();
        projectionManager.setOnResultListener(new ProjectionManager.OnResultListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onResult(Cmd it) {
                if (it != null) {
                    // Result 0x0101 finishes the activity; any other result, or a null Cmd, shows
                    // a toast. In every case the connection is then closed and its data cleared.
                    if (it.getResult() == 0x0101) {
                        finish();
                    } else {
                        ToastUtils.show(ProjectorSettingActivity.this, "pc端执行失败!!");
                    }
                } else {
                    ToastUtils.show(ProjectorSettingActivity.this, "pc端已关闭!!");
                }
                projectionManager.disconnect();
                projectionManager.setData(null);
            }
        });
    }

    /**
     * Parses one discovery payload into a Device with JsonParser and drops it if parsing yields
     * null.
     */
    public final class DeviceFetchThread extends Thread {
        public String address;

        public DeviceFetchThread(String address) {
            this.address = address;
        }

        @Override
        public void run() {
            final Device device = JsonParser.getInstance().fromJson(address, Device.class);
            if (device == null) {
                return;
            }
            // The timestamp is set here before posting, so it records arrival time rather than
            // processing time.
            device.setLastSessionTime(System.currentTimeMillis());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateDevice(device);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A matching OK result only redraws the current list.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }
}
