/*
 * Connection-state callback: authenticated and onConnected take no arguments, and onDisconnected
 * receives a DBError.
 */
package com.db.listener;

import com.db.utils.DBError;

public abstract interface MyConnectionListener
{
    public abstract void authenticated();

    public abstract void onConnected();

    public abstract void onDisconnected(DBError paramDBError);
}
