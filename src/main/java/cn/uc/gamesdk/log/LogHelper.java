/*
 * Each method builds one backtick-joined line and hands it to GameLogger with a LogType, and most
 * also echo to logcat. The four-argument logEvent also times a phase between an enter event and a
 * cost event, keeping start times through GameLogger under the key tag.method.
 */
package cn.uc.gamesdk.log;

import android.util.Log;

import cn.uc.gamesdk.app.GameConfig;

/**
 * SDK的日志入口：输出到logcat并通过GameLogger写入对应类型的日志文件。
 * 一行日志的各字段以`分隔。
 */
public class LogHelper {
    private static final String SEP = "`";
    private static final String EVENT_ENTER = "enter";
    private static final String EVENT_COST = "cost";

    public static void debug(String tag, String method, String msg) {
        Log.d(tag, method + ": " + msg);
        // debug and log both file their lines as DEBUG; only the logcat level differs.
        GameLogger.write(tag + SEP + method + SEP + msg, LogType.DEBUG);
    }

    public static void log(String tag, String method, String msg) {
        Log.i(tag, method + ": " + msg);
        GameLogger.write(tag + SEP + method + SEP + msg, LogType.DEBUG);
    }

    public static void logFailure(String tag, String method, String msg) {
        Log.w(tag, method + ": " + msg);
        GameLogger.write(tag + SEP + method + SEP + msg, LogType.WARN);
    }

    public static void error(String tag, String method, String msg, Throwable e) {
        Log.e(tag, method + ": " + msg, e);
        // A null throwable still adds an empty last field: error("A","m","x",null) writes
        // "A`m`x`".
        GameLogger.write(tag + SEP + method + SEP + msg + SEP + stackTrace(e), LogType.ERROR);
    }

    public static void logError(String tag, String method, String category, String msg, Throwable e,
            int code) {
        Log.e(tag, method + ": [" + category + "," + code + "] " + msg, e);
        GameLogger.write(tag + SEP + method + SEP + category + SEP + code + SEP + msg + SEP
                + stackTrace(e), LogType.ERROR);
    }

    // 统计：编码、结果、附加信息
    public static void logStat(String code, String result, String msg) {
        // Statistics lines skip logcat and go only to the STAT log.
        GameLogger.write(code + SEP + result + SEP + msg, LogType.STAT);
    }

    // 统计一个事件
    public static void logEvent(String event, String data, String msg) {
        GameLogger.write(event + SEP + data + SEP + msg, LogType.STAT);
    }

    /**
     * 环节事件：enter记下开始时间，cost写出自enter以来的耗时(ms)；
     * statcost_filter中列出的环节(tag.method)不计时
     */
    public static void logEvent(String tag, String method, String event, String msg) {
        // The event is logged before the filter check, so filtered phases still show up in the
        // log.
        log(tag, method, event + " " + msg);
        String id = tag + "." + method;
        if (GameConfig.statCostFilter.contains(id)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (EVENT_ENTER.equals(event)) {
            GameLogger.setStartTime(id, now);
        } else if (EVENT_COST.equals(event) && GameLogger.hasStartTime(id)) {
            long cost = now - GameLogger.getStartTime(id);
            GameLogger.clearStartTime(id);
            GameLogger.write(id + SEP + EVENT_COST + SEP + cost + SEP + msg, LogType.STAT);
        }
    }

    private static String stackTrace(Throwable e) {
        return e == null ? "" : Log.getStackTraceString(e);
    }
}
