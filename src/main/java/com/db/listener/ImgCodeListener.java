/*
 * Callback: a string on completion, an int code and a string on error, and a string on exception.
 */
package com.db.listener;

public abstract interface ImgCodeListener
{
    public abstract void onCompleted(String paramString);

    public abstract void onError(int paramInt, String paramString);

    public abstract void onException(String paramString);
}
