/*
 * Shows one file message from a chat, lets the user download it and then open it in another app.
 * initView(Bundle) reads the message id, the open mode and the chat type from the launching
 * intent, loads the message and its file body, works out the size, and fills the screen in
 * setNormalViewData. The main button either starts download(), whose callbacks update the progress
 * and redraw the screen, or calls openFile once the stored path points at a real file. The call in
 * responseBodyCall is shared by the back arrow, the cancel icon and onDestroy, which each cancel
 * it. After a successful download the updated body is returned to the caller with RESULT_OK.
 */
package com.norlario.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.dialog.ListViewBottomDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.FileUtils;
import com.norlario.utils.PLog;
import com.norlario.utils.StringUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.db.DBClient;
import com.db.bean.DBConversation;
import com.db.bean.DBUserBean;
import com.db.listener.HttpDownloaBack;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBFileMessageBoby;
import com.db.utils.DBChatType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Its screen swaps between a button area and a download area, and the title bar's right icon opens
 * a bottom menu built from dialogData.
 */
public class FileDownloadActivity extends ActivityGlobalFrame implements View.OnClickListener {

    /**
     * Open modes read from the "type" extra; only TYPE_OPEN_FILE and TYPE_COLLECTION_FILE change
     * behaviour in this class.
     */
    public static final int TYPE_OPEN_FILE = 1;
    public static final int TYPE_CLOSE_FILE = 2;
    public static final int TYPE_COLLECTION_FILE = 3;

    private ImageView iv_message_file;
    private TextView tv_file_name;
    private TextView tv_file_hint_1;
    private TextView tv_file_hint_2;
    private TextView tv_btn;
    private NumberProgressBar number_progress_bar;//下载的进度
    private ListViewBottomDialog dialog;
    private LinearLayout ll_download_Part;//下载的UI区域
    private LinearLayout ll_btn_Part;//下载的按钮
    /**
     * Readable total size such as "2.0KB". It is built in setNormalViewData and shown again in
     * every progress line.
     */
    private String fileSize;

    private DBUserBean dbUserBean;
    private DBMessage dbMessage;
    private DBFileMessageBoby dbFileMessageBoby;
    private int type;
    /**
     * The running download call; it stays null until the first download() and is set back to null
     * in onDestroy.
     */
    private Call<ResponseBody> responseBodyCall;
    private View view;
    private List<String> dialogData;

    /**
     * Total size taken from the message, kept in three units so the size text can pick one without
     * converting again.
     */
    private double fileSizeByte;
    private double fileSizeKB;
    private double fileSizeMB;

    /**
     * Icons indexed by the body's file type, so a file type must fall within 0 to 12.
     */
    private int[] fileImage = new int[]{
            R.mipmap.message_file_normal,
            R.mipmap.message_file_txt,
            R.mipmap.message_file_zip,
            R.mipmap.message_file_pdf,
            R.mipmap.message_file_word,
            R.mipmap.message_file_excel,
            R.mipmap.message_file_visio,
            R.mipmap.message_file_ppt,
            R.mipmap.message_file_onenote,
            R.mipmap.message_file_psd,
            R.mipmap.message_file_audio,
            R.mipmap.message_file_video,
            R.mipmap.message_file_image
    };

