/*
 * Row for file messages: it picks the sent or received file layout and shows the file's name, a
 * readable size, a type icon and a status text. Tapping hands the message to FileDownloadActivity
 * through ChatActivity. The body is re-read on every bind and null-guarded, so a message without a
 * body leaves the views unchanged.
 */
package com.norlario.customViews.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.activity.ChatActivity;
import com.norlario.activity.FileDownloadActivity;
import com.norlario.utils.FileUtils;
import com.norlario.utils.StringUtils;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBFileMessageBoby;
import com.db.utils.DBSendMessageState;

public class FileChatRow extends ChatRow {
    private ImageView iv_message_file;
    private TextView tv_download_state;
    private DBFileMessageBoby dbFileMessageBoby;
    private TextView tv_file_size;
    private TextView tv_file_name;
    /**
     * Thirteen icons indexed directly by the body's file type, so that type must be from 0 to 12.
     */
    private int fileImage[] = {
            R.mipmap.message_file_normal, R.mipmap.message_file_txt, R.mipmap.message_file_zip, R.mipmap.message_file_pdf,
            R.mipmap.message_file_word, R.mipmap.message_file_excel, R.mipmap.message_file_visio, R.mipmap.message_file_ppt,
            R.mipmap.message_file_onenote, R.mipmap.message_file_psd, R.mipmap.message_file_audio, R.mipmap.message_file_video,
            R.mipmap.message_file_image};

    public FileChatRow(Context context, DBMessage dbMessage, int position, BaseAdapter adpater) {
        super(context, dbMessage, position, adpater);
    }

    @Override
    protected void onInflatView() {
        if (dbMessage.isOwnSend()) {
            inflater.inflate(R.layout.row_sent_file, this);
        } else {
            inflater.inflate(R.layout.row_received_file, this);
        }
    }

    @Override
    protected void onFindViewById() {
        iv_message_file = (ImageView) findViewById(R.id.iv_message_file);
        tv_download_state = (TextView) findViewById(R.id.tv_download_state);
        tv_file_size = (TextView) findViewById(R.id.tv_file_size);
        tv_file_name = (TextView) findViewById(R.id.tv_file_name);
    }

    @Override
    protected void onSetUpView() {
        dbFileMessageBoby = (DBFileMessageBoby) dbMessage.getDbObjectMessage();
        if (dbFileMessageBoby != null) {
            tv_file_name.setText(dbFileMessageBoby.getFileName());
            long fileSize = dbFileMessageBoby.getFileSize();
            tv_file_size.setText(getFileSize(fileSize));
            if (dbMessage.isOwnSend()) {
                // Sent files show the sent text only after success; loading and failed both show
                // the not-sent text.
                if (DBSendMessageState.SEND_STATE_SUCCESS == dbMessage.getDbSendMessageState()) {
                    tv_download_state.setText("已发送");
                } else {
                    tv_download_state.setText("未发送");
                }
            } else {
                // Received files count as downloaded only when a path is recorded and the file
                // still exists on disk.
                if (!TextUtils.isEmpty(dbFileMessageBoby.getFilePath()) && FileUtils.fileIsExists(dbFileMessageBoby.getFilePath())) {
                    tv_download_state.setText("已下载");
                } else {
                    tv_download_state.setText("未下载");
                }
            }
            iv_message_file.setImageResource(fileImage[dbFileMessageBoby.getFileType()]);
        }
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
        // Registers the message with ChatActivity under its message id, then opens
        // FileDownloadActivity in open-file mode with that id and the conversation's chat type,
        // expecting a result under REQUEST_CODE_FILE_DOWNLOAD_SUCCESSON.
        if (dbFileMessageBoby != null) {
            ((ChatActivity) context).addDBMessageMap(dbMessage.getDbObjectMessage().getMessageId(), dbMessage);
            ((ChatActivity) context).startActivityForResult(new Intent(context, FileDownloadActivity.class).putExtra("messageId", dbMessage.getDbObjectMessage().getMessageId()).putExtra("type", FileDownloadActivity.TYPE_OPEN_FILE).putExtra("chatType", ((ChatActivity) context).getDBConversation().getChatType()), ChatActivity.REQUEST_CODE_FILE_DOWNLOAD_SUCCESSON);
        }
    }

    /**
     * Uses 1024-based units. Below 1 KB the raw double is printed, so 512 gives 512.0B and 0 gives
     * 0.0B. Below 1 MB the KB value goes through StringUtils.getInterceptOne, so 2048 passes 2.0
     * with a KB suffix. Larger sizes use MB, so 3145728 passes 3.0 with MB.
     */
    private String getFileSize(long fileSize) {
        double fileSizeByte = fileSize;
        double fileSizeKB = fileSizeByte / 1024;
        double fileSizeMB = fileSizeKB / 1024;
        String fileSizeSrt = "";
        if (fileSizeKB < 1) {
            fileSizeSrt = fileSizeByte + "B";
        } else if (fileSizeKB > 0 && fileSizeMB < 1) {
            fileSizeSrt = StringUtils.getInterceptOne(fileSizeKB) + "KB";
        } else {
            fileSizeSrt = StringUtils.getInterceptOne(fileSizeMB) + "MB";
        }
        return fileSizeSrt;
    }
}
