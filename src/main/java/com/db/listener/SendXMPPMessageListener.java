/*
 * Send-progress callback: onBeingSend and onCompleted take the DBMessage, and onException pairs a
 * string with that message.
 */
package com.db.listener;

import com.db.messageEntity.DBMessage;

public abstract interface SendXMPPMessageListener
{
    public abstract void onBeingSend(DBMessage paramDBMessage);

    public abstract void onCompleted(DBMessage paramDBMessage);

    public abstract void onException(String paramString, DBMessage paramDBMessage);
}
