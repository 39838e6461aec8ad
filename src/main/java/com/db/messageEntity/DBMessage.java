/*
 * Holds one chat message in memory: a type-specific body object plus routing and status fields
 * such as recipient, chat type, send state and read flag. The static create*SendMessage factories
 * build outgoing messages by filling a body and writing the recipient to both the body and the
 * wrapper. createMessage rebuilds a stored message from a ChatMessgaeEntity plus the per-type
 * detail row that shares its message id. downLoadMessageFile and breakpointDownLoadMessageFile
 * fetch a message's media through NetWorkUtil and write the new local path back into those detail
 * rows. resetDBMessage retargets an existing message and gives it a fresh id.
 */
package com.db.messageEntity;

import android.text.TextUtils;

import com.db.DBClient;
import com.db.DBEntity.ChatMessgaeEntity;
import com.db.DBEntity.ChatMessgaeFileAudioEntity;
import com.db.DBEntity.ChatMessgaeFileAudioEntityDao;
import com.db.DBEntity.ChatMessgaeFileFileEntity;
import com.db.DBEntity.ChatMessgaeFileFileEntityDao;
import com.db.DBEntity.ChatMessgaeFileImageEntity;
import com.db.DBEntity.ChatMessgaeFileImageEntityDao;
import com.db.DBEntity.ChatMessgaeFileLocationEntity;
import com.db.DBEntity.ChatMessgaeFileLocationEntityDao;
import com.db.DBEntity.ChatMessgaeFileVideoEntity;
import com.db.DBEntity.ChatMessgaeFileVideoEntityDao;
import com.db.DBEntity.DaoSession;
import com.db.DBOptions;
import com.db.bean.DBContacts;
import com.db.bean.im.MessageExtensionCardChatBean;
import com.db.listener.HttpDownloaBack;
import com.db.messageEntity.message.DBAtUser;
import com.db.messageEntity.message.DBAudioMessageBoby;
import com.db.messageEntity.message.DBCardMessageBoby;
import com.db.messageEntity.message.DBFileMessageBoby;
import com.db.messageEntity.message.DBImageMessageBoby;
import com.db.messageEntity.message.DBInfoMessageBoby;
import com.db.messageEntity.message.DBLocationMessageBoby;
import com.db.messageEntity.message.DBTextMessageBoby;
import com.db.messageEntity.message.DBVideoChatMessageBoby;
import com.db.messageEntity.message.DBVideoMessageBoby;
import com.db.utils.DBChatMessageType;
import com.db.utils.DBChatType;
import com.db.utils.DBSendMessageState;
import com.db.utils.DaoMasterdbUtil;
import com.db.utils.GetFilePathUtil;
import com.db.utils.NetWorkUtil;
import com.db.utils.AppUtils;
import com.db.utils.MessageExtensionParser;
import com.db.utils.LogUtil;
import com.db.utils.XmppConnectionManager;
import com.db.utils.IdGenerator;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Implements Serializable, so every non-transient field type, including the body class in use,
 * must also be serializable or Java serialization of an instance throws NotSerializableException.
 */
public class DBMessage implements Serializable {
    private DBSendMessageState dbSendMessageState;//消息状态
    /**
     * getChatMessageType and resetDBMessage dereference this field directly, so it must be
     * non-null before either is called; createMessage can leave it null.
     */
    private BaseMessageEntity dbMessageBoby;//消息Boby，具体消息主要数据都在这个对象里
    private DBChatType dbChatType;//房间类型，单人还是群
    private long chatTime;//发送时间
    private String to;// 发给谁,对方用户名或群组id
    /**
     * Holds the integer copied unchanged from the stored entity in createMessage; no method in
     * this class reads or interprets its value.
     */
    private int read;//是否已读
    private boolean isOwnSend;//是否本人发出去的信息
    /**
     * Filled only by createMessage, from the same getUserId lookup that also fills to.
     */
    private String otherId;//对方的ID
    private String secretaryUserId; // 秒秘用户ID
    /**
     * In createMessage a non-empty value here triggers the contact lookup that fills
     * groupChatMemberNickName.
     */
    private String groupChatMemberUserId;// 群组中某个成员的UserId
    private String groupChatMemberNickName;// 群组中某个成员的昵称
    /**
     * Set by downLoadMessageFile to block a second download on the same instance while one runs.
     */
    private boolean isDownLoadMessageFile;//是否正在下载消息文件
    /**
     * Raw content string taken from the stored entity by createMessage, kept beside the parsed
     * body; the factories leave it null.
     */
    private String chatMessageBoby;//消息boby字符串

    /**
     * @param to 单人则为单人的UserID, 群聊则为群的群Id
     */
    public static DBMessage createTextSendMessage(String textBoby, String to) {
        // Writes the recipient to both the body and the wrapper; chat type and send state are not
        // set here, so dbChatType stays null until setDbChatType or resetDBMessage sets it.
        DBTextMessageBoby dbTextMessageBoby = new DBTextMessageBoby();
        dbTextMessageBoby.setText(textBoby);
        dbTextMessageBoby.setTo(to);

        DBMessage sendMessage = new DBMessage();
        sendMessage.setDbMessageBoby(dbTextMessageBoby);
        sendMessage.setTo(to);
        return sendMessage;
    }

