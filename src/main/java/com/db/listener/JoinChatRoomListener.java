/*
 * Three outcomes: plain completion, an exception with a string, and a separate no-argument
 * onExistentChatRoom.
 */
package com.db.listener;

public abstract interface JoinChatRoomListener
{
    public abstract void onCompleted();

    public abstract void onException(String paramString);

    public abstract void onExistentChatRoom();
}
