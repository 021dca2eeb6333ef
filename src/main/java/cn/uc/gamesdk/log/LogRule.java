/*
 * The fields are set once in the constructor and only read afterwards through the getters.
 */
package cn.uc.gamesdk.log;

/**
 * 日志保存规则：日志类型、保留天数、无网络时是否写入内部存储
 */
public class LogRule {
    private LogType logType;
    private int expiryDays;
    private boolean internalFallback;

    public LogRule(LogType logType, int expiryDays, boolean internalFallback) {
        this.logType = logType;
        this.expiryDays = expiryDays;
        this.internalFallback = internalFallback;
    }

    public LogType getLogType() {
        return logType;
    }

    public int getExpiryDays() {
        return expiryDays;
    }

    public boolean isInternalFallback() {
        return internalFallback;
    }
}