    /**
     * 创建文本消息，群聊可@指定用户
     *
     * @param toRoomId 个人聊天为信息接收者的userId;群聊为群Id
     */
    public static DBMessage createTextSendMessage(String textBoby, String toRoomId, List<DBAtUser> atUsers, DBChatType dbChatType) {
        DBTextMessageBoby dbTextMessageBoby = new DBTextMessageBoby();
        dbTextMessageBoby.setTo(toRoomId);
        dbTextMessageBoby.setText(textBoby);
        // The chat type goes into the body together with the @ user list and is also stored on the
        // wrapper below, unlike the two-argument overload, which leaves it unset.
        dbTextMessageBoby.setAtUsers(atUsers, dbChatType);

        DBMessage sendMessage = new DBMessage();
        sendMessage.setDbMessageBoby(dbTextMessageBoby);
        sendMessage.setTo(toRoomId);
        sendMessage.setDbChatType(dbChatType);
        return sendMessage;
    }

    /**
     * Only the local original path and recipient are filled; thumbnail paths, URLs and sizes stay
     * unset on a freshly created image message.
     */
    public static DBMessage createImageSendMessage(String filePath, String to) {
        DBImageMessageBoby imageMessageBoby = new DBImageMessageBoby();
        imageMessageBoby.setOriginalFilePath(filePath);
        imageMessageBoby.setTo(to);

        DBMessage sendMessage = new DBMessage();
        sendMessage.setDbMessageBoby(imageMessageBoby);
        sendMessage.setTo(to);
        return sendMessage;
    }

    /**
     * The body text is the fixed prefix joined directly to the nickname, with no separator; for
     * example, nickname "abc" gives the text "你推荐了abc".
     */
    public static DBMessage createCardSendMessage(String nickName, String userAvatar, String userId, String to) {
        DBCardMessageBoby dbCardMessageBoby = new DBCardMessageBoby();
        dbCardMessageBoby.setNickName(nickName);
        dbCardMessageBoby.setAvatar(userAvatar);
        dbCardMessageBoby.setUserId(userId);
        dbCardMessageBoby.setText("你推荐了" + nickName);
        dbCardMessageBoby.setTo(to);

        DBMessage sendMessage = new DBMessage();
        sendMessage.setDbMessageBoby(dbCardMessageBoby);
        sendMessage.setTo(to);
        return sendMessage;
    }

    /**
     * Only the local video path is filled; cover, URL, duration and size fields are left unset.
     */
    public static DBMessage createVideoSendMessage(String videoPath, String to) {
        DBVideoMessageBoby dbVideoMessageBoby = new DBVideoMessageBoby();
        dbVideoMessageBoby.setFilePath(videoPath);
        dbVideoMessageBoby.setTo(to);

        DBMessage sendMessage = new DBMessage();
        sendMessage.setDbMessageBoby(dbVideoMessageBoby);
        sendMessage.setTo(to);
        return sendMessage;
    }

    /**
     * The duration is stored exactly as passed; this method does no unit conversion or range
     * check.
     */
    public static DBMessage createAudioSendMessage(String audioPath, int audioDuration, String to) {
        DBAudioMessageBoby dbAudioMessageBoby = new DBAudioMessageBoby();
        dbAudioMessageBoby.setOriginalFilePath(audioPath);
        dbAudioMessageBoby.setDuration(audioDuration);
        dbAudioMessageBoby.setTo(to);

        DBMessage sendMessage = new DBMessage();
        sendMessage.setDbMessageBoby(dbAudioMessageBoby);
        sendMessage.setTo(to);
        return sendMessage;
    }

    /**
     * Coordinates, name and address go straight into the body; the remote image URL and image size
     * stay unset.
     */
    public static DBMessage createLocationSendMessage(String locationImagePath, double latitude, double longitude, String name,
                                                      String address, String to) {
        DBLocationMessageBoby dbLocationMessageBoby = new DBLocationMessageBoby();
        dbLocationMessageBoby.setLocationImagePath(locationImagePath);
        dbLocationMessageBoby.setLatitude(latitude);
        dbLocationMessageBoby.setLongitude(longitude);
        dbLocationMessageBoby.setName(name);
        dbLocationMessageBoby.setAddress(address);
        dbLocationMessageBoby.setTo(to);

        DBMessage sendMessage = new DBMessage();
        sendMessage.setDbMessageBoby(dbLocationMessageBoby);
        sendMessage.setTo(to);
        return sendMessage;
    }

    /**
     * Only the local path is set; file name, size and id are left to other code.
     */
    public static DBMessage createFileSendMessage(String filePath, String to) {
        DBFileMessageBoby fileMessageBoby = new DBFileMessageBoby();
        fileMessageBoby.setFilePath(filePath);
        fileMessageBoby.setTo(to);

        DBMessage sendMessage = new DBMessage();
        sendMessage.setDbMessageBoby(fileMessageBoby);
        sendMessage.setTo(to);
        return sendMessage;
    }

