/*
 * Single-method callback that receives one DBMessage per call.
 */
package com.db.listener;

import com.db.messageEntity.DBMessage;

public abstract interface DBMessageListener
{
    public abstract void onMessageReceived(DBMessage paramDBMessage);
}
