/*
 * Callback: a DBUserBean on completion, an int code and a string on error, and a string on
 * exception.
 */
package com.db.listener;

import com.db.bean.DBUserBean;

public abstract interface LoginListener
{
    public abstract void onCompleted(DBUserBean paramDBUserBean);

    public abstract void onError(int paramInt, String paramString);

    public abstract void onException(String paramString);
}