    /**
     * The messageType string picks the body class. For audio, image, video, location and file, the
     * details come from a second table, queried by the row's message id with unique(), which
     * returns null when no row matches.
     */
    public static DBMessage createMessage(ChatMessgaeEntity chatMessgaeEntity) {
        // This session is used only for the detail-table lookups in the branches below.
        DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
        DBMessage chatMessage = new DBMessage();
        String messageType = chatMessgaeEntity.getMessageType();
        // The raw otherid is passed through getUserId, and the result becomes both the body
        // recipient and the wrapper's to.
        String mOtherId = XmppConnectionManager.getInstance().getUserId(chatMessgaeEntity.getOtherid()); // 对方的ID
        String mMessageId = chatMessgaeEntity.getMessageId(); // 消息ID

        // Text, videochat and info bodies take their text straight from messageContent and need no
        // second query.
        if ("text".equals(messageType)) { // text
            DBTextMessageBoby textMessageBoby = new DBTextMessageBoby();
            textMessageBoby.setText(chatMessgaeEntity.getMessageContent());
            textMessageBoby.setTo(mOtherId);
            chatMessage.setDbMessageBoby(textMessageBoby);


        } else if ("audio".equals(messageType)) { //audio
            // If no audio detail row exists, no body is set, and the message ends with a null
            // body.
            ChatMessgaeFileAudioEntity chatMessgaeFileAudioEntity =
                    daoSession.getChatMessgaeFileAudioEntityDao().queryBuilder().
                            where(ChatMessgaeFileAudioEntityDao.Properties.MessageId.eq(chatMessgaeEntity.getMessageId()))
                            .build().unique();
            if (chatMessgaeFileAudioEntity != null) {
                DBAudioMessageBoby textMessageBoby = new DBAudioMessageBoby();
                textMessageBoby.setOriginalFilePath(chatMessgaeFileAudioEntity.getFilePath());
                textMessageBoby.setDuration(chatMessgaeFileAudioEntity.getDuration());
                textMessageBoby.setOriginalFileUrl(chatMessgaeFileAudioEntity.getFileUrl());
                textMessageBoby.setTo(mOtherId);
                chatMessage.setDbMessageBoby(textMessageBoby);
            }

        } else if ("image".equals(messageType)) { //image
            ChatMessgaeFileImageEntity chatMessgaeFileImageEntity =
                    daoSession.getChatMessgaeFileImageEntityDao().queryBuilder().
                            where(ChatMessgaeFileImageEntityDao.Properties.MessageId.eq(chatMessgaeEntity.getMessageId()))
                            .build().unique();
            // Both the original and thumbnail path/URL pairs are copied, so downLoadMessageFile
            // can later pick either one through its isThumbnail flag.
            if (chatMessgaeFileImageEntity != null) {
                DBImageMessageBoby textMessageBoby = new DBImageMessageBoby();
                textMessageBoby.setOriginalFilePath(chatMessgaeFileImageEntity.getOriginalFilePath());
                textMessageBoby.setOriginalUrl(chatMessgaeFileImageEntity.getOriginalUrl());
                textMessageBoby.setThumbnailFilePath(chatMessgaeFileImageEntity.getThumbnailFilePath());
                textMessageBoby.setThumbnailUrl(chatMessgaeFileImageEntity.getThumbnailUrl());
                textMessageBoby.setThumbnailWidth(chatMessgaeFileImageEntity.getThumbnailWidth());
                textMessageBoby.setThumbnailHeight(chatMessgaeFileImageEntity.getThumbnailHeight());
                textMessageBoby.setTo(mOtherId);
                chatMessage.setDbMessageBoby(textMessageBoby);
            }

        } else if ("video".equals(messageType)) { // video
            ChatMessgaeFileVideoEntity chatMessgaeFileVideoEntity = daoSession.getChatMessgaeFileVideoEntityDao().queryBuilder().
                    where(ChatMessgaeFileVideoEntityDao.Properties.MessageId.eq(chatMessgaeEntity.getMessageId()))
                    .build().unique();
            // The cover path and URL here are what downLoadMessageFile treats as the video's
            // thumbnail.
            if (chatMessgaeFileVideoEntity != null) {
                DBVideoMessageBoby textMessageBoby = new DBVideoMessageBoby();
                textMessageBoby.setFilePath(chatMessgaeFileVideoEntity.getFilePath());
                textMessageBoby.setFileUrl(chatMessgaeFileVideoEntity.getFileUrl());
                textMessageBoby.setCoverPath(chatMessgaeFileVideoEntity.getCoverPath());
                textMessageBoby.setCoverUrl(chatMessgaeFileVideoEntity.getCoverUrl());
                textMessageBoby.setDuration(chatMessgaeFileVideoEntity.getDuration());
                textMessageBoby.setWidth(chatMessgaeFileVideoEntity.getWidth());
                textMessageBoby.setHeight(chatMessgaeFileVideoEntity.getHeight());
                textMessageBoby.setTo(mOtherId);
                chatMessage.setDbMessageBoby(textMessageBoby);
            }

        } else if ("card".equals(messageType)) { // card
            // Card data is parsed from the row's extension string rather than from a table; if
            // parsing returns null, the body stays unset.
            MessageExtensionCardChatBean messageExtensionCardChatBean =
                    MessageExtensionParser.parseCardChatBean(chatMessgaeEntity.getExtensionMessage());
            if (messageExtensionCardChatBean != null) {
                DBCardMessageBoby textMessageBoby = new DBCardMessageBoby();
                // Unlike createCardSendMessage, this path sets no body text, only nickname, avatar
                // and user id.
                textMessageBoby.setNickName(messageExtensionCardChatBean.getMessage().getCard().getNickname());
                textMessageBoby.setAvatar(messageExtensionCardChatBean.getMessage().getCard().getAvatar());
                textMessageBoby.setUserId(messageExtensionCardChatBean.getMessage().getCard().getId());
                textMessageBoby.setTo(mOtherId);
                chatMessage.setDbMessageBoby(textMessageBoby);
            }

        } else if ("videochat".equals(messageType)) { // video chat
            DBVideoChatMessageBoby textMessageBoby = new DBVideoChatMessageBoby();
            textMessageBoby.setText(chatMessgaeEntity.getMessageContent());
            textMessageBoby.setTo(mOtherId);
            chatMessage.setDbMessageBoby(textMessageBoby);

        } else if ("news".equals(messageType)) { // news

        } else if ("location".equals(messageType)) { // location
            ChatMessgaeFileLocationEntity chatMessgaeFileLocationEntity = daoSession.getChatMessgaeFileLocationEntityDao().queryBuilder().
                    where(ChatMessgaeFileLocationEntityDao.Properties.MessageId.eq(chatMessgaeEntity.getMessageId()))
                    .build().unique();
            // The stored image width and height are copied here, while the location send factory
            // never sets them.
            if (chatMessgaeFileLocationEntity != null) {
                DBLocationMessageBoby textMessageBoby = new DBLocationMessageBoby();
                textMessageBoby.setLocationImagePath(chatMessgaeFileLocationEntity.getFileImagePath());
                textMessageBoby.setLocationImageUrl(chatMessgaeFileLocationEntity.getFileImageUrl());
                textMessageBoby.setWidth(chatMessgaeFileLocationEntity.getWidth());
                textMessageBoby.setHeight(chatMessgaeFileLocationEntity.getHeight());
                textMessageBoby.setLatitude(chatMessgaeFileLocationEntity.getLatitude());
                textMessageBoby.setLongitude(chatMessgaeFileLocationEntity.getLongitude());
                textMessageBoby.setName(chatMessgaeFileLocationEntity.getName());
                textMessageBoby.setAddress(chatMessgaeFileLocationEntity.getAddress());

                textMessageBoby.setTo(mOtherId);
                chatMessage.setDbMessageBoby(textMessageBoby);
            }

        } else if ("info".equals(messageType)) { // info
            DBInfoMessageBoby textMessageBoby = new DBInfoMessageBoby();
            textMessageBoby.setText(chatMessgaeEntity.getMessageContent());
            textMessageBoby.setTo(mOtherId);
            chatMessage.setDbMessageBoby(textMessageBoby);
        } else if ("file".equals(messageType)) { // file
            ChatMessgaeFileFileEntity chatMessgaeFileFileEntity = daoSession.getChatMessgaeFileFileEntityDao().queryBuilder().
                    where(ChatMessgaeFileFileEntityDao.Properties.MessageId.eq(chatMessgaeEntity.getMessageId()))
                    .build().unique();
            // downloadSize is carried into the body; breakpointDownLoadMessageFile reads the same
            // column from the row when it resumes.
            if (chatMessgaeFileFileEntity != null) {
                DBFileMessageBoby fileMessageBoby = new DBFileMessageBoby();
                fileMessageBoby.setFilePath(chatMessgaeFileFileEntity.getFilePath());
                fileMessageBoby.setFileUrl(chatMessgaeFileFileEntity.getFileUrl());
                fileMessageBoby.setFileId(chatMessgaeFileFileEntity.getFileId());
                fileMessageBoby.setFileName(chatMessgaeFileFileEntity.getFileName());
                fileMessageBoby.setFileSize(chatMessgaeFileFileEntity.getFileSize());
                fileMessageBoby.setDownloadSize(chatMessgaeFileFileEntity.getDownloadSize());
                fileMessageBoby.setFileType(chatMessgaeFileFileEntity.getFileType());
                fileMessageBoby.setTo(mOtherId);
                chatMessage.setDbMessageBoby(fileMessageBoby);
            }
        }
        // Reached with a null body when the type is "news" or unrecognised, or when its detail row
        // or card parse is missing; the wrapper fields below are filled in every case.
        chatMessage.setTo(mOtherId);
        chatMessage.setOwnSend(chatMessgaeEntity.getOwnSend());
        // chatTime must be a decimal string: Long.parseLong turns "12345" into 12345L and throws
        // NumberFormatException for null, empty or non-numeric text.
        chatMessage.setChatTime(Long.parseLong(chatMessgaeEntity.getChatTime()));
        // Guarded because several branches above can leave the body null; the id is then lost for
        // that message.
        if (chatMessage.getDbObjectMessage() != null) {
            chatMessage.getDbObjectMessage().setMessageId(mMessageId);
        }

        DBSendMessageState dBSendMessageState = null;
        // Stored codes map 1 to loading, 2 to success and 3 to fail; any other code leaves the
        // send state null.
        switch (chatMessgaeEntity.getSendState()) {
            case 1:
                dBSendMessageState = DBSendMessageState.SEND_STATE_LOADING;
                break;
            case 2:
                dBSendMessageState = DBSendMessageState.SEND_STATE_SUCCESS;
                break;
            case 3:
                dBSendMessageState = DBSendMessageState.SEND_STATE_FAIL;
                break;
            default:
                break;
        }
        chatMessage.setDbSendMessageState(dBSendMessageState);
        // Repeats the mOtherId lookup, so otherId and to hold the same value for restored
        // messages.
        String messageOtherId = XmppConnectionManager.getInstance().getUserId(chatMessgaeEntity.getOtherid());
        chatMessage.setOtherId(messageOtherId);
        // The group member id passes through the same getUserId conversion; whether it comes back
        // empty decides the nickname lookup below.
        String groupChatMemberUserId = XmppConnectionManager.getInstance().getUserId(chatMessgaeEntity.getGroupMessageUserId());
        chatMessage.setGroupChatMemberUserId(groupChatMemberUserId);
        chatMessage.setChatMessageBoby(chatMessgaeEntity.getMessageContent());
        chatMessage.setSecretaryUserId(chatMessgaeEntity.getSecretaryUser());

        chatMessage.setRead(chatMessgaeEntity.getRead());
        // getChatType must be non-null, since equals is called on it; any value other than
        // "group_chat" maps to SINGLE_CHAT.
        DBChatType dbChatType = chatMessgaeEntity.getChatType().equals("group_chat")
                ? DBChatType.GROUP_CHAT : DBChatType.SINGLE_CHAT;
        chatMessage.setDbChatType(dbChatType);

        if (!TextUtils.isEmpty(groupChatMemberUserId)) {
            //群组中某个人的消息
            DBContacts contacts = DBClient.getInstance().getLocalUserIdDBContacts(groupChatMemberUserId);
            if (contacts != null) {
                if (!TextUtils.isEmpty(contacts.getNickname())) {
                    chatMessage.setGroupChatMemberNickName(contacts.getNickname());
                } else {
                    chatMessage.setGroupChatMemberNickName(contacts.getMobile());
                }
            }
        }
        return chatMessage;
    }

