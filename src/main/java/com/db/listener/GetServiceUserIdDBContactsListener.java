/*
 * Callback: a list of DBContacts on completion. Unlike its sibling listeners here, onError takes
 * only a string, with no code.
 */
package com.db.listener;

import com.db.bean.DBContacts;

import java.util.List;

public abstract interface GetServiceUserIdDBContactsListener
{
    public abstract void onCompleted(List<DBContacts> paramList);

    public abstract void onError(String paramString);

    public abstract void onException(String paramString);
}
