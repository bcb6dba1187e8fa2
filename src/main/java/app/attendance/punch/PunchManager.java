/*
 * Runs one automatic attendance punch as a chain of asynchronous server calls. tryAutoPunch checks
 * preferences and connectivity, queryAttendanceRules fetches the rules, and checkPunchRecords
 * fetches today's records and picks the next seq. startQuickPunch then gets a location fix,
 * verifyWifiPunch asks the server whether that position and Wi-Fi allow a punch, and
 * submitPunchRecord sends the record, after which finishPunch saves the time, restarts the service
 * and shows a notice. The static flags PunchUtils.isQuerying and isPunching keep runs from
 * overlapping, and the failure branches end in resetPunchState. Each request is signed by hashing
 * a bracketed key=value string joined with PunchUtils.getSignKey().
 */
package app.attendance.punch;

import com.android.common.utils.DateUtils;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.elnoren.mobile.wifi.apiresponse.AttendanceRulesBean;
import com.elnoren.mobile.wifi.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.wifi.apiresponse.CommonResponse;
import com.elnoren.mobile.wifi.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.wifi.apiresponse.PunchResponse;
import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.AttendanceRules;
import com.elnoren.mobile.wifi.bean.AttendanceScheduleGroup;
import com.elnoren.mobile.wifi.bean.PunchBean;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.elnoren.mobile.wifi.bean.QuickPunchParams;
import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.bean.WiFiBean;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.elnoren.study.account.AccountManager;

import app.common.json.JsonParser;
import app.main.base.net.ApiClient;
import app.client.common.net.request.RequestConverter;
import app.core.base.util.RunnableWithThrowable;
import app.core.base.util.TaskRunner;
import common.util.NetworkUtils2;
import app.main.module.attendance.PunchEvent;
import app.main.module.attendance.api.PunchApi;
import app.main.module.attendance.service.PunchServiceStarter;
import app.main.module.attendance.service.RemindInfoDao;
import app.main.module.attendance.session.AttendanceSession;
import app.main.module.util.ListUtils;
import app.main.util.HashUtils;
import core.app.lib.common.url.ClassUrlFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 考勤打卡管理器，负责自动打卡、定位、打卡结果的处理。
 */
public class PunchManager {
    /**
     * Static and set only by the constructor, so it holds the application context from the latest
     * construction and is shared with the static helpers.
     */
    public static Context appContext;
    /**
     * Filled lazily by getInstance.
     */
    public static PunchManager instance;
    /**
     * Read once at construction. submitPunchRecord uses index 0 as the model and joins indexes 1
     * and 2 as "1(2)" for the device text.
     */
    public String[] deviceInfo;
    /**
     * Bound to the main looper, so posts from worker or network threads run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 构造函数，初始化应用上下文与设备信息。
     */
    public PunchManager(Context context) {
        // Only the application context is kept, so the static field never holds the caller's
        // Activity.
        appContext = context.getApplicationContext();
        deviceInfo = PunchUtils.getDeviceInfo();
    }

    /**
     * 获取应用上下文。
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 主线程处理器。
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * 启动打卡服务。
     */
    public static void startPunchService2(boolean isSecond) {
        // A new starter is built on each call. appContext must already be set by a constructor,
        // otherwise start receives null.
        PunchServiceStarter punchServiceStarter = new PunchServiceStarter();
        punchServiceStarter.start(appContext, isSecond);
    }

    /**
     * 如果上次打卡时间超过一定阈值，尝试重新启动打卡服务。
     */
    private void resetIfStale() {
        // Seven minutes is 420000 ms. Example: a last punch at T checked at T + 8 min gives 480000
        // > 420000, so the service is started with false.
        if (System.currentTimeMillis() - PunchPrefs.getLastPunchTime(appContext) > 7 * 60 * 1000) {
            startPunchService2(false);
        }
    }