    /**
     * Each call builds a new name from IdGenerator, so each download goes to a different file.
     * isThumbnail matters only for image and video, and any type other than these four yields
     * null.
     */
    private String getDownLoadMessageFilePath(boolean isThumbnail) {
        String downLoadMessageFilePath = null;
        if (DBChatMessageType.TYPE_IMAGE == getChatMessageType()) {
            downLoadMessageFilePath = isThumbnail ? GetFilePathUtil.getInstance().getFilesDirMessageImageThumbnailNamePath(DBOptions.getContext(), IdGenerator.generateId())
                    : GetFilePathUtil.getInstance().getFilesDirMessageImageOriginalNamePath(DBOptions.getContext(), IdGenerator.generateId());
        } else if (DBChatMessageType.TYPE_VIDEO == getChatMessageType()) {
            downLoadMessageFilePath = isThumbnail ? GetFilePathUtil.getInstance().getFilesDirMessageVideoThumbnailNamePath(DBOptions.getContext(), IdGenerator.generateId())
                    : GetFilePathUtil.getInstance().getFilesDirMessageImageOriginalNamePath(DBOptions.getContext(), IdGenerator.generateId());
        } else if (DBChatMessageType.TYPE_LOCATION == getChatMessageType()) {
            downLoadMessageFilePath = GetFilePathUtil.getInstance().getFilesDirMessageLocationThumbnailNamePath(DBOptions.getContext(), IdGenerator.generateId());
        } else if (DBChatMessageType.TYPE_AUDIO == getChatMessageType()) {
            downLoadMessageFilePath = GetFilePathUtil.getInstance().getFilesDirMessageVoiceNamePath(DBOptions.getContext(), IdGenerator.generateId());
        }
        return downLoadMessageFilePath;
    }

