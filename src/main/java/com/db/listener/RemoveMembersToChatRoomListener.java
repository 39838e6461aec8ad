/*
 * Callback: completion takes no arguments, and exception carries a string.
 */
package com.db.listener;

public abstract interface RemoveMembersToChatRoomListener
{
    public abstract void onCompleted();

    public abstract void onException(String paramString);
}
