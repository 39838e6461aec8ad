/*
 * Callback: completion takes no arguments, and exception receives a string.
 */
package com.db.listener;

public abstract interface ChangeChatRoomNameListener
{
    public abstract void onCompleted();

    public abstract void onException(String paramString);
}
