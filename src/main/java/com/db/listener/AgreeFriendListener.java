/*
 * Callback: a string result on completion, and a string message on exception.
 */
package com.db.listener;

public abstract interface AgreeFriendListener
{
    public abstract void onCompleted(String paramString);

    public abstract void onException(String paramString);
}
