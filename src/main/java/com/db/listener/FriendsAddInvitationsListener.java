/*
 * Single-method callback whose onCompleted receives one string.
 */
package com.db.listener;

public abstract interface FriendsAddInvitationsListener
{
    public abstract void onCompleted(String paramString);
}
