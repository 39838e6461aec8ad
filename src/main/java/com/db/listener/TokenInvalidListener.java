/*
 * Single-method callback that receives one int argument per call.
 */
package com.db.listener;

public abstract interface TokenInvalidListener
{
    public abstract void onTokenInvalid(int paramInt);
}