    /**
     * 构造查询考勤规则所需的参数。
     */
    private ASQueryParams buildQueryParams() {
        ASQueryParams params = new ASQueryParams();
        // AttendanceSession.deptInfo and the account must already be loaded. parseInt throws
        // NumberFormatException if the puid is not a decimal integer.
        params.setDateTime(DateUtils.formatDateTime(System.currentTimeMillis())); // 时间
        params.setDeptId(AttendanceSession.deptInfo.getDeptId());                 // 部门ID
        params.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));        // 用户ID

        return params;
    }

    /**
     * 查询考勤规则，根据规则状态决定执行打卡流程。
     */
    private void queryAttendanceRules() {
        //查询考勤规则
        ASQueryParams params = buildQueryParams();
        // enc is the hash of this string plus the sign key, so any change to field order, brackets
        // or values changes the signature the request carries.
        String builder = "[datetime=" + params.getDateTime() + "]" + "[deptId=" + params.getDeptId() + "]" + "[sign=officeApp]" + "[uid=" + params.getUid() + "]";

        String md5String = HashUtils.hash(builder + PunchUtils.getSignKey());
        params.setEnc(md5String);

        // The custom converter reads the raw body text and parses it with JsonParser into
        // AttendanceRulesResponse.
        ApiClient.getInstance()
                .converter(new RequestConverter<AttendanceRulesResponse>() {
                    @Override
                    public AttendanceRulesResponse convert(ResponseBody body) throws IOException {
                        return JsonParser.getInstance().fromJson(body.string(), AttendanceRulesResponse.class);
                    }
                })
                .baseUrl("https://attendance.service.example")
                .create(PunchApi.class).queryRules(ClassUrlFactory
                        .buildUrl(params))
                .enqueue(new Callback<AttendanceRulesResponse>() {
                    @Override
                    public void onResponse(Call<AttendanceRulesResponse> call, Response<AttendanceRulesResponse> response) {
                        //查询考勤规则成功
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {

                            // Preferences are read again when the response arrives, so a toggle
                            // changed during the request is honoured.
                            boolean cardRemindAlarm = PunchPrefs.isCardPunchEnabled(getAppContext().getApplicationContext());
                            boolean wifiRemindAlarm = PunchPrefs.isWifiPunchEnabled(getAppContext().getApplicationContext());

                            QuickPunchParams quickPunchParams = new QuickPunchParams();
                            AttendanceRulesBean rulesBean = response.body().getData();
                            AttendanceRules rules = null;
                            List<AttendanceScheduleGroup> groupList = null;
                            if (rulesBean != null) {
                                rules = rulesBean.getAttendSchedule();
                                groupList = rulesBean.getAttendScheduleGroup();
                            }
                            // Starts false and becomes true only on the rule-driven path below.
                            quickPunchParams.setHasAttendanceRules(false);


                            // With no schedule and no group list, time windows decide. A card
                            // clock-in with seq 1 is tried first if its window and preference
                            // allow it, otherwise a clock-out with seq 4.
                            if (rules == null && ListUtils.isEmpty(groupList)) {
                                //没有考勤规则
                                if (DateUtils.isCardPunchAllowed(getAppContext()) && cardRemindAlarm) {
                                    quickPunchParams.setPunchCard(true);
                                    quickPunchParams.setSeq(1);
                                    checkPunchRecords(null, quickPunchParams);
                                } else if (DateUtils.isQuickPunchAllowed(getAppContext()) && wifiRemindAlarm) {
                                    quickPunchParams.setSeq(4);
                                    quickPunchParams.setPunchCard(false);
                                    checkPunchRecords(null, quickPunchParams);
                                } else {
                                    // Nothing is allowed now. The reset also clears isQuerying, so
                                    // a later tryAutoPunch can query again.
                                    resetPunchState(false);
                                    return;
                                }
                            } else {
                                //有考勤规则
                                if (rules != null && rules.getPunchCountStatus() == 1) {
                                    quickPunchParams.setHasAttendanceRules(true);
                                    checkPunchRecords(rules, quickPunchParams);
                                } else {
                                    resetPunchState(false);
                                }
                            }

                        } else {
                            //查询考勤规则失败
                            resetPunchState(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<AttendanceRulesResponse> call, Throwable t) {
                        //查询考勤规则失败
                        resetPunchState(false);
                    }
                });
    }

    /**
     * 防止重复查询考勤规则。
     */
    private void queryRulesOnce() {
        // isQuerying stays true until resetPunchState clears it, so repeated triggers during a run
        // start no second query.
        if ((!PunchUtils.isPunching) && (!PunchUtils.isQuerying)) {
            PunchUtils.isQuerying = true;
            queryAttendanceRules();// 查询考勤规则
        }
    }

    /**
     * 启动快速打卡流程（定位 + Wifi识别 + 提交打卡）。
     * @param quickPunchParams 快速打卡参数
     */
    private void startQuickPunch(QuickPunchParams quickPunchParams) {
        // 清除过期的提醒信息
        clearExpiredReminders();
        // isPunching is set before the network check, so queryRulesOnce refuses new runs from here
        // on. PunchEvent(true, false) is the counterpart of the (false, …) event that
        // resetPunchState posts.
        PunchUtils.isPunching = true;
        EventBus.getDefault().post(new PunchEvent(true, false));
        if (NetworkUtils2.isNetworkAvailable(appContext.getApplicationContext())) {
            locateAndPunch(quickPunchParams);
        } else {
            resetPunchState(false);
        }
    }

    /**
     * 提交打卡数据到服务器。
     * @param quickPunchParams 打卡参数
     */
    private void submitPunchRecord(QuickPunchParams quickPunchParams) {
        PunchRecord punchRecord = null;
        try {
            punchRecord = new PunchRecord();
            String clockinAddress = quickPunchParams.getAddress();
            String clockinLatLng = quickPunchParams.getLatLng();
            // duty 1 is a card clock-in and 2 a clock-out, the same values hasClockInRecord and
            // hasClockOutRecord test.
            int duty = quickPunchParams.isPunchCard() ? 1 : 2;
            String wifiName = "";
            String wifiMac = "";
            // Wi-Fi name and MAC are sent only when verifyWifiPunch got result 1. For result 3
            // both go as empty strings.
            if (quickPunchParams.isWifiPunch()) {
                wifiName = quickPunchParams.getWifiName();
                wifiMac = quickPunchParams.getWifiMac();
            }
            // One time value feeds the signed datetime and every time field of the record, so they
            // agree.
            long punchTime = DateUtils.currentTime();
            String formattedTime = DateUtils.formatDateTime(punchTime);
            int isAutomic = quickPunchParams.getAutomic();
            String deptId = String.valueOf(AttendanceSession.deptInfo.getDeptId());
            int seq = quickPunchParams.getSeq();
            // msg and model hold the same device text that setDevice and setMsign put on the
            // record below, so the signed params match the record.
            String msg = deviceInfo[1] + "(" + deviceInfo[2] + ")";
            String model = deviceInfo[0];
            String uid = AccountManager.getInstance().getAccount().getPuid();
            String params = PunchUtils.buildPunchParams(
                    clockinAddress,
                    isAutomic,
                    formattedTime,
                    deptId,
                    duty,
                    seq,
                    msg,
                    model,
                    clockinLatLng,
                    uid,
                    wifiMac,
                    wifiName
            );
            String key = PunchUtils.getSignKey();
            // enc is the hash of PunchUtils' parameter string plus the sign key. The URL below is
            // built from the record, so record fields must equal the values signed here.
            String enc = HashUtils.hash(params + key);

            punchRecord.setWifiName(wifiName);
            punchRecord.setWifiMac(wifiMac);
            punchRecord.setDuty(duty);
            punchRecord.setSeq(quickPunchParams.getSeq());
            punchRecord.setClockinAddress(clockinAddress);
            punchRecord.setInserttime(punchTime);
            punchRecord.setAutomatic(quickPunchParams.getAutomic());
            punchRecord.setUpdatetime(punchTime);
            punchRecord.setDeptId(String.valueOf(AttendanceSession.deptInfo.getDeptId()));
            punchRecord.setUid(AccountManager.getInstance().getAccount().getPuid());
            punchRecord.setClockinDate(punchTime);
            punchRecord.setDatetime(formattedTime);
            punchRecord.setClockinLngLat(clockinLatLng);
            if (deviceInfo != null && deviceInfo.length > 0) {
                punchRecord.setDevice(deviceInfo[1] + "(" + deviceInfo[2] + ")");
                punchRecord.setMsign(deviceInfo[0]);
            }

            String url = ClassUrlFactory.buildUrl(punchRecord, enc);

            ApiClient.forBaseUrl("https://attendance.service.example")
                    .create(PunchApi.class).punch(url)
                    .enqueue(new Callback<PunchResponse>() {
                        @Override
                        public void onResponse(Call<PunchResponse> call, Response<PunchResponse> response) {
                            // Only a successful HTTP status whose body reports isSuccess counts.
                            // Anything else resets with failure.
                            if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                                finishPunch(response.body(), quickPunchParams.getSeq());
                            } else {
                                resetPunchState(false);
                            }
                        }

                        @Override
                        public void onFailure(Call<PunchResponse> call, Throwable t) {
                            resetPunchState(false);
                        }
                    });

        } catch (Exception e) {
            // Any exception while building the request, for example a missing deptInfo or account,
            // resets state so isPunching does not stay set.
            resetPunchState(false);
        }
    }

    /**
     * 启动打卡服务。
     */
    public static void startPunchService(boolean isReset) {
        // Alias of startPunchService2; finishPunch calls it with true.
        startPunchService2(isReset);
    }

    /**
     * 验证Wifi是否合法并进行相关处理。
     * @param quickPunchParams 快速打卡参数
     */
    private void verifyWifiPunch(final QuickPunchParams quickPunchParams) {
        try {
            String formattedTime = DateUtils.formatDateTime(DateUtils.currentTime());
            String deptId = String.valueOf(AttendanceSession.deptInfo.getDeptId());
            String sign = "officeApp";
            String key = PunchUtils.getSignKey();

            // The signed fields are datetime, deptId, latLng, sign and wifiMac in that order. The
            // verify URL below must carry the same values.
            String params = "[datetime=" + formattedTime +
                    "]" + "[deptId=" + deptId +
                    "]" + "[latLng=" + quickPunchParams.getLatLng() +
                    "]" + "[sign=" + sign +
                    "]" + "[wifiMac=" + quickPunchParams.getWifiMac() + "]";

            String enc = HashUtils.hash(params + key);

            String url = ClassUrlFactory.buildWifiVerifyUrl(deptId, quickPunchParams.getWifiMac(), quickPunchParams.getLatLng(), formattedTime, enc);

            ApiClient.forBaseUrl("https://attendance.service.example")
                    .create(PunchApi.class).wifiPunch(url)
                    .enqueue(new Callback<CommonResponse>() {
                        @Override
                        public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                            if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                                int result = response.body().getData().getResult();
                                // 仅结果1和3继续打卡，其中1为wifi打卡
                                if (result == 1 || result == 3) {
                                    // isWifiPunch later decides in submitPunchRecord whether the
                                    // Wi-Fi name and MAC are sent.
                                    quickPunchParams.setWifiPunch(result == 1 ? true : false);
                                    submitPunchRecord(quickPunchParams);
                                } else {
                                    // Any other result, for example 0 or 2, ends the run without
                                    // punching.
                                    resetPunchState(false);
                                }
                            } else {
                                resetPunchState(false);
                            }
                        }

                        @Override
                        public void onFailure(Call<CommonResponse> call, Throwable t) {
                            resetPunchState(false);
                        }
                    });

        } catch (Exception e) {
            resetPunchState(false);
        }
    }

    /**
     * 获取单例实例。
     */
    public static PunchManager getInstance(Context context) {
        // Double-checked creation: the context from the first call wins, and later calls get the
        // same object whatever context they pass.
        if (instance == null) {
            synchronized (PunchManager.class) {
                if (instance == null) {
                    instance = new PunchManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 检查是否已有当天打卡记录（签到）。
     * @param punchRecords 打卡记录列表
     * @return 是否已有签到记录
     */
    private boolean hasClockInRecord(List<PunchRecord> punchRecords) {
        if (!ListUtils.isEmpty(punchRecords)) {
            for (PunchRecord record : punchRecords) {
                // A record counts only if its clock-in date is non-zero, duty is 1 and valid is 1.
                // An empty list gives false.
                if (record.getClockinDate() != 0 && record.getDuty() == 1 && record.getValid() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查是否已有当天打卡记录（签退）。
     * @param punchRecords 打卡记录列表
     * @return 是否已有签退记录
     */
    private boolean hasClockOutRecord(List<PunchRecord> punchRecords) {
        if (!ListUtils.isEmpty(punchRecords)) {
            for (PunchRecord record : punchRecords) {
                // Same test as hasClockInRecord, with duty 2.
                if (record.getClockinDate() != 0 && record.getDuty() == 2 && record.getValid() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 重置打卡状态，并根据当前线程通知UI更新。
     * @param isPunchSuccess 是否打卡成功
     */
    private void resetPunchState(boolean isPunchSuccess) {
        // Both flags are cleared before the event is posted, so a new run may start even while the
        // event is still pending.
        PunchUtils.isPunching = false;
        PunchUtils.isQuerying = false;
        // The event is always posted from the main thread: directly if already there, otherwise
        // through mainHandler, since finishPunch's worker task can call this from another thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EventBus.getDefault().post(new PunchEvent(false, isPunchSuccess));
        } else {
            mainHandler.post(() -> EventBus.getDefault().post(new PunchEvent(false, isPunchSuccess)));
        }
        // The listener is cleared before location stops, so a late fix does not reach this run.
        LocationUtils.getInstance(appContext.getApplicationContext()).setListener(null);
        LocationUtils.getInstance(appContext.getApplicationContext()).stopLocation();
    }

    /**
     * 尝试进行自动打卡。
     */
    public void tryAutoPunch() {
        // appContext must be set, so a constructor has to have run first; getInstance ensures
        // that.
        WifiHelper.init(appContext);
        // A stale last punch restarts the service before the checks below, whether or not this
        // call goes on to punch.
        resetIfStale();

        boolean cardRemindAlarm = PunchPrefs.isCardPunchEnabled(appContext.getApplicationContext());
        boolean wifiRemindAlarm = PunchPrefs.isWifiPunchEnabled(appContext.getApplicationContext());
        // base requires that auto punch is allowed now, that no query or punch is running, and
        // that at least one of the two preferences is on.
        final boolean base = PunchUtils.canAutoPunch(appContext.getApplicationContext()) && !PunchUtils.isPunching && !PunchUtils.isQuerying && (cardRemindAlarm || wifiRemindAlarm);

        // When isAutoPunchEnabled is true, the query also needs Wi-Fi, or else GPS on plus
        // location permission. When it is false, base alone is enough.
        if (PunchUtils.isAutoPunchEnabled() && base) {
            //查询考勤规则
            if (PunchUtils.isWifiAvailable(appContext.getApplicationContext())) {
                queryRulesOnce();
            } else if (PunchUtils.isGpsEnabled(appContext.getApplicationContext()) && PunchUtils.isLocationAllowed(appContext)) {
                queryRulesOnce();
            }

        } else if (base) {
            queryRulesOnce();
        }
    }

    /**
     * 根据考勤规则和当前记录判断是否需要执行打卡。
     * @param attendRules 考勤规则
     * @param quickPunchParams 快速打卡参数
     */
    private void checkPunchRecords(final AttendanceRules attendRules, final QuickPunchParams quickPunchParams) {
        // clockinDate is the date only and datetime the full time. Both are signed and sent.
        String clockinDate = DateUtils.formatDate(DateUtils.currentTime());
        String datetime = DateUtils.formatDateTime(DateUtils.currentTime());
        String deptId = String.valueOf(AttendanceSession.deptInfo.getDeptId());
        String uid = AccountManager.getInstance().getAccount().getPuid();
        String sign = "officeApp";
        String key = PunchUtils.getSignKey();
        // The signed fields are clockinDate, datetime, deptId, sign and uid in that order.
        String params = "[clockinDate=" + clockinDate +
                "]" + "[datetime=" + datetime +
                "]" + "[deptId=" + deptId +
                "]" + "[sign=" + sign +
                "]" + "[uid=" + uid + "]";
        String enc = HashUtils.hash(params + key);

        String url = ClassUrlFactory.buildUrl(String.valueOf(AttendanceSession.deptInfo.getDeptId()), AccountManager.getInstance().getAccount().getPuid(), clockinDate, datetime, enc);

        ApiClient.forBaseUrl("https://attendance.service.example")
                .create(PunchApi.class).queryPunchRecords(url)
                .enqueue(new Callback<PunchRecordResponse>() {
                    @Override
                    public void onResponse(Call<PunchRecordResponse> call, Response<PunchRecordResponse> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {

                            boolean cardRemindAlarm = PunchPrefs.isCardPunchEnabled(getAppContext().getApplicationContext());
                            boolean wifiRemindAlarm = PunchPrefs.isWifiPunchEnabled(getAppContext().getApplicationContext());

                            List<PunchRecord> clockinList = response.body().getData().getClockinList();
                            // Without rules, a clock-in runs only if today has no valid duty-1
                            // record, and a clock-out only if it has no valid duty-2 record.
                            if (attendRules == null) {
                                //无规则情况
                                if (!hasClockInRecord(clockinList) && quickPunchParams.isPunchCard()) {
                                    startQuickPunch(quickPunchParams);
                                } else if (!hasClockOutRecord(clockinList) && !quickPunchParams.isPunchCard()) {
                                    startQuickPunch(quickPunchParams);
                                } else {
                                    resetPunchState(false);
                                    return;
                                }
                            } else {
                                //有规则情况
                                List<PunchRecord> scheduleList = new ArrayList<>(AttendanceUtils.getScheduleList(attendRules));
                                AttendanceUtils.fillRecords(attendRules, scheduleList, clockinList);

                                int[] scheduleIndex = AttendanceUtils.findScheduleIndex(attendRules, scheduleList);

                                // This slot already has a valid punch, so the run stops.
                                if (matchesSchedule(attendRules, scheduleIndex, scheduleList)) {
                                    resetPunchState(false);
                                    return;
                                }

                                // findSeq must return exactly scheduleIndex[1]. A value of -1 or
                                // any other value ends the run.
                                int doTime = AttendanceUtils.findSeq(getAppContext(), attendRules, scheduleIndex[1]);

                                if (!(doTime != -1 && scheduleIndex[1] == doTime)) {
                                    resetPunchState(false);
                                    return;
                                }
                                // The next seq is one past the slot: odd seqs are card clock-ins,
                                // even ones clock-outs. Example: slot 2 gives seq 3, a clock-in.
                                // With scheduleNum 1 and slot 1, the seq jumps to 4, a clock-out.
                                doTime = doTime + 1;
                                if (attendRules.getScheduleNum() == 1 && scheduleIndex[1] == 1) {
                                    doTime = 4;
                                    quickPunchParams.setPunchCard(false);
                                    quickPunchParams.setSeq(4);
                                } else {
                                    quickPunchParams.setPunchCard(doTime % 2 == 0 ? false : true);
                                    quickPunchParams.setSeq(doTime);
                                }
                                // A clock-in needs the card preference and a clock-out the Wi-Fi
                                // preference, the same pairing as the no-rules path.
                                if (doTime % 2 != 0 && cardRemindAlarm) {//执行签到
                                    startQuickPunch(quickPunchParams);
                                } else if (doTime % 2 == 0 && wifiRemindAlarm) {//执行签退
                                    startQuickPunch(quickPunchParams);
                                } else {
                                    resetPunchState(false);
                                    return;
                                }
                            }


                        } else {
                            resetPunchState(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<PunchRecordResponse> call, Throwable t) {
                        resetPunchState(false);
                    }
                });
    }

    /**
     * 判断打卡记录中是否已有当前排班对应的有效记录。
     */
    private boolean matchesSchedule(AttendanceRules attendRules, int[] scheduleIndex, List<PunchRecord> clockinList) {
        // With scheduleNum 1, a valid record at seq slot+1 or at seq 4 counts as done. With 2,
        // only seq slot+1 counts, and other scheduleNum values never match. Example: slot 1 with
        // scheduleNum 1 matches seq 2 or 4.
        if (!ListUtils.isEmpty(clockinList)) {
            for (int i = 0; i < clockinList.size(); i++) {
                PunchRecord punchRecord = clockinList.get(i);
                if (attendRules.getScheduleNum() == 1) {
                    if (punchRecord.getClockinDate() != 0 && punchRecord.getValid() == 1
                            && (punchRecord.getSeq() == scheduleIndex[1] + 1 || punchRecord.getSeq() == 4)) {
                        return true;
                    }
                } else if (attendRules.getScheduleNum() == 2) {
                    if (punchRecord.getClockinDate() != 0 && punchRecord.getValid() == 1
                            && punchRecord.getSeq() == scheduleIndex[1] + 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 清除过期的新考勤提醒。
     */
    private void clearExpiredReminders() {
        // Runs at most once per six hours (21600000 ms) measured from the saved remind time. The
        // time is saved even when no reminder changed.
        if (System.currentTimeMillis() - PunchPrefs.getLastRemindTime(appContext) > 6 * 60 * 60 * 1000) {
            List<RemindInfo> remindInfos = RemindInfoDao.getInstance(appContext).queryRemindInfos(AccountManager.getInstance().getAccount().getPuid());
            if (!ListUtils.isEmpty(remindInfos)) {
                for (RemindInfo remindInfo : remindInfos) {
                    // Only reminders with operation 3 and remind type 1 are set back to operation
                    // 0, each updated through the DAO one at a time.
                    if (remindInfo != null && remindInfo.getOperation() == 3 && remindInfo.getRemindType() == 1) {
                        remindInfo.setOperation(0);
                        RemindInfoDao.getInstance(appContext).update(remindInfo);
                    }
                }
            }
            PunchPrefs.saveRemindTime(appContext);
        }
    }

    /**
     * 打卡成功后的操作，保存打卡时间并刷新界面。
     */
    private void finishPunch(PunchResponse punchResponse, int seq) {
        // The response is handled on TaskRunner, and the UI steps are posted back to the main
        // handler.
        TaskRunner.execute(new RunnableWithThrowable() {
            @Override
            public void run() throws Throwable {
                final PunchBean data = punchResponse.getData();
                if (data != null) {
                    PunchRecord punch = data.getPunch();
                    if (punch != null) {
                        // The saved value is the server record's clock-in date, which resetIfStale
                        // later compares with the current time.
                        PunchPrefs.saveLastPunchTime(appContext, punch.getClockinDate());
                    }

                    // Order: restart the service, show the notice for this seq, then
                    // resetPunchState(true) clears the flags and posts success.
                    getMainHandler().post(() -> {
                        startPunchService(true);
                        PunchNotifier.show(getAppContext(), seq);//显示提示信息

                        resetPunchState(true);
                    });
                } else {
                    // Null data counts as failure even though the server reported success.
                    resetPunchState(false);
                }

            }
        });
    }

    /**
     * 定位并执行打卡流程。
     * @param quickPunchParams 快速打卡参数
     */
    private void locateAndPunch(QuickPunchParams quickPunchParams) {
        LocationUtils.getInstance(appContext.getApplicationContext()).setListener(new LocationUtils.LocationCallback() {
            @Override
            public boolean isSingleShot() {
                // true asks LocationUtils for a single fix.
                return true;
            }

            @Override
            public void onLocationReceived(BDLocation location) {
                // Wi-Fi details are read when the fix arrives, not when the run starts, so they
                // belong to the same moment as the position.
                WiFiBean wiFiBean = PunchUtils.getWifiInfo(getAppContext().getApplicationContext());
                String wifiName = PunchUtils.getWifiName(wiFiBean);
                String wifiMac = PunchUtils.getWifiMac(wiFiBean);

                quickPunchParams.setWifiName(wifiName);
                quickPunchParams.setWifiMac(wifiMac);
                String latLng = PunchUtils.getLatLng(location);
                String address = PunchUtils.getAddress(location);
                quickPunchParams.setLatLng(latLng);
                quickPunchParams.setAddress(address);
                verifyWifiPunch(quickPunchParams);
            }

            @Override
            public void onLocationFailed(BDLocation location) {
                resetPunchState(false);
            }
        });
        // The listener is set before location starts, so the first result is not missed.
        LocationUtils.getInstance(appContext.getApplicationContext()).startLocation();
    }
}
