/*
 * Plays the video attached to a chat message whose id arrives in the "messageId" intent extra.
 * onCreate looks the message up through DBClient and plays the local file at once when its path
 * exists on disk. Otherwise it calls messageDownload, whose success callback feeds the downloaded
 * file to the same player. When the message or its video body is missing, a single-button dialog
 * is shown and confirming it closes the screen. The player reports back through EasyVideoCallback,
 * but every callback is left empty.
 */
package com.norlario.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.norlario.R;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.FileUtils;
import com.db.DBClient;
import com.db.listener.HttpDownloaBack;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBVideoMessageBoby;

import java.io.File;

/**
 * 播放视频
 */
public class ShowVideoActivity extends BaseActivity implements EasyVideoCallback{
    /**
     * Message looked up by id in onCreate; null when the id is unknown. messageDownload also needs
     * it to start the download.
     */
    private DBMessage dbMessage;
    /**
     * Video body taken from dbMessage; while it stays null, onCreate shows the error dialog
     * instead of playing.
     */
    private DBVideoMessageBoby dbVideoMessageBoby;

    private EasyVideoPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        mPlayer = (EasyVideoPlayer) findViewById(R.id.playbackView);
        mPlayer.setCallback(this);
        dbMessage= DBClient.getInstance().getDBMessage(getIntent().getStringExtra("messageId"));
        if (dbMessage!=null)
            dbVideoMessageBoby=(DBVideoMessageBoby)dbMessage.getDbObjectMessage();
        if (dbVideoMessageBoby!=null){
            // An empty path and a path that points at no file both go to the download branch.
            if (!TextUtils.isEmpty(dbVideoMessageBoby.getFilePath())&&FileUtils.fileIsExists(dbVideoMessageBoby.getFilePath())){
                mPlayer.setSource(Uri.parse(dbVideoMessageBoby.getFilePath()));
                mPlayer.start();
            }else{
                messageDownload(dbVideoMessageBoby.getFileUrl(),System.currentTimeMillis()+"");
            }
        }else{
            DialogUtils.createSingleDialog(context, "", "文件损坏!", new DialogUtils.SingleClickListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
        }
    }

    private void messageDownload(String url,String createFileName) {
        // The download runs through the message object. Each UI step in the callbacks is posted
        // with runOnUiThread, so the player and the dialogs are touched only on the main thread.
        dbMessage.downLoadMessageFile(false,new HttpDownloaBack() {
            @Override
            public void onLoading(long total, long current) {
            }

            @Override
            public void onDownloadSuccesson(final File data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPlayer.setSource(Uri.parse(data.getPath()));
                        mPlayer.start();
                    }
                });
            }

            @Override
            public void onDownloadfail(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No dialog is raised for a screen that is already closing.
                        if (isFinishing()) {
                            return;
                        }
                        DialogUtils.createSingleDialog(context, "", "下载失败!", new DialogUtils.SingleClickListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * These playback callbacks do nothing; they only satisfy EasyVideoCallback.
     */
    @Override
    public void onStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {

    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {

    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {

    }
}