    /**
     * Each cast assumes the body class matches the type reported by getChatMessageType. A type
     * outside these four, or a null body, gives a null URL, which downLoadMessageFile reports as a
     * failure.
     */
    private String getDownLoadMessageFileUrl(boolean isThumbnail) {
        String downLoadMessageFileUrl = null;
        if (DBChatMessageType.TYPE_IMAGE == getChatMessageType()) {//图片
            DBImageMessageBoby downLoadDbImageMessageBoby = (DBImageMessageBoby) getDbObjectMessage();
            if (downLoadDbImageMessageBoby != null) {
                downLoadMessageFileUrl = isThumbnail ? downLoadDbImageMessageBoby.getThumbnailUrl()
                        : downLoadDbImageMessageBoby.getOriginalUrl();
            }
        } else if (DBChatMessageType.TYPE_VIDEO == getChatMessageType()) {//视频
            DBVideoMessageBoby downLoadDbVideoMessageBoby = (DBVideoMessageBoby) getDbObjectMessage();
            if (downLoadDbVideoMessageBoby != null) {
                downLoadMessageFileUrl = isThumbnail ? downLoadDbVideoMessageBoby.getCoverUrl()
                        : downLoadDbVideoMessageBoby.getFileUrl();
            }
        } else if (DBChatMessageType.TYPE_LOCATION == getChatMessageType()) {//地址
            DBLocationMessageBoby downLoadDbLocationMessageBoby = (DBLocationMessageBoby) getDbObjectMessage();
            if (downLoadDbLocationMessageBoby != null) {
                downLoadMessageFileUrl = downLoadDbLocationMessageBoby.getLocationImageUrl();
            }
        } else if (DBChatMessageType.TYPE_AUDIO == getChatMessageType()) {//音频
            DBAudioMessageBoby downLoadDbAudioMessageBoby = (DBAudioMessageBoby) getDbObjectMessage();
            if (downLoadDbAudioMessageBoby != null) {
                downLoadMessageFileUrl = downLoadDbAudioMessageBoby.getOriginalFileUrl();
            }
        }

        return downLoadMessageFileUrl;
    }

