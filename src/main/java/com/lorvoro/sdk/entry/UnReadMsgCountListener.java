package com.lorvoro.sdk.entry;

/**
 * Hears changes of the unread message counts.
 */
public interface UnReadMsgCountListener {
    /**
     * Counts of unread messages from friends and from strangers.
     */
    void onUnReadMsgCountChanged(int friends, int strangers);
}
