/*
 * Callback delivering a list of DBChatRoom on completion, or a string on exception.
 */
package com.db.listener;

import com.db.bean.DBChatRoom;

import java.util.List;

public abstract interface AllChatRoomListener
{
    public abstract void onCompleted(List<DBChatRoom> paramList);

    public abstract void onException(String paramString);
}