    /**
     * 断点下载消息文件
     */
    public Call<ResponseBody> breakpointDownLoadMessageFile(HttpDownloaBack httpDownloaBack) {
        // getDbObjectMessage must be non-null here, because its message id keys the query for the
        // file detail row.
        DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
        Call<ResponseBody> downloadCall = null;
        final ChatMessgaeFileFileEntity downLoadChatMessgaeFileFileEntity = daoSession.getChatMessgaeFileFileEntityDao().queryBuilder().
                where(ChatMessgaeFileFileEntityDao.Properties.MessageId.eq(getDbObjectMessage().getMessageId())).build().unique();
        // A missing row or an empty URL is reported as "Chat Message No Exist", and the method
        // then returns null.
        if (downLoadChatMessgaeFileFileEntity != null && !TextUtils.isEmpty(downLoadChatMessgaeFileFileEntity.getFileUrl())) {
            // The target path comes from the stored file name and message id; an empty result is
            // reported with the same failure text.
            String downLoadMessageFilePath = GetFilePathUtil.getMessageFilePath(downLoadChatMessgaeFileFileEntity.getFileName(),
                    downLoadChatMessgaeFileFileEntity.getMessageId());
            if (TextUtils.isEmpty(downLoadMessageFilePath)) {
                if (httpDownloaBack != null) {
                    httpDownloaBack.onDownloadfail("Chat Message No Exist");
                }
            } else {
                String downloadFileUrl = downLoadChatMessgaeFileFileEntity.getFileUrl();
                // The current user's token is appended directly to the URL string; replace then
                // removes every occurrence of the fixed scheme-and-host prefix.
                downloadFileUrl += DBClient.getInstance().getCurrentUser().getToken();
                downloadFileUrl = downloadFileUrl.replace("http://203.0.113.10", "");
                // The row's saved downloadSize is passed along with the target file, so progress
                // recorded by earlier attempts feeds this one.
                downloadCall = NetWorkUtil.breakpointDownloadFiles(DBOptions.getContext(), downLoadChatMessgaeFileFileEntity.getDownloadSize(), downloadFileUrl, new File(downLoadMessageFilePath),
                        NetWorkUtil.DEFAULT_TIMEOUT, new HttpDownloaBack() {
                            @Override
                            public void onDownloadfail(String des) {
                                // On failure the row is saved with the byte count last set in
                                // onLoading; for example, if progress reached 4096 of 10000, the
                                // stored downloadSize becomes 4096 for the next attempt.
                                DaoMasterdbUtil.getInstanceXMPP().insertOrReplace(downLoadChatMessgaeFileFileEntity);
                                if (httpDownloaBack != null) {
                                    httpDownloaBack.onDownloadfail(des);
                                }
                            }

                            @Override
                            public void onDownloadSuccesson(File file) {
                                // On success the row records the actual path of the returned file
                                // before the caller is told.
                                downLoadChatMessgaeFileFileEntity.setFilePath(file.getPath());
                                DaoMasterdbUtil.getInstanceXMPP().insertOrReplace(downLoadChatMessgaeFileFileEntity);
                                if (httpDownloaBack != null) {
                                    httpDownloaBack.onDownloadSuccesson(file);
                                }
                            }

                            @Override
                            public void onLoading(long downloaded, long total) {
                                LogUtil.logDebug("onLoading", "downloaded_" + downloaded);
                                LogUtil.logDebug("onLoading", "total_" + total);
                                // Progress is kept only in memory on the captured row; it is
                                // persisted only by the failure or success callbacks.
                                downLoadChatMessgaeFileFileEntity.setDownloadSize(downloaded);
                                if (httpDownloaBack != null) {
                                    httpDownloaBack.onLoading(downloaded, total);
                                }
                            }
                        });
            }
        } else {
            if (httpDownloaBack != null) {
                httpDownloaBack.onDownloadfail("Chat Message No Exist");
            }
        }
        // Returns the Retrofit call so the caller can cancel it; null means no download was
        // started and the failure callback has already run.
        return downloadCall;
    }

