/*
 * Sends chat messages over XMPP and keeps the local greenDAO tables in step with each send. The
 * typed send methods turn a DBMessage body into an attachment entity. sendEntityMessage or
 * sendTextMessage then fills a FileSendInfo, registers it in ListenerRegistry under its message id
 * and passes it to sendMessageWithUpload or sendMessage. Those store the message row through
 * saveChatMessage and either send the prepared command at once or upload the local file first
 * through uploadMessageFile. The upload callback writes server URLs into the attachment, builds
 * the final message JSON and sends it, or marks the row failed and reports to the registered
 * listener. The favorites helpers build or copy attachment entities under a new message id, and
 * createChatRoom opens a group room and sends its invite through the text path.
 */
package com.db.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.db.DBClient;
import com.db.DBEntity.ChatMessgaeEntity;
import com.db.DBEntity.ChatMessgaeEntityDao;
import com.db.DBEntity.ChatMessgaeFileAudioEntity;
import com.db.DBEntity.ChatMessgaeFileAudioEntityDao;
import com.db.DBEntity.ChatMessgaeFileEntity;
import com.db.DBEntity.ChatMessgaeFileFileEntity;
import com.db.DBEntity.ChatMessgaeFileFileEntityDao;
import com.db.DBEntity.ChatMessgaeFileImageEntity;
import com.db.DBEntity.ChatMessgaeFileImageEntityDao;
import com.db.DBEntity.ChatMessgaeFileLocationEntity;
import com.db.DBEntity.ChatMessgaeFileLocationEntityDao;
import com.db.DBEntity.ChatMessgaeFileVideoEntity;
import com.db.DBEntity.ChatMessgaeFileVideoEntityDao;
import com.db.DBEntity.DBUserEntity;
import com.db.DBEntity.DaoSession;
import com.db.DBOptions;
import com.db.bean.DBChatRoom;
import com.db.bean.DBMember;
import com.db.bean.im.CreateRoomBean;
import com.db.bean.im.FavoritesBean;
import com.db.bean.im.FileSendInfo;
import com.db.bean.im.MessageExtensionFileBean;
import com.db.bean.im.MessageExtensionImageBean;
import com.db.bean.im.MessageExtensionLocationChatBean;
import com.db.bean.im.MessageExtensionVideoBean;
import com.db.bean.im.MessageExtensionVoiceBean;
import com.db.listener.CreateChatRoomListener;
import com.db.listener.NewsNetWorkCallback;
import com.db.listener.SendXMPPMessageListener;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBAudioMessageBoby;
import com.db.messageEntity.message.DBFileMessageBoby;
import com.db.messageEntity.message.DBImageMessageBoby;
import com.db.messageEntity.message.DBLocationMessageBoby;
import com.db.messageEntity.message.DBVideoMessageBoby;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender {
    /**
     * Lazily created shared instance and the only field, so the methods keep no per-call state in
     * the object and work through their arguments, the DAO session and ListenerRegistry.
     */
    private static MessageSender instance;

    /**
     * Double-checked locking: the unsynchronized null check skips the lock once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static MessageSender getInstance() {
        if (instance == null) {
            synchronized (MessageSender.class) {
                if (instance == null) {
                    instance = new MessageSender();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the message row from a FileSendInfo prepared by sendEntityMessage or sendTextMessage,
     * writes it with insertOrReplace, stores the attachment entity held as extra data, and
     * refreshes the conversation unless the finished flag is set. The info's fields are read in
     * the roles those two methods gave them: thumbnail path is the recipient address, file type
     * the sender address, file name the message type, mime type the display content, local path
     * the message id and url the command JSON. Returns null only for a null info.
     */
    public static ChatMessgaeEntity saveChatMessage(Context context, FileSendInfo mFileSendInfo) {
        if (mFileSendInfo == null) {
            return null;
        }
        ChatMessgaeEntity mMessage = new ChatMessgaeEntity();
        // The recipient defaults to the thumbnail path; a non-empty thumbnail URL, which
        // sendTextMessage sets, replaces it and is also kept as the secretary user.
        String user = mFileSendInfo.getThumbnailPath();
        if (!TextUtils.isEmpty(mFileSendInfo.getThumbnailUrl())) {
            user = mFileSendInfo.getThumbnailUrl();
            mMessage.setSecretaryUser(mFileSendInfo.getThumbnailUrl());
        }
        String messsageType = mFileSendInfo.getFileName();
        mMessage.setFrom(mFileSendInfo.getFileType()); //发送者的XMPPID
        mMessage.setTo(user);
        mMessage.setMessageType(messsageType);
        mMessage.setMessageContent(mFileSendInfo.getMimeType());
        mMessage.setOwnSend(true); //自己发送
        // Chat time comes from the info's message id getter, while the row's message id is the
        // local path, the same key used for ListenerRegistry and for the attachment rows, so
        // lookups by message id must use that value.
        mMessage.setChatTime(mFileSendInfo.getMessageId());
        mMessage.setMessageId(mFileSendInfo.getLocalPath());
        // Url carries the outgoing command JSON; media sends pass null here, and uploadMessageFile
        // later overwrites the extension message with the JSON it builds from the upload response.
        mMessage.setExtensionMessage(mFileSendInfo.getUrl());
        mMessage.setChatType(user.contains("@muc.") ? "group_chat" : "chat");
        mMessage.setOtherid(XmppConnectionManager.getInstance().getUserId(user));//对方用户ID
        // State 1 marks a message in flight; the upload callbacks set state 3 when the upload or
        // the handling of its response fails.
        mMessage.setSendState(1);//默认消息正在发送
        // The finished flag is stored as the deleted flag, and it decides below whether the
        // conversation list is updated.
        mMessage.setIsMessageDeleted(mFileSendInfo.isFinished());

        if ("group_chat" == mMessage.getChatType()) {
            String groupMessageUserId = user.substring(user.indexOf("/") + 1, user.length());
            mMessage.setGroupMessageUserId(groupMessageUserId);
        }


        // The main row is written before the attachment, so both exist under the same message id
        // before any upload in sendMessageWithUpload starts.
        DaoSession mDaoSession = DaoMasterdbUtil.getInstanceXMPP();
        ChatMessgaeEntityDao mMessgaeEntityDao = mDaoSession.getChatMessgaeEntityDao();
        mMessgaeEntityDao.insertOrReplace(mMessage);

        //插入附属消息实体类
        Object mObj = mFileSendInfo.getExtraData();
        // The extra data is cast by message type, so it must be the matching attachment entity
        // class or a ClassCastException is thrown; any type without a branch below stores no
        // attachment.
        if (mObj != null) {
            if ("video".equals(messsageType)) {
                ChatMessgaeFileVideoEntity mFileVideoEntity = (ChatMessgaeFileVideoEntity) mObj;
                if (mFileVideoEntity != null) {
                    mDaoSession.getChatMessgaeFileVideoEntityDao().insertOrReplace(mFileVideoEntity);
                }

            } else if ("image".equals(messsageType)) {
                ChatMessgaeFileImageEntity mFileImageEntity = (ChatMessgaeFileImageEntity) mObj;
                if (mFileImageEntity != null) {
                    mDaoSession.getChatMessgaeFileImageEntityDao().insertOrReplace(mFileImageEntity);
                }
            } else if ("audio".equals(messsageType)) {
                ChatMessgaeFileAudioEntity mFileAudioEntity = (ChatMessgaeFileAudioEntity) mObj;
                if (mFileAudioEntity != null) {
                    mDaoSession.getChatMessgaeFileAudioEntityDao().insertOrReplace(mFileAudioEntity);
                }
            } else if ("file".equals(messsageType)) {
                ChatMessgaeFileFileEntity mFileFileEntity = (ChatMessgaeFileFileEntity) mObj;
                if (mFileFileEntity != null) {
                    mDaoSession.getChatMessgaeFileFileEntityDao().insertOrReplace(mFileFileEntity);
                }
            } else if ("location".equals(messsageType)) {
                ChatMessgaeFileLocationEntity mFileLocationEntity = (ChatMessgaeFileLocationEntity) mObj;
                if (mFileLocationEntity != null) {
                    mDaoSession.getChatMessgaeFileLocationEntityDao().insertOrReplace(mFileLocationEntity);
                }
            }
        }


        // When the finished flag is false, buildConversation derives the conversation entry from
        // this message, the current user and the session, and insertOrReplaceInTx writes the
        // result in a transaction.
        if (!mMessage.getIsMessageDeleted()) {
            //更新会话
            mDaoSession.getChatConversationEntityDao().insertOrReplaceInTx(XmppConnectionManager.getInstance().buildConversation(mMessage, AppUtils.getInstance().getCurrentUser(), mDaoSession));
        }


        return mMessage;
    }

    /**
     * Starts a FileSendInfo for one send: the message id goes into the local path, which later
     * serves as the ListenerRegistry key and the stored row's message id. A null listener or
     * message leaves that field unset.
     */
    public FileSendInfo createSendBean(String messageId, SendXMPPMessageListener listener, DBMessage message) {
        FileSendInfo fileSendInfo = new FileSendInfo();
        fileSendInfo.setLocalPath(messageId);

        if (listener != null) {
            fileSendInfo.setListener(listener);
        }
        if (message != null) {
            fileSendInfo.setMessage(message);
        }

        return fileSendInfo;
    }

    /**
     * Rebuilds an unsaved attachment entity for a favorited message from its parsed extension
     * bean, keyed to the given message id. The object bean must be the bean class matching the
     * message type; an unknown type or a null bean returns null. Image, video and location URLs
     * are the fixed server base plus the bean's path and a token parameter, and display sizes come
     * from MediaSizeUtils.
     */
    public Object createFavoriteEntity(Context context, FavoritesBean mFavoritesBean, String mMessageId) {

        if (mFavoritesBean == null) {
            return null;
        }
        String mMessageType = mFavoritesBean.getMessageType();
        if ("audio".equals(mMessageType)) {
            ChatMessgaeFileAudioEntity mAudioEntity = new ChatMessgaeFileAudioEntity();
            MessageExtensionVoiceBean mbean = (MessageExtensionVoiceBean) mFavoritesBean.getObjectBean();
            if (mbean != null) {
                mAudioEntity.setMessageId(mMessageId);
                mAudioEntity.setFileUrl(mbean.getMessage().getAudio().getUrl());
                // Audio keeps the server URL from the bean as given, with no server base
                // prepended, and copies the duration.
                mAudioEntity.setDuration(mbean.getMessage().getAudio().getDuration());
                return mAudioEntity;
            }
        } else if ("image".equals(mMessageType)) {
            MessageExtensionImageBean mbean = (MessageExtensionImageBean) mFavoritesBean.getObjectBean();
            if (mbean != null) {
                int originalWidth = mbean.getMessage().getImage().getWidth();
                int originalHeight = mbean.getMessage().getImage().getHeight();
                // Width and height are both derived from the original pair, so the thumbnail keeps
                // whatever bounds MediaSizeUtils applies; the thumbnail URL is built by
                // MediaSizeUtils from the same image bean.
                int width = MediaSizeUtils.scaleWidth(originalWidth, originalHeight);
                int height = MediaSizeUtils.scaleHeight(originalWidth, originalHeight);

                String url = "http://203.0.113.10" + mbean.getMessage().getImage().getUrl() + "&token=";
                String thumbnailUrl = MediaSizeUtils.getImageThumbnailUrl(mbean.getMessage().getImage());


                ChatMessgaeFileImageEntity mImageEntity = new ChatMessgaeFileImageEntity();
                mImageEntity.setMessageId(mMessageId);
                mImageEntity.setOriginalUrl(url);
                mImageEntity.setThumbnailUrl(thumbnailUrl);
                mImageEntity.setThumbnailWidth(width);
                mImageEntity.setThumbnailHeight(height);
                return mImageEntity;
            }
        } else if ("video".equals(mMessageType)) {
            MessageExtensionVideoBean mbean = (MessageExtensionVideoBean) mFavoritesBean.getObjectBean();
            if (mbean != null) {
                int originalWidth = mbean.getMessage().getVideo().getWidth();
                int originalHeight = mbean.getMessage().getVideo().getHeight();

                int width = MediaSizeUtils.scaleWidth(originalWidth, originalHeight);
                int height = MediaSizeUtils.scaleHeight(originalWidth, originalHeight);

                String url = "http://203.0.113.10" + mbean.getMessage().getVideo().getUrl() + "&token=";
                String cover = MediaSizeUtils.getVideoThumbnailUrl(mbean.getMessage().getVideo());


                ChatMessgaeFileVideoEntity mVideoEntit = new ChatMessgaeFileVideoEntity();
                mVideoEntit.setMessageId(mMessageId);
                mVideoEntit.setFileUrl(url);
                mVideoEntit.setCoverUrl(cover);
                mVideoEntit.setWidth(width);
                mVideoEntit.setHeight(height);
                return mVideoEntit;
            }
        } else if ("file".equals(mMessageType)) {
            MessageExtensionFileBean mbean = (MessageExtensionFileBean) mFavoritesBean.getObjectBean();
            if (mbean != null) {
                ChatMessgaeFileFileEntity mFileEntity = new ChatMessgaeFileFileEntity();
                mFileEntity.setMessageId(mMessageId);
                // The file URL is the bean's path with only the token parameter appended, without
                // the server base used for image, video and location.
                mFileEntity.setFileUrl(mbean.getMessage().getFile().getFile().getUrl() + "&token=");
                mFileEntity.setFileType(mbean.getMessage().getFile().getType());
                mFileEntity.setFileName(mbean.getMessage().getFile().getName());
                mFileEntity.setFileSize(mbean.getMessage().getFile().getSize());
                return mFileEntity;
            }
        } else if ("location".equals(mMessageType)) {
            MessageExtensionLocationChatBean mbean = (MessageExtensionLocationChatBean) mFavoritesBean.getObjectBean();
            if (mbean != null) {
                String imageUrl = "http://203.0.113.10" + mbean.getMessage().getLocation().getImage().getUrl() + "&token=";

                int width = mbean.getMessage().getLocation().getImage().getWidth();
                int height = mbean.getMessage().getLocation().getImage().getHeight();

                // Maximum location thumbnail width is 66% of the screen width less 70dp; a 1080px
                // screen at 3x density gives (1080 - 210) * 0.66 = 574.2.
                double locationImageWidth = ((double) AppUtils.getInstance().getScreenWidth() - AppUtils.getInstance().dpToPx(70.0F)) * 0.66;
                //缩略图
                GetFilePathUtil.getInstance().getFilesDirMessageLocationThumbnailNamePath(context, IdGenerator.generateId());

                int thumbnailHeight = height;
                double thumbnailWidth = width;


                // Only images wider than that bound are shrunk: the width becomes the bound, the
                // height is computed by scaleValue2 from the ratio width / bound (1148 / 574.2 is
                // about 2.0), and the URL asks for that width truncated to an int, 574 in the
                // example. Narrower images keep their own size and the plain URL.
                if (mbean.getMessage().getLocation().getImage().getWidth() > locationImageWidth) {
                    thumbnailWidth = locationImageWidth;
                    thumbnailHeight = MediaSizeUtils.scaleValue2(height, width / thumbnailWidth);
                    imageUrl = "http://203.0.113.10" + mbean.getMessage().getLocation().getImage().getUrl() + "&width=" + (int) thumbnailWidth + "&token=";
                }
                ChatMessgaeFileLocationEntity mLocationEntity = new ChatMessgaeFileLocationEntity();
                mLocationEntity.setMessageId(mMessageId);
                mLocationEntity.setFileImageUrl(imageUrl);
                mLocationEntity.setWidth((int) thumbnailWidth);
                mLocationEntity.setHeight(thumbnailHeight);
                return mLocationEntity;

            }
        }
        // Reached for types without a branch and for a null bean in any branch.
        return null;
    }

    /**
     * Produces the attachment for a favorite forwarded under a new message id. It first loads the
     * attachment stored for the original id; if none exists it falls back to createFavoriteEntity
     * with the favorite bean. Nothing is written here: the caller gets an unsaved entity, and an
     * unknown type gives null.
     */
    public Object copyFavoriteEntity(Context context, String orginMessageId, String newMessageId, String messageType, FavoritesBean mFavoritesBean) {
        DaoSession mDaoSession = DaoMasterdbUtil.getInstanceXMPP();

        if ("audio".equals(messageType)) {
            // unique() returns null when no row matches the original id and greenDAO throws if
            // several match, so at most one attachment per message id is expected.
            ChatMessgaeFileAudioEntity mAudioEntity = mDaoSession.getChatMessgaeFileAudioEntityDao().queryBuilder().where(ChatMessgaeFileAudioEntityDao.Properties.MessageId.eq(orginMessageId)).build().unique();
            if (mAudioEntity != null) {
                mAudioEntity.setMessageId(newMessageId);
                // The loaded entity is reused with its key cleared, so a later insert gets a new
                // key rather than replacing the original message's row.
                mAudioEntity.setId(null);
                return mAudioEntity;
            } else {
                return createFavoriteEntity(context, mFavoritesBean, newMessageId);
            }
        } else if ("image".equals(messageType)) {
            ChatMessgaeFileImageEntity mImageEntity = mDaoSession.getChatMessgaeFileImageEntityDao().queryBuilder().where(ChatMessgaeFileImageEntityDao.Properties.MessageId.eq(orginMessageId)).build().unique();
            if (mImageEntity != null) {
                mImageEntity.setMessageId(newMessageId);
                mImageEntity.setId(null);
                return mImageEntity;
            } else {
                return createFavoriteEntity(context, mFavoritesBean, newMessageId);
            }
        } else if ("video".equals(messageType)) {
            ChatMessgaeFileVideoEntity mVideoEntit = mDaoSession.getChatMessgaeFileVideoEntityDao().queryBuilder().where(ChatMessgaeFileVideoEntityDao.Properties.MessageId.eq(orginMessageId)).build().unique();
            if (mVideoEntit != null) {
                mVideoEntit.setMessageId(newMessageId);
                mVideoEntit.setId(null);
                return mVideoEntit;
            } else {
                return createFavoriteEntity(context, mFavoritesBean, newMessageId);
            }
        } else if ("file".equals(messageType)) {
            ChatMessgaeFileFileEntity mFileEntity = mDaoSession.getChatMessgaeFileFileEntityDao().queryBuilder().where(ChatMessgaeFileFileEntityDao.Properties.MessageId.eq(orginMessageId)).build().unique();
            if (mFileEntity != null) {
                // Files get a fresh entity because the local file itself is duplicated under a
                // per-message path built from the file name and new id; the path and File are set
                // only when the copy succeeds, otherwise only metadata and URL are carried over.
                ChatMessgaeFileFileEntity mNewFavoriteFileEntity = new ChatMessgaeFileFileEntity();
                String newFilePath = GetFilePathUtil.getMessageFilePath(mFileEntity.getFileName(), newMessageId);
                if (FileUtils2.copyFile(mFileEntity.getFilePath(), newFilePath)) {
                    mNewFavoriteFileEntity.setFilePath(newFilePath);
                    mNewFavoriteFileEntity.setFile(new File(newFilePath));
                }
                mNewFavoriteFileEntity.setMessageId(newMessageId);
                mNewFavoriteFileEntity.setFileSize(mFileEntity.getFileSize());
                mNewFavoriteFileEntity.setFileName(mFileEntity.getFileName());
                mNewFavoriteFileEntity.setFileType(mFileEntity.getFileType());
                // A null or empty stored URL is normalised to an empty string.
                mNewFavoriteFileEntity.setFileUrl(TextUtils.isEmpty(mFileEntity.getFileUrl()) ? "" : mFileEntity.getFileUrl());
                return mNewFavoriteFileEntity;
            } else {
                return createFavoriteEntity(context, mFavoritesBean, newMessageId);
            }
        } else if ("location".equals(messageType)) {
            ChatMessgaeFileLocationEntity mLocationEntity = mDaoSession.getChatMessgaeFileLocationEntityDao().queryBuilder().where(ChatMessgaeFileLocationEntityDao.Properties.MessageId.eq(orginMessageId)).build().unique();
            if (mLocationEntity != null) {
                mLocationEntity.setMessageId(newMessageId);
                mLocationEntity.setId(null);
                return mLocationEntity;
            } else {
                return createFavoriteEntity(context, mFavoritesBean, newMessageId);
            }
        }
        return null;
    }

    /**
     * Maps a chat message type to the type string stored in rows and compared in the send methods,
     * such as "image" or "location".
     */
    public String messageTypeToString(DBChatMessageType type) {
        // Constants not listed in the switch fall back to "text"; a null type throws
        // NullPointerException at the switch.
        String messageType = "text";
        switch (type) {
            case TYPE_TEXT:
                messageType = "text";
                break;
            case TYPE_AUDIO:
                messageType = "audio";
                break;
            case TYPE_IMAGE:
                messageType = "image";
                break;
            case TYPE_VIDEO:
                messageType = "video";
                break;
            case TYPE_CARD:
                messageType = "card";
                break;
            case TYPE_LOCATION:
                messageType = "location";
                break;
            case TYPE_FILE:
                messageType = "file";
                break;
            case TYPE_NEWS:
                messageType = "news";
                break;
            case TYPE_STRATEGY:
                messageType = "strategy";
                break;
            case TYPE_STOCK:
                messageType = "stock";
                break;
        }
        return messageType;
    }

    /**
     * Uploads a media message's local file to the given server path and finishes the send in the
     * callback. Before this, sendMessageWithUpload has stored the message row and attachment, and
     * the FileSendInfo is registered in ListenerRegistry under its local path, so each callback
     * can find the caller's listener. On success the attachment gets its server URLs, the row gets
     * the final JSON and that JSON is sent over XMPP; on failure the row gets send state 3, the
     * listener is told and its registry entry is removed.
     */
    public void uploadMessageFile(final Context context, final FileSendInfo info, final String token, String url, final ChatMessgaeEntity entity, final DaoSession daoSession, File file) {
        // The info's file type and thumbnail path pass the sender and recipient addresses with the
        // upload; the token is the current user's.
        NetWorkUtil.uploadMessageFiles(context, url, info.getFileType(), info.getThumbnailPath(), token, file, NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {

            @Override
            public void onError(int requestId, String error) {
                // Network error: state 3 is saved before the listener is looked up, so the stored
                // row records the failure even when no listener is registered.
                entity.setSendState(3);
                daoSession.getChatMessgaeEntityDao().update(entity);
                String key = info.getLocalPath();
                // The listener is found under the message id and called with a DBMessage rebuilt
                // from the row, then the entry is removed.
                if (ListenerRegistry.getMessageMap().get(key) != null && ListenerRegistry.getMessageMap().get(key).getListener() != null) {
                    (ListenerRegistry.getMessageMap().get(key).getListener()).onException(error, DBMessage.createMessage(entity));
                    ListenerRegistry.getMessageMap().remove(key);
                }
            }

            @Override
            public void onCompleted(String s) {
                // Success: JsonMessageBuilder wraps the response body into the message JSON for
                // this type and id, and each branch parses it back into the type's bean to read
                // the server paths.
                String key = info.getLocalPath();
                String mMessageType = info.getFileName();
                String mcommand = JsonMessageBuilder.getInstance().wrapMessage(mMessageType, s, key);
                info.getFileEntity();
                if ("video".equals(mMessageType)) {
                    MessageExtensionVideoBean mbean = MessageExtensionParser.parseVideoBean(mcommand);
                    // The attachment object held in the info is updated in place, so the same
                    // instance saveChatMessage stored earlier receives the server URLs.
                    ChatMessgaeFileVideoEntity mVideoEntit = (ChatMessgaeFileVideoEntity) info.getExtraData();
                    if (mbean != null && mVideoEntit != null) {
                        String url = "http://203.0.113.10" + mbean.getMessage().getVideo().getUrl() + "&token=";
                        String cover = MediaSizeUtils.getVideoThumbnailUrl(mbean.getMessage().getVideo());
                        mVideoEntit.setFileUrl(url);
                        mVideoEntit.setCoverUrl(cover);
                        daoSession.getChatMessgaeFileVideoEntityDao().insertOrReplace(mVideoEntit);
                        entity.setExtensionMessage(mcommand);
                        daoSession.getChatMessgaeEntityDao().insertOrReplace(entity);
                        // The final JSON goes to the recipient address held in the thumbnail path,
                        // with the message id and progress; the return skips the failure handling
                        // at the end of the callback.
                        XmppConnectionManager.getInstance().sendMessageWithRetry(mcommand, info.getThumbnailPath(), info.getLocalPath(), info.getProgress());
                        return;
                    }

                } else if ("image".equals(mMessageType)) {
                    MessageExtensionImageBean mbean = MessageExtensionParser.parseImageBean(mcommand);
                    ChatMessgaeFileImageEntity mImageEntity = (ChatMessgaeFileImageEntity) info.getExtraData();
                    if (mbean != null && mImageEntity != null) {
                        String originalUrl = "http://203.0.113.10" + mbean.getMessage().getImage().getUrl() + "&token=";

                        String thumbnailUrl = MediaSizeUtils.getImageThumbnailUrl(mbean.getMessage().getImage());

                        // Only the URL fields are set, so the local thumbnail and original paths
                        // stay in the entity alongside the server URLs.
                        mImageEntity.setOriginalUrl(originalUrl);
                        mImageEntity.setThumbnailUrl(thumbnailUrl);
                        daoSession.getChatMessgaeFileImageEntityDao().insertOrReplace(mImageEntity);
                        entity.setExtensionMessage(mcommand);
                        daoSession.getChatMessgaeEntityDao().insertOrReplace(entity);
                        XmppConnectionManager.getInstance().sendMessageWithRetry(mcommand, info.getThumbnailPath(), info.getLocalPath(), info.getProgress());
                        return;
                    }

                } else if ("location".equals(mMessageType)) {
                    // Location images were uploaded through the image endpoint, so the response is
                    // read as an image bean, and locationMessageJson then builds the final message
                    // from the location entity and that bean.
                    MessageExtensionImageBean mbean = MessageExtensionParser.parseImageBean(mcommand);
                    ChatMessgaeFileLocationEntity mLocationEntity = (ChatMessgaeFileLocationEntity) info.getExtraData();
                    if (mbean != null && mLocationEntity != null) {
                        // The width parameter is the thumbnail width stored by
                        // sendLocationMessage, for example 522 for a 1080px screen at 3x density.
                        String imageUrl = "http://203.0.113.10" + mbean.getMessage().getImage().getUrl() + "&width=" + mLocationEntity.getWidth() + "&token=";
                        mLocationEntity.setFileImageUrl(imageUrl);
                        String mLocationMessage = JsonMessageBuilder.getInstance().locationMessageJson(mLocationEntity, key, mbean);

                        daoSession.getChatMessgaeFileLocationEntityDao().insertOrReplace(mLocationEntity);
                        entity.setExtensionMessage(mLocationMessage);
                        daoSession.getChatMessgaeEntityDao().insertOrReplace(entity);
                        XmppConnectionManager.getInstance().sendMessageWithRetry(mLocationMessage, info.getThumbnailPath(), info.getLocalPath(), info.getProgress());
                        return;
                    }
                } else if ("audio".equals(mMessageType)) {
                    MessageExtensionVoiceBean mbean = MessageExtensionParser.parseVoiceBean(mcommand);
                    ChatMessgaeFileAudioEntity mAudioEntity = (ChatMessgaeFileAudioEntity) info.getExtraData();
                    if (mbean != null && mAudioEntity != null) {
                        mAudioEntity.setMessageId(key);
                        String fileUrl = "http://203.0.113.10" + mbean.getMessage().getAudio().getUrl() + "&token=";
                        mAudioEntity.setFileUrl(fileUrl);
                        daoSession.getChatMessgaeFileAudioEntityDao().insertOrReplace(mAudioEntity);
                        entity.setExtensionMessage(mcommand);
                        daoSession.getChatMessgaeEntityDao().insertOrReplace(entity);
                        XmppConnectionManager.getInstance().sendMessageWithRetry(mcommand, info.getThumbnailPath(), info.getLocalPath(), info.getProgress());
                        return;
                    }

                } else if ("file".equals(mMessageType)) {
                    ChatMessgaeFileFileEntity mFileEntity = (ChatMessgaeFileFileEntity) info.getExtraData();
                    try {
                        // For files the raw response is parsed here: its "file" field is itself a
                        // JSON string, parsed again and combined with the entity's name, size and
                        // type into the file message JSON. A JSONException falls through to the
                        // failure handling below.
                        JSONObject mfile = new JSONObject(s);
                        JSONObject mJsonObject = new JSONObject(mfile.getString("file"));
                        String mFileMessage = JsonMessageBuilder.getInstance().fileMessageJson(key, mFileEntity.getFileName(), mFileEntity.getFileSize(), mFileEntity.getFileType(), mJsonObject);
                        MessageExtensionFileBean mbean = MessageExtensionParser.parseFileBean(mFileMessage);

                        if (mbean != null && mFileEntity != null) {
                            // The file entity is re-keyed to the message id before its URL is
                            // written.
                            mFileEntity.setMessageId(key);
                            String fileUrl = "http://203.0.113.10" + mbean.getMessage().getFile().getFile().getUrl() + "&token=";
                            mFileEntity.setFileUrl(fileUrl);
                            // update, not insertOrReplace, is used for the file and its row; both
                            // were already inserted by saveChatMessage, and update relies on those
                            // rows existing with their keys.
                            daoSession.getChatMessgaeFileFileEntityDao().update(mFileEntity);
                            entity.setExtensionMessage(mFileMessage);
                            daoSession.getChatMessgaeEntityDao().update(entity);
                            XmppConnectionManager.getInstance().sendMessageWithRetry(mFileMessage, info.getThumbnailPath(), info.getLocalPath(), info.getProgress());
                            return;
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Reached when the bean could not be parsed, the attachment is missing, the type
                // has no branch or the file JSON failed: the row is marked with state 3, a
                // relationship broadcast is sent for the updated entity, and the listener gets
                // "Upload Response Invalid".
                entity.setSendState(3);
                daoSession.getChatMessgaeEntityDao().update(entity);
                XmppConnectionManager.sendRelationshipBroadcast(context, entity, null);
                if (ListenerRegistry.getMessageMap().get(key) != null && ListenerRegistry.getMessageMap().get(key).getListener() != null) {
                    (ListenerRegistry.getMessageMap().get(key).getListener()).onException("Upload Response Invalid", DBMessage.createMessage(entity));
                    ListenerRegistry.getMessageMap().remove(key);
                }
            }

            @Override
            public void onException(String s) {
                // Exception from the upload helper: handled like onError, except that the text is
                // logged first.
                LogUtil.logDebug("onException", s.toString());
                //处理消息发送失败
                entity.setSendState(3);
                daoSession.getChatMessgaeEntityDao().update(entity);
                String key = info.getLocalPath();
                if (ListenerRegistry.getMessageMap().get(key) != null && ListenerRegistry.getMessageMap().get(key).getListener() != null) {
                    (ListenerRegistry.getMessageMap().get(key).getListener()).onException(s, DBMessage.createMessage(entity));
                    ListenerRegistry.getMessageMap().remove(key);
                }
            }
        });
    }

    public void createChatRoom(CreateRoomBean bean, final List<DBMember> mList, final CreateChatRoomListener listener) {
        final DBChatRoom room = bean.getRoom();
        String mRoomId = room.getRoomid();
        DBUserEntity user = AppUtils.getInstance().getCurrentUser();

        if (XmppConnectionManager.getInstance().createRoom(MemberTextUtil.getInstance().getGroupNames(mList), user.getUser_nickname(), mRoomId + "@muc." + XmppConnectionManager.DOMAIN, null, user.getUser_userid()) != null) {
            String messageid = IdGenerator.generateId();
            // A fresh message id keys both the member JSON and the MemberListCache entry, so the
            // member list can be found again by this message and room id.
            String mEntity = JsonMessageBuilder.getInstance().memberInfoJson(mList, user, messageid, "createroom", mRoomId);
            MemberListCache.putCache(messageid, bean.getRoom().getRoomid(), mList);
            // Passes the member JSON as the command, "info" as the message type and an empty
            // thumbnail URL, so the stored recipient stays the room address that sendTextMessage
            // builds by appending "@muc." and the domain to the room id for a group chat.
            sendTextMessage(MemberTextUtil.getInstance().getInviteText(true, mList), mRoomId, true, false, mEntity, "info", "", DBChatType.GROUP_CHAT, getInstance().createSendBean(messageid, new SendXMPPMessageListener() {
                @Override
                public void onBeingSend(DBMessage message) {

                }

                @Override
                public void onCompleted(DBMessage message) {
                    if (listener != null) {
                        listener.onCompleted(room);
                    }
                }

                @Override
                public void onException(String message, DBMessage dbmessage) {
                    if (listener != null) {
                        listener.onException(message);
                    }
                }
            }, null));
        } else {
            if (listener != null) {
                listener.onException("Create Chat Room Error");
            }
        }

    }

    /**
     * Sends a picture: Glide loads the local original, or the remote original URL with the user
     * token appended when no local path exists, and the callback builds the thumbnail and image
     * entity. The listener may be null; load failures report "Get Image Bitmap Failed" with a null
     * message.
     */
    public void sendImageMessage(final DBMessage message, final SendXMPPMessageListener listener) {
        final DBImageMessageBoby mbody = (DBImageMessageBoby) message.getDbObjectMessage();
        String fileimagePath = mbody.getOriginalFilePath();
        if (TextUtils.isEmpty(fileimagePath)) {
            // The remote fallback appends the current client user's token to the stored original
            // URL.
            fileimagePath = mbody.getOriginalUrl() + DBClient.getInstance().getCurrentUser().getToken();
        }

        // The raw SimpleTarget delivers an Object, so onResourceReady casts it to Bitmap and
        // passes it to handleBitmap; the result arrives through Glide's callback, so this method
        // returns before anything is stored or sent.
        Glide.with(DBOptions.getContext()).load(fileimagePath).asBitmap().into(new SimpleTarget() {

            public void handleBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                if (bitmap != null) {
                    String messageid = mbody.getMessageId();
                    ChatMessgaeFileImageEntity mFileImageEntity = new ChatMessgaeFileImageEntity();
                    int originalWidth = bitmap.getWidth();
                    int originalHeight = bitmap.getHeight();
                    int width = MediaSizeUtils.scaleWidth(originalWidth, originalHeight);
                    int height = MediaSizeUtils.scaleHeight(originalWidth, originalHeight);
                    String mThumbnailPath = GetFilePathUtil.getInstance().getFilesDirMessageImageThumbnailNamePath(DBOptions.getContext(), IdGenerator.generateId());
                    // The thumbnail is a scaled copy written to a new file with a generated name;
                    // its path is recorded only when saving succeeds, and the send goes ahead
                    // either way.
                    if (BitmapSaver.getInstance().saveBitmap(mThumbnailPath, BitmapSaver.getInstance().scaleBitmap(bitmap, width, height))) {
                        mFileImageEntity.setThumbnailFilePath(mThumbnailPath);
                    }
                    // The original path is copied from the body, so for a remote-only image it is
                    // the same empty value; sendMessageWithUpload later uploads the file at this
                    // path.
                    mFileImageEntity.setOriginalFilePath(mbody.getOriginalFilePath());
                    mFileImageEntity.setMessageId(messageid);
                    mFileImageEntity.setThumbnailWidth(width);
                    mFileImageEntity.setThumbnailHeight(height);

                    // A null url makes sendMessageWithUpload take the upload route to
                    // "/upload/image"; the message id comes from the body, so the registry key
                    // matches the caller's message.
                    sendEntityMessage("[图片]", mbody.getTo(), true, false, null, mFileImageEntity, "image", message.getDbChatType(), createSendBean(mbody.getMessageId(), listener, message));

                } else {
                    if (listener != null) {
                        listener.onException("Get Image Bitmap Failed", null);
                    }
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (listener != null) {
                    listener.onException("Get Image Bitmap Failed", null);
                }
                super.onLoadFailed(e, errorDrawable);
            }

            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                handleBitmap((Bitmap) resource, (GlideAnimation<? super Bitmap>) glideAnimation);
            }
        });


    }

    /**
     * Common entry for attachment messages: packs addressing, attachment and flags into the
     * FileSendInfo, registers it, then stores and sends or uploads through sendMessageWithUpload.
     * The url argument is a ready command; passing null, as the media senders do, makes the
     * attachment file upload first. The info must come from createSendBean so its local path holds
     * the message id.
     */
    public void sendEntityMessage(String mimeType, String to, boolean isSent, boolean isFinished, String url, Object object, String fileName, DBChatType type, FileSendInfo mFileSendInfo) {
        DBUserEntity user = AppUtils.getInstance().getCurrentUser();
        mFileSendInfo.setUrl(url);
        mFileSendInfo.setFileType(user.getUser_userid() + "@" + XmppConnectionManager.DOMAIN);
        // A bare id becomes a full address by chat type: "1001" in a single chat becomes "1001@"
        // plus the domain, any other chat type gets "@muc." plus the domain, and an address
        // already containing the domain is kept as given.
        if (!to.contains(XmppConnectionManager.DOMAIN)) {
            if (DBChatType.SINGLE_CHAT == type) {
                mFileSendInfo.setThumbnailPath(to + "@" + XmppConnectionManager.DOMAIN);
            } else {
                mFileSendInfo.setThumbnailPath(to + "@muc." + XmppConnectionManager.DOMAIN);
            }
        } else {
            mFileSendInfo.setThumbnailPath(to);
        }

        mFileSendInfo.setExtraData(object);
        mFileSendInfo.setMimeType(mimeType);
        mFileSendInfo.setFileName(fileName);
        mFileSendInfo.setSent(isSent);
        mFileSendInfo.setFinished(isFinished);

        // Registration happens before the send, so the upload callbacks can find this info and its
        // listener by message id.
        ListenerRegistry.getMessageMap().put(mFileSendInfo.getLocalPath(), mFileSendInfo);
        //先将数据发送到本地 然后判断是否需要上传资源
        sendMessageWithUpload(DBOptions.getContext(),mFileSendInfo, user);

    }

    /**
     * Sends a message whose command JSON is already built, such as the room invite, with no upload
     * step. Addressing matches sendEntityMessage; a non-empty thumbnail URL replaces the recipient
     * only in the row saveChatMessage stores, while the send still goes to the thumbnail path.
     */
    public void sendTextMessage(String mimeType, String to, boolean isSent, boolean isFinished, String url, String fileName, String thumbnailUrl, DBChatType type, FileSendInfo mFileSendInfo) {
        DBUserEntity user = AppUtils.getInstance().getCurrentUser();
        mFileSendInfo.setUrl(url);
        mFileSendInfo.setFileType(user.getUser_userid() + "@" + XmppConnectionManager.DOMAIN);
        if (!to.contains(XmppConnectionManager.DOMAIN)) {
            if (DBChatType.SINGLE_CHAT == type) {
                mFileSendInfo.setThumbnailPath(to + "@" + XmppConnectionManager.DOMAIN);
            } else {
                mFileSendInfo.setThumbnailPath(to + "@muc." + XmppConnectionManager.DOMAIN);
            }
        } else {
            mFileSendInfo.setThumbnailPath(to);
        }
        mFileSendInfo.setFileEntity((ChatMessgaeFileEntity) null);
        mFileSendInfo.setMimeType(mimeType);
        mFileSendInfo.setFileName(fileName);
        mFileSendInfo.setSent(isSent);
        mFileSendInfo.setFinished(isFinished);
        mFileSendInfo.setThumbnailUrl(thumbnailUrl);
        ListenerRegistry.getMessageMap().put(mFileSendInfo.getLocalPath(), mFileSendInfo);
        //先将数据发送到本地 然后判断是否需要上传资源
        sendMessage(DBOptions.getContext(), mFileSendInfo);
    }

    /**
     * Stores the row when the sent flag is set, then sends the prepared command without upload;
     * returns false only for a null info. When a row is stored and the type is not "command",
     * onBeingSend is called with no null check, so the info needs a listener in that case.
     */
    public boolean sendMessage(Context context, FileSendInfo info) {
        if (info == null) {
            return false;
        }
        String command = info.getUrl();
        if (info.isSent()) {
            ChatMessgaeEntity entity = saveChatMessage(context, info);
            // Command messages are stored but do not trigger onBeingSend.
            if (entity != null && !info.getFileName().equals("command")) {
                info.getListener().onBeingSend(DBMessage.createMessage(entity));
            }
        }

        // The url field is sent as the command to the address in the thumbnail path, even when the
        // sent flag is false and nothing was stored.
        XmppConnectionManager.getInstance().sendMessageWithRetry(command, info.getThumbnailPath(), info.getLocalPath(), info.getProgress());
        return true;
    }

    //需要发送数据的先发送数据到本地 然后判断是否发送完成 如果没有 进行上传操作
    public boolean sendMessageWithUpload(Context context,FileSendInfo info, DBUserEntity user) {
        // Stores the message and attachment first, then either sends at once or uploads the
        // attachment file; returns false only for a null info. Unlike sendMessage, the row is
        // stored regardless of the sent flag, and onBeingSend is called only when the flag is set
        // and a listener is present.
        if (info == null) {
            return false;
        }
        String messageType = info.getFileName();
        String command = info.getUrl();
        DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();

        ChatMessgaeEntity entity = saveChatMessage(context ,info);
        if (entity != null && !info.getFileName().equals("command") && info.isSent() && info.getListener() != null) {
            info.getListener().onBeingSend(DBMessage.createMessage(entity));
        }
        // An empty url means no command exists yet: text is sent as is, and media types upload
        // their local file to the endpoint for their type and are sent from uploadMessageFile's
        // callback. A type with no branch is stored but neither sent nor uploaded, so its row
        // stays at send state 1.
        if (TextUtils.isEmpty(info.getUrl())) {
            if ("text".equals(messageType)) {
                XmppConnectionManager.getInstance().sendMessageWithRetry(command, info.getThumbnailPath(), info.getLocalPath(), info.getProgress());
            } else {
                Object mExtraData = info.getExtraData();
                if ("video".equals(messageType)) {
                    ChatMessgaeFileVideoEntity mFileVideoEntity = (ChatMessgaeFileVideoEntity) mExtraData;
                    uploadMessageFile(context, info, user.getUser_token(), "/upload/video", entity, daoSession, new File(mFileVideoEntity.getFilePath()));
                } else if ("image".equals(messageType)) {
                    ChatMessgaeFileImageEntity mFileImageEntity = (ChatMessgaeFileImageEntity) mExtraData;
                    uploadMessageFile(context, info, user.getUser_token(), "/upload/image", entity, daoSession, new File(mFileImageEntity.getOriginalFilePath()));
                } else if ("audio".equals(messageType)) {
                    ChatMessgaeFileAudioEntity mFileAudioEntity = (ChatMessgaeFileAudioEntity) mExtraData;
                    uploadMessageFile(context, info, user.getUser_token(), "/upload/audio", entity, daoSession, new File(mFileAudioEntity.getFilePath()));
                } else if ("file".equals(messageType)) {
                    ChatMessgaeFileFileEntity mFileFileEntity = (ChatMessgaeFileFileEntity) mExtraData;
                    uploadMessageFile(context, info, user.getUser_token(), "/upload/file", entity, daoSession, new File(mFileFileEntity.getFilePath()));
                } else if ("location".equals(messageType)) {
                    ChatMessgaeFileLocationEntity mFileLocationEntity = (ChatMessgaeFileLocationEntity) mExtraData;
                    // Location messages upload the rendered map thumbnail through the image
                    // endpoint, which is why uploadMessageFile reads the location response as an
                    // image bean.
                    uploadMessageFile(context, info, user.getUser_token(), "/upload/image", entity, daoSession, new File(mFileLocationEntity.getFileImagePath()));
                }
            }
        } else {
            // A non-empty url is a finished command and is sent directly without upload.
            XmppConnectionManager.getInstance().sendMessageWithRetry(command, info.getThumbnailPath(), info.getLocalPath(), info.getProgress());
        }
        return true;
    }

    /**
     * Audio needs no preprocessing: the entity takes the body's message id, local path and
     * duration, and the upload happens in sendMessageWithUpload.
     */
    public void sendAudioMessage(DBMessage message, SendXMPPMessageListener listener) {
        DBAudioMessageBoby mbody = (DBAudioMessageBoby) message.getDbObjectMessage();
        ChatMessgaeFileAudioEntity mFileAudioEntity = new ChatMessgaeFileAudioEntity();
        mFileAudioEntity.setMessageId(mbody.getMessageId());
        mFileAudioEntity.setFilePath(mbody.getOriginalFilePath());
        mFileAudioEntity.setDuration(mbody.getDuration());
        sendEntityMessage("[语音]", mbody.getTo(), true, false, null, mFileAudioEntity, "audio", message.getDbChatType(), createSendBean(mbody.getMessageId(), listener, message));
    }

    /**
     * Builds a cover frame and display size for a local video and sends it as a "video" message.
     * Any exception, such as a missing metadata value failing Integer.parseInt, goes to the
     * listener with a null message; if no thumbnail can be made, nothing is sent and the listener
     * is not called.
     */
    public void sendVideoMessage(DBMessage message, SendXMPPMessageListener listener) {
        MediaMetadataRetriever med = null;
        try {
            DBVideoMessageBoby mbody = (DBVideoMessageBoby) message.getDbObjectMessage();
            String videoPath = mbody.getFilePath();
            // The micro thumbnail is only the source for the cover bitmap cropped to display size
            // below.
            Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
            med = new MediaMetadataRetriever();
            med.setDataSource(videoPath);
            if (videoBitmap != null && med != null) {
                // Unlike the other senders, the message id is generated here rather than taken
                // from the body, and this id is the key under which the send is registered and
                // stored.
                String messageid = IdGenerator.generateId();

                ChatMessgaeFileVideoEntity mFileVideoEntity = new ChatMessgaeFileVideoEntity();
                // A rotation of 90 or 270 means the frames are stored sideways, so width and
                // height are swapped: a 1920x1080 clip with rotation 90 is treated as 1080 wide
                // and 1920 high.
                int durationRotation = Integer.parseInt(med.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                Boolean verticalScreen = (durationRotation == 90 || durationRotation == 270 ? true : false);

                int originalWidth;
                int originalHeight;

                if (verticalScreen) {
                    originalWidth = Integer.parseInt(med.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    originalHeight = Integer.parseInt(med.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                } else {
                    originalWidth = Integer.parseInt(med.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    originalHeight = Integer.parseInt(med.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                }

                String mCoverFilePath = GetFilePathUtil.getInstance().getFilesDirMessageVideoThumbnailNamePath(DBOptions.getContext(), IdGenerator.generateId());
                int width = MediaSizeUtils.scaleWidth(originalWidth, originalHeight);
                int height = MediaSizeUtils.scaleHeight(originalWidth, originalHeight);
                //裁剪
                Bitmap mScaleBitmap = ThumbnailUtils.extractThumbnail(videoBitmap, width, height);
                // extractThumbnail crops and scales the frame to the display size; the cover path
                // is kept only if that bitmap exists and saves, and the video is sent either way.
                if (mScaleBitmap != null && BitmapSaver.getInstance().saveBitmap(mCoverFilePath, mScaleBitmap)) {
                    mFileVideoEntity.setCoverPath(mCoverFilePath);
                }
                mFileVideoEntity.setFilePath(videoPath);
                mFileVideoEntity.setMessageId(messageid);
                mFileVideoEntity.setWidth(width);
                mFileVideoEntity.setHeight(height);
                sendEntityMessage("[视频]", mbody.getTo(), true, false, null, mFileVideoEntity, "video", message.getDbChatType(), createSendBean(messageid, listener, message));

            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onException(e.toString(), null);
            }
        } finally {
            // Once created, the retriever is released in finally on both the success and exception
            // paths; a failure while releasing is only printed.
            if (med != null) {
                try {
                    med.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a local file: it must exist, it is copied to a per-message path and that copy becomes
     * the upload source. A missing file or a failed copy reports "File No Exists"; other
     * exceptions report their text, each with a null message.
     */
    public void sendFileMessage(DBMessage message, SendXMPPMessageListener listener) {
        DBFileMessageBoby mbody = (DBFileMessageBoby) message.getDbObjectMessage();
        File mFile = new File(mbody.getFilePath());
        // Checked before any work, so a missing path reports at once and no entity or copy is
        // made.
        if (!mFile.exists()) {
            if (listener != null) {
                listener.onException("File No Exists", null);
            }
            return;
        }

        try {
            ChatMessgaeFileFileEntity mFileFileEntity = new ChatMessgaeFileFileEntity();
            mFileFileEntity.setFileSize(FileUtils2.getFileSize(mFile));
            String fileName = mFile.getName();
            mFileFileEntity.setFileName(fileName);
            // The extension is the text after the last dot, lowercased: "Report.PDF" gives "pdf";
            // a name without a dot yields the whole name because lastIndexOf returns -1.
            String fileTypeName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();

            Map<String, Integer> mFileTypes = FileUtils2.getFileTypeCodes();
            // A known extension with a positive code keeps that code; an unknown extension or a
            // zero code stores type 0.
            if (!TextUtils.isEmpty(fileTypeName) && mFileTypes.get(fileTypeName) != null && mFileTypes.get(fileTypeName) > 0) {
                mFileFileEntity.setFileType(mFileTypes.get(fileTypeName));
                mFileFileEntity.setFileType(mFileTypes.get(fileTypeName));
            } else {
                mFileFileEntity.setFileType(0);
            }
            mFileFileEntity.setDirectory(mFile.isDirectory());
            mFileFileEntity.setFile(mFile);

            // The copy lives under a path made from the file name and message id, so the upload
            // reads the copy rather than the caller's file.
            String newFilePath = GetFilePathUtil.getMessageFilePath(mFileFileEntity.getFileName(), mbody.getMessageId());
            if (FileUtils2.copyFile(mFile.getPath(), newFilePath)) {
                mFileFileEntity.setFilePath(newFilePath);
                mFileFileEntity.setMessageId(mbody.getMessageId());
                sendEntityMessage("[文件]", mbody.getTo(), true, false, null, mFileFileEntity, "file", message.getDbChatType(), createSendBean(mbody.getMessageId(), listener, message));
            } else {
                if (listener != null) {
                    listener.onException("File No Exists", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onException(e.toString(), null);
            }
        }
    }


    /**
     * Renders a location's map image into a thumbnail sized from the screen width and sends it as
     * a "location" message with name, address and coordinates. The thumbnail file is what
     * sendMessageWithUpload uploads. A load failure, a null bitmap or a failed save reports "Get
     * Image Bitmap Failed" with a null message.
     */
    public void sendLocationMessage(DBMessage message, final SendXMPPMessageListener listener) {

        final DBLocationMessageBoby mbody = (DBLocationMessageBoby) message.getDbObjectMessage();
        Glide.with(DBOptions.getContext()).load(mbody.getLocationImagePath()).asBitmap().into(new SimpleTarget() {

            public void handleBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                if (bitmap != null) {
                    String mThumbnailPath = GetFilePathUtil.getInstance().getFilesDirMessageLocationThumbnailNamePath(DBOptions.getContext(), IdGenerator.generateId());
                    String mCreateFilePath = GetFilePathUtil.getCacheDirPath(DBOptions.getContext(), IdGenerator.generateId());
                    int originalWidth = bitmap.getWidth();
                    double maxWidth = 0.6;
                    // Target width is 60% of the screen width less 70dp: a 1080px screen at 3x
                    // density gives (1080 - 210) * 0.6 = 522.
                    double locationImageWidth = ((double) AppUtils.getInstance().getScreenWidth() - AppUtils.getInstance().dpToPx(70.0F)) * maxWidth;

                    int originalHeight = bitmap.getHeight();
                    // Height keeps the aspect ratio: an 800x600 map gives (int)(522 / 800 * 600) =
                    // 391; the width itself is truncated to an int when stored.
                    int locationImageHeight = (int) (locationImageWidth / originalWidth * originalHeight);
                    boolean result = BitmapSaver.getInstance().saveBitmap(mThumbnailPath, BitmapSaver.resizeBitmap(bitmap, (int) locationImageWidth, locationImageHeight));
                    // A second, full-size copy is written to the cache directory, and both saves
                    // must succeed before anything is sent.
                    boolean result1 = BitmapSaver.getInstance().saveBitmap(mCreateFilePath, BitmapSaver.resizeBitmap(bitmap, originalWidth, originalHeight));
                    if (result && result1) {
                        ChatMessgaeFileLocationEntity mFileLocationEntity = new ChatMessgaeFileLocationEntity();
                        // The thumbnail path is the image that gets uploaded, and the stored width
                        // becomes the width parameter of the server URL in uploadMessageFile.
                        mFileLocationEntity.setFileImagePath(mThumbnailPath);
                        mFileLocationEntity.setMessageId(mbody.getMessageId());
                        mFileLocationEntity.setWidth((int) locationImageWidth);
                        mFileLocationEntity.setHeight(locationImageHeight);

                        mFileLocationEntity.setName(mbody.getName());
                        mFileLocationEntity.setAddress(mbody.getAddress());
                        mFileLocationEntity.setLatitude(mbody.getLatitude());
                        mFileLocationEntity.setLongitude(mbody.getLongitude());

                        // The message id comes from the body, so the registry key matches the
                        // caller's message.
                        sendEntityMessage("[位置]", mbody.getTo(), true, false, null, mFileLocationEntity, "location", message.getDbChatType(), createSendBean(mbody.getMessageId(), listener, message));
                    } else {
                        if (listener != null) {
                            listener.onException("Get Image Bitmap Failed", null);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onException("Get Image Bitmap Failed", null);
                    }
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (listener != null) {
                    listener.onException("Get Image Bitmap Failed", null);
                }
                super.onLoadFailed(e, errorDrawable);
            }

            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                handleBitmap((Bitmap) resource, (GlideAnimation<? super Bitmap>) glideAnimation);
            }
        });


    }
}
