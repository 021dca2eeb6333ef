/*
 * Kinds of log line; LogHelper writes DEBUG, WARN, ERROR and STAT.
 */
package cn.uc.gamesdk.log;

public enum LogType {
    DEBUG, WARN, ERROR, UPDATE, STAT
}
