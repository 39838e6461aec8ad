/*
 * Single-method callback that receives one string argument per call.
 */
package com.db.listener;

public abstract interface ChangeChatRoomMemberListener
{
    public abstract void onChangeChatRoomMember(String paramString);
}
