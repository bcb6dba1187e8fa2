/*
 * Appends timestamped entries to text files in a log folder under AppPaths.rootPath, one file per
 * purpose: punch reminders, quick punches, a caller-chosen name, or a name built from the current
 * time. All four methods take the same steps: drop empty input, create the parent folder if
 * needed, open the file read-write, seek to its current length, then write a time line followed by
 * the message and a newline. Exceptions are caught and written to the common Logger; the two
 * methods that take a Context also send them to MobclickAgent.reportError with the message
 * attached.
 */
package app.attendance.punch;

import com.android.common.utils.DateUtils;
import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import common.log.Logger;
import app.main.config.AppPaths;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;
import app.common.util.StringUtils2;

/**
 * 打卡日志记录工具类，用于记录打卡提醒、快速打卡、指定名称日志和按时间命名的日志信息。
 * 日志按不同用途存储在对应的本地文件中。
 */
public class PunchLogger {

    public static final String LOG_TAG = "";

    /**
     * 写入打卡提醒日志。
     * @param context 应用上下文
     * @param log 打卡提醒日志内容
     */
    public static void writePunchReminderLog(Context context, String log) {
        // Input that StringUtils2 counts as empty returns at once, so no file is opened and no
        // lone timestamp line is written.
        if (StringUtils2.isEmpty(log)) return;
        try {
            String logPath = AppPaths.rootPath + "log/punchReminder.log";
            File logFile = new File(logPath);
            // mkdirs creates every missing folder in the chain. Its result is not checked, so a
            // failure shows up as an exception from the RandomAccessFile open below.
            if (!logFile.getParentFile().exists()) {
                logFile.getParentFile().mkdirs();
            }

            // Mode rw creates the file when it is absent, and the length read next is then 0, so
            // the first entry starts at the beginning.
            RandomAccessFile rf = new RandomAccessFile(logFile, "rw");
            long offset = logFile.length();
            rf.seek(offset);  // 设置文件指针
            // The header line is written first, and its byte length fixes where the message goes.
            // Example: on a 100-byte file, a 20-byte stamp plus its newline takes 21 bytes, so the
            // message starts at offset 121.
            byte[] bytes = (DateUtils.formatTimeForLog(new Date().getTime()) + "\n").getBytes();
            rf.write(bytes);
            // This seek lands where the pointer already is after the write, so the message follows
            // the stamp directly.
            rf.seek(offset + bytes.length);
            rf.write((log + "\n").getBytes());  // 写入数据
            rf.close();

        } catch (Exception e) {
            // The report goes through the application context and carries the failed message text
            // after " log:".
            MobclickAgent.reportError(context.getApplicationContext(), (e.getLocalizedMessage() + " log:" + log));
            Logger.error(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 写入快速打卡相关日志。
     * @param context 应用上下文
     * @param log 快速打卡日志信息
     */
    public static void writeQuickPunchLog(Context context, String log) {
        if (StringUtils2.isEmpty(log)) return;
        try {
            String logPath = AppPaths.rootPath + "log/quickPunch.log";
            File logFile = new File(logPath);
            if (!logFile.getParentFile().exists()) {
                logFile.getParentFile().mkdirs();
            }

            RandomAccessFile rf = new RandomAccessFile(logFile, "rw");
            long offset = logFile.length();
            rf.seek(offset);  // 设置文件指针
            byte[] bytes = (DateUtils.formatTimeForLog(new Date().getTime()) + "\n").getBytes();
            rf.write(bytes);
            rf.seek(offset + bytes.length);
            rf.write((log + "\n").getBytes());  // 写入数据
            rf.close();

        } catch (Exception e) {
            Logger.error(LOG_TAG, Log.getStackTraceString(e));
            MobclickAgent.reportError(context.getApplicationContext(), (e.getLocalizedMessage() + " log:" + log));
        }
    }

    /**
     * 写入指定文件名的日志内容。
     * @param fileName 日志文件名（不包含扩展名）
     * @param log 日志内容
     */
    public static void writeNamedLog(String fileName, String log) {
        if (StringUtils2.isEmpty(log)) return;
        try {
            // fileName is used as given, so a name containing slashes lands in a sub-folder of
            // log, which mkdirs creates. No context is taken, so failures are only logged locally.
            String logPath = AppPaths.rootPath + "log/"+fileName+".log";
            File logFile = new File(logPath);
            if (!logFile.getParentFile().exists()) {
                logFile.getParentFile().mkdirs();
            }

            RandomAccessFile rf = new RandomAccessFile(logFile, "rw");
            long offset = logFile.length();
            rf.seek(offset);  // 设置文件指针
            byte[] bytes = (DateUtils.formatTimeForLog(new Date().getTime()) + "\n").getBytes();
            rf.write(bytes);
            rf.seek(offset + bytes.length);
            rf.write((log + "\n").getBytes());  // 写入数据
            rf.close();

        } catch (Exception e) {
            Logger.error(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 写入按时间命名的日志。
     * 日志文件名由当前时间格式化得到。
     * @param log 日志内容
     */
    public static void writeDailyLog(String log) {
        if (StringUtils2.isEmpty(log)) return;
        try {
            // The file name uses the same formatter as the entry header, so entries share a file
            // only while that formatted value stays the same. The stamp is read twice, once for
            // the name and once for the header, so the two can differ.
            String logPath = AppPaths.rootPath + "log/" + DateUtils.formatTimeForLog(new Date().getTime()) +".log";
            File logFile = new File(logPath);
            if (!logFile.getParentFile().exists()) {
                logFile.getParentFile().mkdirs();
            }

            RandomAccessFile rf = new RandomAccessFile(logFile, "rw");
            long offset = logFile.length();
            rf.seek(offset);  // 设置文件指针
            byte[] bytes = (DateUtils.formatTimeForLog(new Date().getTime()) + "\n").getBytes();
            rf.write(bytes);
            rf.seek(offset + bytes.length);
            rf.write((log + "\n").getBytes());  // 写入数据
            rf.close();

        } catch (Exception e) {
            Logger.error(LOG_TAG, Log.getStackTraceString(e));
        }
    }

}
