/*
 * Callback handing back one DBChatRoom on completion, or a string on exception.
 */
package com.db.listener;

import com.db.bean.DBChatRoom;

public abstract interface ChatRoomInfoListener
{
    public abstract void onCompleted(DBChatRoom paramDBChatRoom);

    public abstract void onException(String paramString);
}
