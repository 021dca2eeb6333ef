/*
 * The two storage places named in the log package: internal storage and the SD card.
 */
package cn.uc.gamesdk.log;

public enum StorageType {
    INTERNAL, SDCARD
}
