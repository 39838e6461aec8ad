/*
 * Callback with a no-argument completion and a string on exception.
 */
package com.db.listener;

public abstract interface LeaveChatRoomListener
{
    public abstract void onCompleted();

    public abstract void onException(String paramString);
}
