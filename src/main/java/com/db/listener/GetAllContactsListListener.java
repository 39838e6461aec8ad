/*
 * Callback: a list of DBContacts on completion, an int code and a string on error, and a string on
 * exception.
 */
package com.db.listener;

import com.db.bean.DBContacts;

import java.util.List;

public abstract interface GetAllContactsListListener
{
    public abstract void onCompleted(List<DBContacts> paramList);

    public abstract void onError(int paramInt, String paramString);

    public abstract void onException(String paramString);
}