    /**
     * MIME types indexed by the same file type as fileImage. The last entry is only a prefix, and
     * openFile completes it with the file's extension.
     */
    private String[] appOpen = new String[]{
            "text/plain",//默认打开方式全部写成这个了
            "text/plain",//txt
            "application/zip",//zip
            "application/pdf",//pdf
            "application/msword",//word
            "application/vnd.ms-excel",//excel
            "application/vnd.visio",//visio
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",//ppt
            "text/plain",//onenote
            "image/x-photoshop",//psd
            "audio/mpeg",//audio
            "video/mp4",//video
            "image/",//拼接文件后缀
    };

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_file_download, null);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (responseBodyCall != null) {
                    responseBodyCall.cancel();
                }
                finish();
            }
        });
        getTitleMain().showImageTitleRightOnePartView(R.mipmap.file_more);
        getTitleMain().setTitleRightTwoPartViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built again on every tap, so menu entries added to dialogData
                // later on show up the next time it opens.
                dialog = DialogUtils.createListViewBottomDialog(context, dialogData, new ListViewBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClickListener(int position, String str) {
                        dialog.dismiss();
                        // Entries are matched by their label text, so each label here must match
                        // the strings added in setDialogData and setNormalViewData exactly.
                        if (str.equals("发送给联系人")) {
                            if (dbMessage != null) {
                                startActivity(new Intent(FileDownloadActivity.this,
                                        SendCardToChatActivity.class)
                                        .putExtra("type", 1002)
                                        .putExtra("messageId", dbMessage.getDbObjectMessage().getMessageId()));
                            }
                        } else if (str.equals("收藏")) {
                            // 收藏暂不处理
                        } else if (str.equals("查看全部文件")) {
                            // The finish is delayed by 200 ms, so the file list activity below
                            // starts first and this screen closes after it.
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 200);
                            // The conversation is looked up by the message's other party and the
                            // "chatType" extra, so a caller opening with TYPE_OPEN_FILE must pass
                            // that extra.
                            if (type == TYPE_OPEN_FILE && dbMessage != null) {
                                DBConversation dbConversation = DBClient.getInstance().getConversation(dbMessage.getOtherId(), (DBChatType) getIntent().getSerializableExtra("chatType"));
                                if (dbConversation != null) {
                                    startActivity(new Intent(context, ChatFileListViewActivity.class)
                                            .putExtra("userId", dbConversation.getUserId())
                                            .putExtra("chatType", dbConversation.getChatType())
                                            .putExtra("chatName", dbConversation.getNickName())
                                    );
                                }
                            }
                        } else if (str.equals("用其它应用打开")) {
                            // The open-with entry only acts when the stored path names an existing
                            // file; otherwise the tap does nothing.
                            if (!TextUtils.isEmpty(dbFileMessageBoby.getFilePath()) && FileUtils.fileIsExists(dbFileMessageBoby.getFilePath())) {
                                openFile(new File(dbFileMessageBoby.getFilePath()), dbFileMessageBoby.getFileType());
                            }
                        }
                    }
                });
                dialog.show();
            }
        });

        // type must be read before initView() runs, because setDialogData uses it to decide
        // whether to add the view-all-files entry.
        type = getIntent().getIntExtra("type", -1);
        dbMessage = DBClient.getInstance().getDBMessage(getIntent().getStringExtra("messageId"));
        dbUserBean = DBClient.getInstance().getCurrentUser();

        // The message body is cast straight to the file body, so the message id must belong to a
        // file message. A missing message leaves the body null, and the error branch of
        // setNormalViewData is used.
        dbFileMessageBoby = dbMessage != null ? (DBFileMessageBoby) dbMessage.getDbObjectMessage() : null;
        if (dbFileMessageBoby != null) {
            fileSizeByte = dbFileMessageBoby.getFileSize();
            // Plain double division keeps fractions, for example 1536 bytes gives 1.5 KB and about
            // 0.0015 MB.
            fileSizeKB = fileSizeByte / 1024;
            fileSizeMB = fileSizeKB / 1024;
        }


        initView();
        return view;
    }

    /**
     * setDialogData must run before setNormalViewData, because the latter adds to dialogData.
     */
    private void initView() {
        setDialogData();
        iv_message_file = (ImageView) view.findViewById(R.id.iv_message_file);
        tv_file_name = (TextView) view.findViewById(R.id.tv_file_name);
        tv_file_hint_1 = (TextView) view.findViewById(R.id.tv_file_hint_1);
        tv_file_hint_2 = (TextView) view.findViewById(R.id.tv_file_hint_2);
        tv_btn = (TextView) view.findViewById(R.id.tv_btn);
        number_progress_bar = (NumberProgressBar) view.findViewById(R.id.number_progress_bar);
        ll_download_Part = (LinearLayout) view.findViewById(R.id.ll_download_Part);
        ll_btn_Part = (LinearLayout) view.findViewById(R.id.ll_btn_Part);

        view.findViewById(R.id.iv_cancel).setOnClickListener(this);

        setNormalViewData();
    }

    /**
     * Redraws the idle state from the current body. It also runs again after each download success
     * or failure, so it reads a path and download size that may have changed.
     */
    private void setNormalViewData() {
        if (dbFileMessageBoby != null) {
            int fileType = dbFileMessageBoby.getFileType();
            String fileName = dbFileMessageBoby.getFileName();
            getTitleMain().titleSetTitleText(fileName);
            iv_message_file.setImageResource(fileImage[fileType]);
            tv_file_name.setText(fileName);
            // The unit is picked by size. For 500 bytes the KB value is below 1, so the text is
            // "500.0B", since a double is joined to the string. 2048 bytes is 2.0 KB with MB below
            // 1, so KB is used. 3145728 bytes is 3.0 MB and takes the last branch.
            if (fileSizeKB < 1) {
                fileSize = fileSizeByte + "B";
            } else if (fileSizeKB > 0 && fileSizeMB < 1) {
                fileSize = StringUtils.getInterceptOne(fileSizeKB) + "KB";
            } else {
                fileSize = StringUtils.getInterceptOne(fileSizeMB) + "MB";
            }

            // A stored path that names an existing file counts as downloaded, and the button
            // becomes an open-with action that is also added to the menu.
            if (!TextUtils.isEmpty(dbFileMessageBoby.getFilePath()) && FileUtils.fileIsExists(dbFileMessageBoby.getFilePath())) {
                tv_file_hint_1.setText(fileSize);
                tv_file_hint_2.setText("本应用暂时不能打开该文件,请选择其它方式开打");
                tv_btn.setText("用其它应用打开");
                dialogData.add("用其它应用打开");
            } else {
                tv_file_hint_1.setText("本应用暂时不能打开该文件,请选择其它方式开打");
                tv_file_hint_2.setVisibility(View.INVISIBLE);
                // onLoading writes the bytes received into the body, so a download that was
                // cancelled partway leaves a nonzero size and the button reads as
                // continue-download, not download with size.
                tv_btn.setText(dbFileMessageBoby.getDownloadSize() == 0 ?
                        ("下载 (" + fileSize + ")")
                        :
                        "继续下载");
            }
            tv_btn.setOnClickListener(this);
        } else {
            setErrorViewData();
            tv_btn.setOnClickListener(null);
        }
    }


    private void setErrorViewData() {

    }


    /**
     * Handles both the cancel icon and the main button; the button listener is only set while the
     * file body exists.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel://取消下载
                // Cancelling enables the button again and clears the bar to 0, but keeps the
                // download area visible until the call reports back.
                tv_btn.setEnabled(true);
                if (responseBodyCall != null) {
                    responseBodyCall.cancel();
                }
                number_progress_bar.setProgress(0);
                break;
            case R.id.tv_btn://用其他应用打开  ||  下载
                if (TextUtils.isEmpty(dbFileMessageBoby.getFilePath()) || (!FileUtils.fileIsExists(dbFileMessageBoby.getFilePath()))) {
                    // The button is disabled while a download runs. The cancel icon, or the end
                    // of the download, enables it again.
                    tv_btn.setEnabled(false);
                    showOrHideView(true);
                    download();
                } else {
                    openFile(new File(dbFileMessageBoby.getFilePath()), dbFileMessageBoby.getFileType());
                }
                break;
        }

    }

    /**
     * The call returned here is kept so that later cancels reach it. The callbacks post every view
     * change to the main thread through runOnUiThread.
     */
    private void download() {
        responseBodyCall = dbMessage.breakpointDownLoadMessageFile(new HttpDownloaBack() {
            @Override
            public void onLoading(long downloaded, long total) {
                // Storing the downloaded amount on the body is what lets setNormalViewData later
                // choose the continue-download label.
                dbFileMessageBoby.setDownloadSize(downloaded);
                // Progress is scaled by 10000, for example 512 of 1024 bytes gives 0.5 × 10000 =
                // 5000. It divides by the size stored on the message, not by the total passed to
                // this callback.
                float progress = ((float) downloaded / dbFileMessageBoby.getFileSize() * 10000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // These locals hide the fields of the same names, so only the downloaded
                        // amount is formatted here, by the same unit rules used for the total
                        // size.
                        double fileSizeByte = downloaded;
                        double fileSizeKB = fileSizeByte / 1024;
                        double fileSizeMB = fileSizeKB / 1024;
                        String downloadedFileSize ;
                        if (fileSizeKB < 1) {
                            downloadedFileSize = fileSizeByte + "B/";
                        } else if (fileSizeKB > 0 && fileSizeMB < 1) {
                            downloadedFileSize = StringUtils.getInterceptOne(fileSizeKB) + "KB/";
                        } else {
                            downloadedFileSize= StringUtils.getInterceptOne(fileSizeMB) + "MB/";
                        }
                        tv_file_hint_1.setText("正在下载...(" + downloadedFileSize + fileSize + ")");
                        number_progress_bar.setProgress((int) progress);
                        PLog.d(tag, "setProgress" + progress);
                    }
                });
            }

            @Override
            public void onDownloadSuccesson(final File file) {
                FileDownloadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOrHideView(false);
                        // Saving the path first makes setNormalViewData below find the file and
                        // switch the button to open-with.
                        dbFileMessageBoby.setFilePath(file.getPath());
                        showToast(file.getAbsolutePath());

                        Intent intent = new Intent();
                        intent.putExtra("messageId", dbFileMessageBoby.getMessageId());
                        intent.putExtra("dbFileMessageBoby", dbFileMessageBoby);
                        // The caller gets back the message id and the updated body, so it can keep
                        // the new path.
                        setResult(RESULT_OK, intent);
                        setNormalViewData();
                    }
                });
            }

            @Override
            public void onDownloadfail(String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOrHideView(false);
                        setNormalViewData();
                    }
                });

            }
        });
    }


    /**
     * Builds a VIEW intent for the file with a MIME type chosen from appOpen by file type. Any
     * exception, such as no app to handle the intent, ends in a toast.
     */
    private void openFile(File file, int fileState) {
        try {
            //android获取一个用于打开文件的intent
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // android设置intent的data和Type属性。 
            Uri uri = Uri.fromFile(file);
            // Only file type 12 adds the lowercased extension, for example "photo.JPG" gives
            // "image/" + "jpg" = "image/jpg". Every other type uses its table entry as it is.
            String type = appOpen[fileState] + (fileState == 12 ? file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase() : "");
            intent.setDataAndType(uri, type);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("无法开打文件");
        }
    }

    /**
     * The hint is reset to a zero-progress line on both paths, before setNormalViewData or later
     * progress updates overwrite it.
     */
    private void showOrHideView(boolean isdownload) {
        tv_file_hint_1.setText("正在下载...(0/" + fileSize + ")");
        if (isdownload) {
            ll_download_Part.setVisibility(View.VISIBLE);
            ll_btn_Part.setVisibility(View.GONE);
        } else {
            ll_download_Part.setVisibility(View.GONE);
            ll_btn_Part.setVisibility(View.VISIBLE);
            // Enabling the button only when hiding the download area matches the disable done in
            // onClick before download() starts.
            tv_btn.setEnabled(true);
        }
    }

    private void setDialogData() {
        dialogData = new ArrayList<>();
        dialogData.add("发送给联系人");
        // The collection mode gets no view-all-files entry. The open-with entry is added later,
        // once a file exists on disk.
        if (type != TYPE_COLLECTION_FILE) {
            dialogData.add("查看全部文件");
        }

    }

    /**
     * Dismisses the menu and cancels any running download, so no callback reaches this screen
     * after it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (responseBodyCall != null) {
            responseBodyCall.cancel();
            responseBodyCall = null;
        }
    }
}
