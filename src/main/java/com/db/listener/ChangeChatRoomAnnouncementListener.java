/*
 * Callback with a no-argument completion and a string-carrying exception method.
 */
package com.db.listener;

public abstract interface ChangeChatRoomAnnouncementListener
{
    public abstract void onCompleted();

    public abstract void onException(String paramString);
}
