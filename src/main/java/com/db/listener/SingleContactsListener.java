/*
 * Callback: one DBContacts on completion, an int code and a string on error, and a string on
 * exception.
 */
package com.db.listener;

import com.db.bean.DBContacts;

public abstract interface SingleContactsListener
{
    public abstract void onCompleted(DBContacts paramDBContacts);

    public abstract void onError(int paramInt, String paramString);

    public abstract void onException(String paramString);
}
