/*
 * Callback with a no-argument completion and a string on exception.
 */
package com.db.listener;

public abstract interface AddMembersToChatRoomListener
{
    public abstract void onCompleted();

    public abstract void onException(String paramString);
}
