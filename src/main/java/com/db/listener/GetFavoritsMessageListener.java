/*
 * Callback: a list of DBFavorite on completion, an int code and a string on error, and a string on
 * exception.
 */
package com.db.listener;

import com.db.bean.DBFavorite;

import java.util.List;

public abstract interface GetFavoritsMessageListener
{
    public abstract void onCompleted(List<DBFavorite> paramList);

    public abstract void onError(int paramInt, String paramString);

    public abstract void onException(String paramString);
}
