/*
 * Download callback: a File on success, a string on failure, and two long values per onLoading
 * call.
 */
package com.db.listener;

import java.io.File;

public abstract interface HttpDownloaBack
{
    public abstract void onDownloadSuccesson(File paramFile);

    public abstract void onDownloadfail(String paramString);

    public abstract void onLoading(long paramLong1, long paramLong2);
}
