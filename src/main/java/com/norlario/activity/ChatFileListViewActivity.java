package com.norlario.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.norlario.R;
import com.norlario.customViews.FilesListView;
import com.norlario.utils.FileUtils;
import com.norlario.utils.FormatTimeUtils;
import com.db.DBClient;
import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBUserBean;
import com.db.bean.im.PictureBean;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBFileMessageBoby;
import com.db.utils.DBChatType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the file messages of one chat, grouped into today, this week, this month and older
 * sections, each with a header label on its first item.
 */
public class ChatFileListViewActivity extends ActivityGlobalFrame {

    /**
     * Id read from the "userId" extra and passed with dbChatType to the file-message query.
     */
    private String usreId;
    /**
     * When non-empty, this name becomes the source name of every listed file, and no per-message
     * contact or room lookup is done.
     */
    private String chatName;
    private View view;

    private DBChatType dbChatType;
    private FilesListView lv_all_files;
    /**
     * Final display order: today's files, then this week's, this month's and older ones, filled in
     * initView().
     */
    private List<PictureBean> list;
    private DBUserBean dbUserBean;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_chat_file_listview, null);
        getTitleMain().titleSetTitleText("聊天文件");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatFileListViewActivity.this.finish();
            }
        });
        // The extras must be read before initView() runs, because the query and the source-name
        // logic use them.
        usreId = getIntent().getStringExtra("userId");
        chatName = getIntent().getStringExtra("chatName");
        dbChatType = (DBChatType) getIntent().getSerializableExtra("chatType");

        initView();
        return view;
    }

    private void initView() {
        // The current user's id is used below to skip group messages whose other id is the user's
        // own id.
        dbUserBean = DBClient.getInstance().getCurrentUser();
        list = new ArrayList<>();

        //文件
        lv_all_files = (FilesListView) view.findViewById(R.id.lv_all_files);
        // If this returns null, the list is left empty and the view shows no data.
        List<DBMessage> dbMessageList = DBClient.getInstance().getChatMessageFileWithUserId(usreId,dbChatType);

        if (null != dbMessageList) {
            //文件分类列表
            //非今日、非本周、非本月
            List<PictureBean> fileList = new ArrayList<>();
            //今日
            Date dayBegin = FormatTimeUtils.getDayBegin();
            List<PictureBean> dayPictureList = new ArrayList<>();
            //本周
            Date beginDayOfWeek = FormatTimeUtils.getBeginDayOfWeek();
            List<PictureBean> weekFileList = new ArrayList<>();
            //本月
            Date beginDayOfMonth = FormatTimeUtils.getBeginDayOfMonth();
            List<PictureBean> monthFileList = new ArrayList<>();

            for (DBMessage dbMessage : dbMessageList) {
                // The body is cast to a file body; a message whose body is null is skipped
                // entirely.
                DBFileMessageBoby dbFileMessageBoby = (DBFileMessageBoby) dbMessage.getDbObjectMessage();
                if (null != dbFileMessageBoby) {
                    PictureBean picture = new PictureBean();
                    picture.setMessageId(dbMessage.getDbObjectMessage().getMessageId());
                    // The numeric chat time is passed as a string to getTime(), which gives
                    // "HH:mm" for today or "MM-dd" otherwise.
                    picture.setChatTime(getTime(String.valueOf(dbMessage.getChatTime())));
                    picture.setDbFileMessageBoby(dbFileMessageBoby);
                    // Marked local only when a path is stored and a file exists at it; an empty
                    // path counts as not local.
                    if (!TextUtils.isEmpty(dbFileMessageBoby.getFilePath()) && FileUtils.fileIsExists(dbFileMessageBoby.getFilePath())) {
                        picture.setLocalFile(true);
                    } else {
                        picture.setLocalFile(false);
                    }

                    String fromNmae = null;
                    //记录文件来源名称
                    if (!TextUtils.isEmpty(chatName)) {
                        picture.setFromName(chatName);
                    } else {
                        // This local dbChatType shadows the field and comes from the message
                        // itself. The name stays null if the contact or room is not found, or the
                        // type is neither single nor group chat.
                        DBChatType dbChatType = dbMessage.getDbChatType();
                        if (DBChatType.SINGLE_CHAT == dbChatType) {
                            DBContacts dbContacts = DBClient.getInstance().getLocalUserIdDBContacts(dbMessage.getOtherId());
                            if (null != dbContacts) {
                                fromNmae = dbContacts.getNickname();
                            }
                        } else if (DBChatType.GROUP_CHAT == dbChatType) {
                            String roomId = dbMessage.getOtherId();
                            if (!TextUtils.isEmpty(roomId) && !roomId.equals(dbUserBean.getUserId())) {
                                DBChatRoom dbChatRoom = DBClient.getInstance().getLocalDBChatRoom(roomId);
                                if (null != dbChatRoom) {
                                    fromNmae = dbChatRoom.getName();
                                }
                            }
                        }
                        picture.setFromName(fromNmae);
                    }
                    picture.setDbMessage(dbMessage);

                    // Buckets are tested from newest to oldest and the first match wins, so a
                    // message from this morning lands only in today even though it is also in this
                    // week. Comparisons are strict, so a message stamped exactly at the start of
                    // today falls into the week bucket.
                    long chatTime = dbMessage.getChatTime();
                    if (chatTime > dayBegin.getTime()){
                        //今日
                        if (dayPictureList.size() == 0) {
                            picture.setFileTime("今日");
                        }
                        dayPictureList.add(picture);
                    } else if (chatTime > beginDayOfWeek.getTime()) {
                        //本周
                        if (weekFileList.size() == 0) {
                            picture.setFileTime("本周");
                        }
                        weekFileList.add(picture);
                    } else if (chatTime > beginDayOfMonth.getTime()) {
                        //本月
                        if (monthFileList.size() == 0) {
                            picture.setFileTime("本月");
                        }
                        monthFileList.add(picture);
                    } else {
                        //其它时间
                        if (fileList.size() == 0) {
                            // The older section's header is the date of its first message, not a
                            // fixed word.
                            picture.setFileTime(FormatTimeUtils.formatTime(chatTime, "yyyy-MM-dd"));
                        }
                        fileList.add(picture);
                    }
                }
            }
            // Appending in this order puts each section after the newer ones, regardless of the
            // order the messages came in.
            list.addAll(dayPictureList);
            list.addAll(weekFileList);
            list.addAll(monthFileList);
            list.addAll(fileList);

            // Data and the item listener are set only when at least one file was found.
            if (list.size() > 0) {
                lv_all_files.setData(list, FilesListView.TYPE_CHAT_FILE);
                lv_all_files.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    }
                });
            }
        }
    }

    /**
     * Returns "--" when the input is not a valid long. For a message sent today at 14:05 it
     * returns "14:05"; for one from another day it returns only month and day.
     */
    private String getTime(String millisecond) {
        String sendTime = "--";
        try {
            long ms = Long.parseLong(millisecond);
            String messageTime = FormatTimeUtils.formatTime(ms, "yyyy-MM-dd HH:mm");
            String curTime = FormatTimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
            String messageMMDD = FormatTimeUtils.formatTime(ms, "MM-dd");
            String messageHHmm = FormatTimeUtils.formatTime(ms, "HH:mm");
            // The full "yyyy-MM-dd HH:mm" string contains today's "yyyy-MM-dd" only when the
            // message falls on the current calendar day.
            if (messageTime.contains(curTime)) {
                sendTime = messageHHmm;
            } else {
                sendTime = messageMMDD;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return sendTime;
    }

}