    /**
     * 下载消息文件
     */
    public void downLoadMessageFile(boolean isThumbnail, final HttpDownloaBack httpDownloaBack) {
        // The flag is set before any other check, so a second call on this instance while a
        // download is in progress returns at once without invoking the callback.
        if (!isDownLoadMessageFile) { // 防止重复进入;
            isDownLoadMessageFile = true;
        } else {
            return;
        }
        // Both values depend on the current message type, and each call to the path helper makes a
        // new file name.
        String downLoadMessageFilePath = getDownLoadMessageFilePath(isThumbnail);
        String downLoadMessageFileUrl = getDownLoadMessageFileUrl(isThumbnail);
        // getDbObjectMessage must be non-null here. The id is captured now so the success callback
        // queries by this value, not by whatever the body holds later.
        final String finalMessageId = getDbObjectMessage().getMessageId();
        if (TextUtils.isEmpty(downLoadMessageFilePath) || TextUtils.isEmpty(downLoadMessageFileUrl) || TextUtils.isEmpty(finalMessageId)) {
            // The flag is cleared before returning so a later call on this instance can try again.
            isDownLoadMessageFile = false;
            if (httpDownloaBack != null) {
                httpDownloaBack.onDownloadfail("Down Load Message File Fail");
            }
            return;
        }

        // The token here comes from AppUtils getUser_token, while the resumable download uses
        // DBClient getToken; the same prefix removal follows.
        String downLoadMessageFileUrlToken = downLoadMessageFileUrl + AppUtils.getInstance().getCurrentUser().getUser_token();
        downLoadMessageFileUrlToken = downLoadMessageFileUrlToken.replace("http://203.0.113.10", "");
        NetWorkUtil.downloadFiles(DBOptions.getContext(), downLoadMessageFileUrlToken, new File(downLoadMessageFilePath),
                NetWorkUtil.DEFAULT_TIMEOUT, new HttpDownloaBack() {
                    @Override
                    public void onDownloadfail(String des) {
                        // Clearing the flag on failure lets the same instance start a new
                        // download.
                        isDownLoadMessageFile = false;
                        if (httpDownloaBack != null) {
                            httpDownloaBack.onDownloadfail(des);
                        }
                    }

                    @Override
                    public void onDownloadSuccesson(File file) {
                        // The flag is cleared before the database work, so a new download may
                        // begin while the row below is still being updated.
                        isDownLoadMessageFile = false;
                        // The type is read again here; because the path helper returns non-null
                        // only for image, video, audio and location, one of these four branches
                        // runs.
                        if (DBChatMessageType.TYPE_IMAGE == getChatMessageType()) {//图片
                            DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
                            ChatMessgaeFileImageEntity downLoadChatMessgaeFileImageEntity = daoSession.getChatMessgaeFileImageEntityDao().queryBuilder().
                                    where(ChatMessgaeFileImageEntityDao.Properties.MessageId.eq(finalMessageId))
                                    .build().unique();
                            if (downLoadChatMessgaeFileImageEntity != null) {
                                // isThumbnail, captured from the outer call, decides whether the
                                // thumbnail or the original path column receives the new file.
                                if (isThumbnail) {
                                    downLoadChatMessgaeFileImageEntity.setThumbnailFilePath(downLoadMessageFilePath);
                                } else {
                                    downLoadChatMessgaeFileImageEntity.setOriginalFilePath(downLoadMessageFilePath);
                                }

                                // insertOrReplace writes the updated row back under its existing
                                // key.
                                daoSession.getChatMessgaeFileImageEntityDao().insertOrReplace(downLoadChatMessgaeFileImageEntity);

                                if (httpDownloaBack != null) {
                                    httpDownloaBack.onDownloadSuccesson(file);
                                }
                            } else {
                                // A missing detail row is reported as a failure even though the
                                // file has already been written to disk.
                                if (httpDownloaBack != null) {
                                    httpDownloaBack.onDownloadfail("Down Load Message File Fail");
                                }
                            }

                        } else if (DBChatMessageType.TYPE_VIDEO == getChatMessageType()) {//视频
                            DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
                            ChatMessgaeFileVideoEntity downLoadChatMessgaeFileVideoEntity = daoSession.getChatMessgaeFileVideoEntityDao().queryBuilder().
                                    where(ChatMessgaeFileVideoEntityDao.Properties.MessageId.eq(finalMessageId))
                                    .build().unique();
                            if (downLoadChatMessgaeFileVideoEntity != null) {
                                // For video, the thumbnail request updates the cover path and the
                                // full request updates the file path.
                                if (isThumbnail) {
                                    downLoadChatMessgaeFileVideoEntity.setCoverPath(downLoadMessageFilePath);
                                } else {
                                    downLoadChatMessgaeFileVideoEntity.setFilePath(downLoadMessageFilePath);
                                }

                                daoSession.getChatMessgaeFileVideoEntityDao().insertOrReplace(downLoadChatMessgaeFileVideoEntity);

                                if (httpDownloaBack != null) {
                                    httpDownloaBack.onDownloadSuccesson(file);
                                }
                            } else {
                                if (httpDownloaBack != null) {
                                    httpDownloaBack.onDownloadfail("Down Load Message File Fail");
                                }
                            }

                        } else if (DBChatMessageType.TYPE_AUDIO == getChatMessageType()) {//语音
                            DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
                            ChatMessgaeFileAudioEntity downLoadChatMessgaeFileAudioEntity = daoSession.getChatMessgaeFileAudioEntityDao().queryBuilder().
                                    where(ChatMessgaeFileAudioEntityDao.Properties.MessageId.eq(finalMessageId))
                                    .build().unique();
                            if (downLoadChatMessgaeFileAudioEntity != null) {
                                // Audio has no thumbnail, so isThumbnail is ignored and the single
                                // file path is updated.
                                downLoadChatMessgaeFileAudioEntity.setFilePath(downLoadMessageFilePath);
                                daoSession.getChatMessgaeFileAudioEntityDao().insertOrReplace(downLoadChatMessgaeFileAudioEntity);
                                // 播放时读取消息体中的本地路径
                                ((DBAudioMessageBoby) getDbObjectMessage()).setOriginalFilePath(downLoadMessageFilePath);
                                if (httpDownloaBack != null) {
                                    httpDownloaBack.onDownloadSuccesson(file);
                                }
                            } else {
                                if (httpDownloaBack != null) {
                                    httpDownloaBack.onDownloadfail("Down Load Message File Fail");
                                }
                            }
                        } else if (DBChatMessageType.TYPE_LOCATION == getChatMessageType()) {//位置
                            DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
                            ChatMessgaeFileLocationEntity downLoadChatMessgaeFileLocationEntity = daoSession.getChatMessgaeFileLocationEntityDao().queryBuilder().
                                    where(ChatMessgaeFileLocationEntityDao.Properties.MessageId.eq(finalMessageId))
                                    .build().unique();
                            if (downLoadChatMessgaeFileLocationEntity != null) {
                                // Location downloads refresh only the stored image path;
                                // coordinates and address are untouched.
                                downLoadChatMessgaeFileLocationEntity.setFileImagePath(downLoadMessageFilePath);

                                daoSession.getChatMessgaeFileLocationEntityDao().insertOrReplace(downLoadChatMessgaeFileLocationEntity);

                                if (httpDownloaBack != null) {
                                    httpDownloaBack.onDownloadSuccesson(file);
                                }
                            } else {
                                if (httpDownloaBack != null) {
                                    httpDownloaBack.onDownloadfail("Down Load Message File Fail");
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoading(long downloaded, long total) {
                        // Progress is only forwarded here; unlike the resumable download, nothing
                        // is recorded for a later retry.
                        if (httpDownloaBack != null) {
                            httpDownloaBack.onLoading(downloaded, total);
                        }
                    }

                });
    }

    /**
     * 获取消息体内容
     */
    public BaseMessageEntity getDbObjectMessage() {
        // Can return null for messages rebuilt by createMessage when no body could be built.
        return dbMessageBoby;
    }

    /**
     * 获取消息类型
     */
    public DBChatMessageType getChatMessageType() {
        // Throws NullPointerException when the body is null, so callers holding restored messages
        // may need to check getDbObjectMessage first.
        return dbMessageBoby.getChatMessageType();
    }

    /**
     * 获取消息时间
     */
    public long getChatTime() {
        return chatTime;
    }

    /**
     * 获取房间类型
     */
    public DBChatType getDbChatType() {
        return dbChatType;
    }

    /**
     * 消息发送状态
     */
    public DBSendMessageState getDbSendMessageState() {
        return dbSendMessageState;
    }

    /**
     * 消息接收者
     */
    public String getTo() {
        return to;
    }

    /**
     * 是否已读
     */
    public int getRead() {
        // Returns the raw integer copied from storage; this class gives its values no meaning.
        return read;
    }

    /**
     * 自己或对方的消息，true：自己，false：对方
     */
    public boolean isOwnSend() {
        // For restored messages this mirrors the stored ownSend value; factory-built messages
        // leave it false.
        return isOwnSend;
    }

    public String getOtherId() {
        return otherId;
    }

    public String getSecretaryUserId() {
        return secretaryUserId;
    }

    public void setChatTime(long chatTime) {
        this.chatTime = chatTime;
    }

    public void setDbChatType(DBChatType dbChatType) {
        this.dbChatType = dbChatType;
    }

    /**
     * Replaces the body without touching to or the chat type, which callers must keep in line with
     * the new body themselves.
     */
    public void setDbMessageBoby(BaseMessageEntity dbMessageBoby) {
        this.dbMessageBoby = dbMessageBoby;
    }

    public void setDbSendMessageState(DBSendMessageState dbSendMessageState) {
        this.dbSendMessageState = dbSendMessageState;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setOwnSend(boolean isOwnSend) {
        this.isOwnSend = isOwnSend;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setSecretaryUserId(String secretaryUserId) {
        this.secretaryUserId = secretaryUserId;
    }

    public String getGroupChatMemberUserId() {
        return groupChatMemberUserId;
    }

    public void setGroupChatMemberUserId(String groupChatMemberUserId) {
        this.groupChatMemberUserId = groupChatMemberUserId;
    }

    public String getGroupChatMemberNickName() {
        return groupChatMemberNickName;
    }

    public void setGroupChatMemberNickName(String groupChatMemberNickName) {
        this.groupChatMemberNickName = groupChatMemberNickName;
    }

    public String getChatMessageBoby() {
        return chatMessageBoby;
    }

    public void setChatMessageBoby(String chatMessageBoby) {
        this.chatMessageBoby = chatMessageBoby;
    }

    /**
     * Changes this instance in place and returns it, not a copy; afterwards the body has a new
     * message id and both recipients follow otherId, except for the @ case below.
     */
    public DBMessage resetDBMessage(String otherId, DBChatType dbChatType) {
        setTo(otherId);
        setDbChatType(dbChatType);
        // All three conditions must hold: a text body, a non-empty user JID on the body, and a
        // logged-in current user; otherwise the body is addressed to otherId.
        if (DBChatMessageType.TYPE_TEXT == dbMessageBoby.getChatMessageType()
                && !TextUtils.isEmpty(getDbObjectMessage().getUserJid())
                && AppUtils.getInstance().getCurrentUser() != null) {//@消息集中处理到秒秘
            // The body recipient becomes the current user's secretary user id, while the wrapper's
            // to remains otherId.
            getDbObjectMessage().setTo(AppUtils.getInstance().getCurrentUser().getSecretary_userid());
        } else {
            getDbObjectMessage().setTo(otherId);
        }
        // A new id is generated, so the message no longer shares its id with the detail rows
        // stored under the old one.
        getDbObjectMessage().setMessageId(IdGenerator.generateId());//重新生成消息id
        return this;
    }
}
