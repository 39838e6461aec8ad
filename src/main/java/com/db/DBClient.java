/*
 * Exposes the chat SDK's account, contact, group, message, favorites and call operations through
 * one shared object that keeps no state of its own. Nearly every method passes its arguments
 * unchanged to another singleton. ChatDataManager handles local lookups, account and password
 * flows and message sending; RequestUtil issues requests for contacts, groups, favorites and
 * mobile changes; ListenerRegistry receives added listeners; DBRTCManager serves WebRTC. Methods
 * that return a value answer synchronously, while methods taking a listener or callback report
 * their outcome only through it. Only forwardMessage prepares data itself before delegating.
 */
package com.db;

import android.content.Context;

import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBConversation;
import com.db.bean.DBMember;
import com.db.bean.DBSearchMessage;
import com.db.bean.DBUserBean;
import com.db.bean.DBUserInfoBean;
import com.db.listener.AddFriendAreaCodeListener;
import com.db.listener.AddMembersToChatRoomListener;
import com.db.listener.AgreeFriendListener;
import com.db.listener.AllChatRoomListener;
import com.db.listener.ChangeChatRoomAnnouncementListener;
import com.db.listener.ChangeChatRoomMemberListener;
import com.db.listener.ChangeChatRoomNameListener;
import com.db.listener.ChangeUserInfoListener;
import com.db.listener.ChatRoomInfoListener;
import com.db.listener.CreateChatRoomListener;
import com.db.listener.DBMessageListener;
import com.db.listener.DeleteFriendListener;
import com.db.listener.DeviceRegisterListener;
import com.db.listener.FriendsAddInvitationsListener;
import com.db.listener.GetAllContactsListListener;
import com.db.listener.GetContactsDetalisListener;
import com.db.listener.GetFavoritsMessageListener;
import com.db.listener.GetNewContactsListListener;
import com.db.listener.GetQRCodeDBContactsListener;
import com.db.listener.GetServiceUserIdDBContactsListener;
import com.db.listener.ImgCodeListener;
import com.db.listener.JoinChatRoomListener;
import com.db.listener.LeaveChatRoomListener;
import com.db.listener.LoginListener;
import com.db.listener.MyConnectionListener;
import com.db.listener.NewsNetWorkCallback;
import com.db.listener.RemoveMembersToChatRoomListener;
import com.db.listener.SendXMPPMessageListener;
import com.db.listener.SingleContactsListener;
import com.db.messageEntity.DBMessage;
import com.db.utils.DBChatType;
import com.db.utils.DBRefreshType;
import com.db.utils.ListenerRegistry;
import com.db.utils.RequestUtil;
import com.db.utils.chat.ChatDataManager;
import com.db.webrtc.DBRTCManager;

import java.io.File;
import java.util.List;

public class DBClient {

    /**
     * Created lazily by getInstance and never reset, so every call to getInstance after the first
     * returns this same object.
     */
    private static DBClient dbClient;

    /**
     * Builds the client on the first call only; since DBClient has no other fields, one instance
     * serves all the delegation below.
     */
    public static DBClient getInstance() {
        if (dbClient == null) {
            dbClient = new DBClient();
        }
        return dbClient;
    }

    /**
     * 注册
     *
     * @param areaCode 手机区号
     * @param mobile   手机号
     * @param password 密码，使用basic64编码
     */

    public void register(String areaCode, String mobile, String password, final NewsNetWorkCallback networkCallback) {
        // Without a code, registration goes to ChatDataManager.register; the result comes back
        // only through networkCallback.
        ChatDataManager.getInstance().register(areaCode, mobile, password, networkCallback);
    }

    /**
     * Same registration plus a code argument, but routed to registerWithExtra rather than
     * register.
     */
    public void register(String areaCode, String mobile, String password, String code, final NewsNetWorkCallback networkCallback) {
        ChatDataManager.getInstance().registerWithExtra(areaCode, mobile, password, code, networkCallback);
    }

    /**
     * 登录
     *
     * @param areaCode 手机区号
     * @param mobile   手机号
     * @param password 密码，使用basic64编码
     */

    public void login(String areaCode, String mobile, String password, final LoginListener loginListener) {
        // The login outcome is reported only through loginListener; nothing is returned here,
        // unlike logout.
        ChatDataManager.getInstance().login(areaCode, mobile, password, loginListener);
    }

    /**
     * 注销
     */
    public boolean logout() {

        // Synchronous, returning ChatDataManager's boolean result directly.
        return ChatDataManager.getInstance().logout();
    }

    /**
     * 获取userId
     */

    public String getChatUrseId(String userId) {

        // Synchronous conversion: the returned string is whatever ChatDataManager.toJid produces
        // for the given user id.
        return ChatDataManager.getInstance().toJid(userId);

    }

    /**
     * 获取好友列表（包含系统账号）
     */

    public void getNewContactsList(final GetNewContactsListListener getNewContactsListListener) {
        // Asynchronous request through RequestUtil; results arrive at the listener, unlike
        // getLocalAllContactsList, which reads ChatDataManager synchronously.
        RequestUtil.getInstance().getFriendsInfoRequest(getNewContactsListListener);
    }


    /**
     * 获取所有好友列表（包含已经过期的）
     */

    public List<DBContacts> getLocalAllContactsList() {

        // Calls the no-argument getPendingContacts, which returns contacts; getDBMessage uses that
        // method's one-argument overload, which returns a single message.
        return ChatDataManager.getInstance().getPendingContacts();

    }

    /**
     * 获取server所有好友列表（包含已经过期的）
     */

    public void getServiceAllContactsList(final GetAllContactsListListener getAllContactsListListener) {

        // Server-side counterpart of getLocalAllContactsList; the list arrives through the
        // listener instead of being returned.
        RequestUtil.getInstance().getAllContactsListRequest(getAllContactsListListener);

    }


    /**
     * 获取local所有群组列表
     */

    public List<DBChatRoom> getLocalAllChatRoom() {

        // Synchronous read of the groups ChatDataManager holds; getServiceAllChatRoom requests the
        // server's list instead.
        return ChatDataManager.getInstance().getAllChatRooms();
    }

    /**
     * 获取server所有群组列表
     */

    public void getServiceAllChatRoom(final AllChatRoomListener allChatRoomListener) {

        RequestUtil.getInstance().getAllChatRoomRequest(allChatRoomListener);

    }

    /**
     * 创建群组
     */

    public void createChatRoom(List<DBMember> dbMemberList, final CreateChatRoomListener createChatRoomListener) {

        // The member list is passed to RequestUtil as given; the created group is reported to
        // createChatRoomListener.
        RequestUtil.getInstance().createChatRoomRequest(dbMemberList, createChatRoomListener);

    }

    /**
     * 删除群组成员
     */

    public void removeMembersToChatRoom(String dbMemberId, List<DBMember> dbMemberList, final RemoveMembersToChatRoomListener removeMembersToChatRoomListener) {

        // dbMemberId travels alongside the list of members to remove; addMembersToChatRoom takes
        // the same two arguments for adding.
        RequestUtil.getInstance().removeMembersToChatRoomRequest(dbMemberId, dbMemberList, removeMembersToChatRoomListener);
    }

    /**
     * 添加群组成员
     */

    public void addMembersToChatRoom(String dbMemberId, List<DBMember> dbMemberList, final AddMembersToChatRoomListener addMembersToChatRoomListener) {

        RequestUtil.getInstance().addMembersToChatRoomRequest(dbMemberId, dbMemberList, addMembersToChatRoomListener);

    }

    /**
     * 离开群组
     */

    public void leaveChatRoom(String dbChatRoomId, final LeaveChatRoomListener leaveChatRoomListener) {

        // Leaving is keyed only by the group id; the outcome comes back through
        // leaveChatRoomListener.
        RequestUtil.getInstance().leaveChatRoomRequest(dbChatRoomId, leaveChatRoomListener);
    }

    /**
     * 获取群组信息
     */

    public void getChatRoomInfo(String dbChatRoomId, final ChatRoomInfoListener chatRoomInfoListener) {

        RequestUtil.getInstance().chatRoomInfoRequest(dbChatRoomId, chatRoomInfoListener);
    }

    /**
     * 通过手机区号加好友
     */

    public void addFriendAreacode(String areaCode, String userId, final AddFriendAreaCodeListener addFriendAreaCodeListener) {
        // Adds a friend using area code and user id through RequestUtil; addFriendWithUserId
        // shares the same listener type but goes through ChatDataManager.
        RequestUtil.getInstance().addFriendAreacodeRequest(areaCode, userId, addFriendAreaCodeListener);
    }

    /**
     * 获取单个用户信息
     */

    public void getContactsDetalis(String userId, String areaCode, String mobile, final GetContactsDetalisListener getContactsDetalisListener) {
        // All three identifiers, user id, area code and mobile, are passed together to
        // ChatDataManager.getContactDetails; the details arrive through the listener.
        ChatDataManager.getInstance().getContactDetails(userId, areaCode, mobile, getContactsDetalisListener);
    }

    /**
     * 搜索用户信息
     */

    public void searchContactsByMobile(String areaCode, final SingleContactsListener singleContactsListener) {
        // The single string argument is forwarded as the search input, and a match is delivered
        // through singleContactsListener.
        RequestUtil.getInstance().searchContactsByMobileRequest(areaCode, singleContactsListener);
    }


    /**
     * 获取ImgCode
     */

    public void getImgCode(final ImgCodeListener imgCodeListener) {
        ChatDataManager.getInstance().getImgCode(imgCodeListener);
    }

    /**
     * 修改用户信息
     */

    public void changeUserInfo(DBUserInfoBean dbUserInfoBean, final ChangeUserInfoListener changeUserInfoListener) {
        // Profile fields go through RequestUtil, while changeAvatar uses
        // ChatDataManager.uploadAvatar; both report to a ChangeUserInfoListener.
        RequestUtil.getInstance().changeUserInfoRequest(dbUserInfoBean, changeUserInfoListener);
    }

    /**
     * 获取当前用户信息
     */

    public DBUserBean getCurrentUser() {
        // Returns whatever ChatDataManager currently holds as the user.
        return ChatDataManager.getInstance().getCurrentUser();
    }

    /**
     * 获取userId联系人列表信息
     */

    public DBContacts getLocalUserIdDBContacts(String userId) {
        // Synchronous local lookup by user id; getServiceUserIdDBContacts is the listener-based
        // variant that goes through a separate ChatDataManager method.
        return ChatDataManager.getInstance().getContactByUserId(userId);
    }

    /**
     * 获取手机号联系人列表信息
     */

    public DBContacts getLocalMobileDBContacts(String mobile) {
        // Synchronous local lookup keyed by mobile number instead of user id.
        return ChatDataManager.getInstance().getContactByMobile(mobile);
    }


    /**
     * 获取二维码联系人列表信息
     */

    public void getQRCodeDBContacts(String QRCode, final GetQRCodeDBContactsListener getQRCodeDBContactsListener) {
        // Asynchronous: the contact resolved from the QR code string arrives through the listener.
        ChatDataManager.getInstance().getContactByQRCode(QRCode, getQRCodeDBContactsListener);
    }

    /**
     * 获取serviceUserID联系人列表信息
     */

    public void getServiceUserIdDBContacts(String userId, final GetServiceUserIdDBContactsListener getServiceUserIdDBContactsListener) {
        // Listener-based counterpart of getLocalUserIdDBContacts, delegating to
        // getContactsByServiceUserId.
        ChatDataManager.getInstance().getContactsByServiceUserId(userId, getServiceUserIdDBContactsListener);
    }

    /**
     * 获取本地群组信息
     */

    public DBChatRoom getLocalDBChatRoom(String userId) {
        // The argument, named userId, is passed to ChatDataManager.getChatRoom as the key of the
        // group to look up.
        return ChatDataManager.getInstance().getChatRoom(userId);
    }

    /**
     * 接受好友请求
     */

    public void agreeFriend(String userId, final AgreeFriendListener agreeFriendListener) {
        ChatDataManager.getInstance().agreeFriend(userId, agreeFriendListener);
    }

    /**
     * 同意好友并且创建好友关系，取消验证
     */

    public void changePassword(String userId, String password) {
        ChatDataManager.getInstance().reserved(userId, password);
    }

    /**
     * 删除好友
     */

    public void deleteFriend(String userId, final DeleteFriendListener deleteFriendListener) {
        ChatDataManager.getInstance().deleteFriend(userId, deleteFriendListener);
    }

    /**
     * 新建消息监听事件
     *
     * @param dbMessageListener
     */

    public void addMessageListener(DBMessageListener dbMessageListener) {
        // Adds straight into ListenerRegistry's message listener collection, whereas removal goes
        // through ChatDataManager; remove the same instance that was added.
        ListenerRegistry.getDbMessageListeners().add(dbMessageListener);
    }

    /**
     * 移除消息监听事件
     *
     * @param dbMessageListener
     */

    public void removeMessageListener(DBMessageListener dbMessageListener) {
        // Removal is delegated to ChatDataManager rather than to ListenerRegistry, which is where
        // addMessageListener put the listener.
        ChatDataManager.getInstance().removeMessageListener(dbMessageListener);
    }

    /**
     * 发送消息监听事件
     */

    public void sendAllMessageListener(DBMessage dbMessage) {
        // Sends nothing over the network here; it only passes the message to
        // ChatDataManager.notifyMessageReceived, whereas sendMessage uses
        // ChatDataManager.sendMessage with a send listener.
        ChatDataManager.getInstance().notifyMessageReceived(dbMessage);
    }

    /**
     * WebRtc对象
     */

    public DBRTCManager getDBRTCManager() {

        // Returns the DBRTCManager singleton directly, while the call-starting methods at the end
        // of this class go through ChatDataManager instead.
        return DBRTCManager.getInstance();
    }

    /**
     * 加好友监听事件
     *
     * @param friendsAddInvitationsListener
     */

    public void addFriendsAddInvitationsListener(FriendsAddInvitationsListener friendsAddInvitationsListener) {
        // Same pattern as the message listeners: adding writes to ListenerRegistry, while removing
        // calls ChatDataManager.
        ListenerRegistry.getFriendsAddInvitationsListeners().add(friendsAddInvitationsListener);
    }

    /**
     * 移除加好友监听事件
     *
     * @param friendsAddInvitationsListener
     */

    public void removeFriendsAddInvitationsListener(FriendsAddInvitationsListener friendsAddInvitationsListener) {
        ChatDataManager.getInstance().removeFriendsAddInvitationsListener(friendsAddInvitationsListener);
    }

    /**
     * 群组监听事件
     *
     * @param changeChatRoomMemberListener
     */

    public void addChangeChatRoomMember(ChangeChatRoomMemberListener changeChatRoomMemberListener) {

        // Registers a group-member listener in ListenerRegistry; removeChangeChatRoomMember undoes
        // it through ChatDataManager.
        ListenerRegistry.getChatRoomMemberListeners().add(changeChatRoomMemberListener);
    }

    /**
     * 移除群组监听事件
     *
     * @param changeChatRoomMemberListener
     */

    public void removeChangeChatRoomMember(ChangeChatRoomMemberListener changeChatRoomMemberListener) {

        ChatDataManager.getInstance().removeChatRoomMemberListener(changeChatRoomMemberListener);

    }

    /**
     * 网络监听事件
     *
     * @param connectionListener
     */

    public void addConnectionListener(MyConnectionListener connectionListener) {
        // Connection listeners follow the same add-through-registry, remove-through-manager split.
        ListenerRegistry.getConnectionListeners().add(connectionListener);
    }

    /**
     * 移除网络监听事件
     *
     * @param connectionListener
     */

    public void removeConnectionListener(MyConnectionListener connectionListener) {
        ChatDataManager.getInstance().removeConnectionListener(connectionListener);
    }

    /**
     * 获取设备唯一标识
     *
     * @return 设备唯一标识
     */

    public String getDeviceToken() {
        // This no-argument overload returns the token synchronously; the overload taking a
        // DeviceRegisterListener registers the device instead.
        return ChatDataManager.getInstance().getDeviceToken();
    }

    /**
     * 注册设备
     */

    public void getDeviceToken(final DeviceRegisterListener listener) {
        // Shares the name getDeviceToken but returns nothing; it calls
        // ChatDataManager.registerDevice and reports through the listener.
        ChatDataManager.getInstance().registerDevice(listener);
    }

    /**
     * 获取serverName
     */
    public String getServerName() {

        // The returned server name is ChatDataManager's domain value.
        return ChatDataManager.getInstance().getDomain();
    }

    /**
     * 通过userId加好友
     */

    public void addFriendWithUserId(String userId, final AddFriendAreaCodeListener addFriendAreaCodeListener) {
        // Passes the user id to ChatDataManager.addFriendByMobile, whereas addFriendAreacode takes
        // the RequestUtil route with an area code.
        ChatDataManager.getInstance().addFriendByMobile(userId, addFriendAreaCodeListener);
    }

    /**
     * 设置消息已读
     */
    public void setChatMessageRead(String userId, boolean isFirst) {
        // Both the conversation's user id and the isFirst flag are handed unchanged to
        // setMessageRead.
        ChatDataManager.getInstance().setMessageRead(userId, isFirst);
    }

    /**
     * 获取云端头像
     */
    public String getAvatarUrl(String userId) {

        // Builds the avatar URL string through ChatDataManager and returns it synchronously, with
        // no listener involved.
        return ChatDataManager.getInstance().buildAvatarUrl(userId);
    }

    /**
     * 发送消息
     *
     * @param dbMessage
     */
    public void sendMessage(DBMessage dbMessage, final SendXMPPMessageListener sendXMPPMessageListener) {
        // The delivery result is reported through sendXMPPMessageListener; forwardMessage sends
        // through resendMessage instead of this path.
        ChatDataManager.getInstance().sendMessage(dbMessage, sendXMPPMessageListener);
    }


    /**
     * 修改群名称
     */

    public void changeChatRoomName(String jid, String roomName, final ChangeChatRoomNameListener changeChatRoomNameListener) {

        // Group edits key the room by jid and go through RequestUtil; the announcement change
        // below uses the same shape.
        RequestUtil.getInstance().changeChatRoomNameRequest(jid, roomName, changeChatRoomNameListener);
    }

    /**
     * 修改群公告
     */

    public void changeChatRoomAnnouncement(String jid, String noticeText, final ChangeChatRoomAnnouncementListener changeChatRoomAnnouncementListener) {

        RequestUtil.getInstance().changeChatRoomAnnouncementRequest(jid, noticeText, changeChatRoomAnnouncementListener);
    }

    /**
     * 扫码群二维码
     */
    public void joinChatRoom(String roomId, String QRCode, final JoinChatRoomListener joinChatRoomListener) {

        // Joining sends both the room id and the scanned QR code string to RequestUtil.
        RequestUtil.getInstance().joinChatRoomQRCodeProfileRequest(roomId, QRCode, joinChatRoomListener);
    }

    /**
     * 模糊查询本地联系人
     */

    public List<DBContacts> fuzzyQueryNickNameLocalDBContacts(String text, int count) {

        // Search text and count are passed together to searchFriends.
        return ChatDataManager.getInstance().searchFriends(text, count);
    }

    /**
     * 模糊查询已加群组
     */

    public List<DBChatRoom> fuzzyQueryRoomNameLocalDBChatRoom(String text) {

        return ChatDataManager.getInstance().searchChatRooms(text);
    }

    /**
     * 模糊查询相关群组的消息记录
     */

    public List<DBMessage> fuzzyQueryTextLocalDBSearchMessage(String text, String userId) {

        // The (String, String) overload searches within one user's or group's messages through
        // searchChatMessages and returns DBMessage items.
        return ChatDataManager.getInstance().searchChatMessages(text, userId);
    }

    /**
     * 模糊查询所有聊天记录
     */

    public List<DBSearchMessage> fuzzyQueryTextLocalDBSearchMessage(String text, int count) {

        // The (String, int) overload searches through searchMessages and returns DBSearchMessage
        // items, a different element type from the overload above.
        return ChatDataManager.getInstance().searchMessages(text, count);
    }

    /**
     * 获取好友申请未读数
     */

    public int getAddFriendUnread() {

        // Synchronous count of unread friend requests, read from ChatDataManager.
        return ChatDataManager.getInstance().getUnreadFriendsCount();
    }

    /**
     * 获取所有聊天记录
     */

    public List<DBConversation> getAllConversations() {

        // Conversations come from ChatDataManager.getRecentConversations and are returned
        // synchronously.
        return ChatDataManager.getInstance().getRecentConversations();
    }

    /**
     * 获取会话
     */

    public DBConversation getConversation(String conversationId, DBChatType dbChatType) {

        // Obtaining a conversation by id and chat type goes through
        // ChatDataManager.createConversation.
        return ChatDataManager.getInstance().createConversation(conversationId, dbChatType);
    }

    /**
     * 删除会话
     */

    public boolean deleteConversation(String userId, DBChatType dbChatType) {

        // Returns ChatDataManager's boolean result for removing the conversation identified by id
        // and chat type.
        return ChatDataManager.getInstance().deleteConversation(userId, dbChatType);
    }

    /**
     * 获取消息
     */

    public DBMessage getDBMessage(String messageId) {

        // Looks up a single message by id through the one-argument getPendingContacts overload;
        // the no-argument overload is the one that returns contacts.
        return ChatDataManager.getInstance().getPendingContacts(messageId);
    }

    /**
     * 获取图片消息列表
     */

    public List<DBMessage> getChatMessageImageWithUserId(String userId, DBChatType imageType) {

        // The DBChatType argument is passed through unchanged as the type that selects image
        // messages for this user id.
        return ChatDataManager.getInstance().getImageMessages(userId, imageType);

    }

    /**
     * 获取文件消息列表
     */

    public List<DBMessage> getChatMessageFileWithUserId(String userId, DBChatType fileType) {

        // Mirrors the image query but calls getFileMessages, again passing the chat type through
        // unchanged.
        return ChatDataManager.getInstance().getFileMessages(userId, fileType);

    }

    /**
     * 获取收藏列表
     */

    public void getFavoritsMessage(DBRefreshType type, String messageId, final GetFavoritsMessageListener getFavoritsMessageListener) {

        // The refresh type and the message id are sent together to RequestUtil; the favorites are
        // delivered through the listener.
        RequestUtil.getInstance().getFavoritsMessageRequest(type, messageId, getFavoritsMessageListener);
    }

    /**
     * 删除收藏
     */

    public void deleteFavoritMessage(String messageId, final NewsNetWorkCallback networkCallback) {

        // Deletion is keyed by message id alone, and the outcome goes to networkCallback.
        RequestUtil.getInstance().favoritesDeleteMessageRequest(messageId, networkCallback);
    }

    /**
     * 发送短信验证码
     */

    public void sendRegisterSMSCode(String areaCode, String phoneNumber, final NewsNetWorkCallback networkCallback) {
        // Both register-code overloads call ChatDataManager.sendRegisterSmsCode and differ only by
        // the extra code argument.
        ChatDataManager.getInstance().sendRegisterSmsCode(areaCode, phoneNumber, networkCallback);
    }

    /**
     * 发送短信验证码 (带图片验证码)
     */
    public void sendRegisterSMSCode(String areaCode, String phoneNumber, String code, final NewsNetWorkCallback networkCallback) {
        ChatDataManager.getInstance().sendRegisterSmsCode(areaCode, phoneNumber, code, networkCallback);
    }

    /**
     * 修改密码 短信验证码
     */

    public void sendChangePasswordSMSCode(String areaCode, String phoneNumber, final NewsNetWorkCallback networkCallback) {
        // Without a code this calls sendChangePasswordSmsCode, while the overload with a code
        // calls changePasswordSmsCode, a different manager method.
        ChatDataManager.getInstance().sendChangePasswordSmsCode(areaCode, phoneNumber, networkCallback);
    }

    public void sendChangePasswordSMSCode(String areaCode, String phoneNumber, String code, final NewsNetWorkCallback networkCallback) {
        ChatDataManager.getInstance().changePasswordSmsCode(areaCode, phoneNumber, code, networkCallback);
    }

    /**
     * 修改用户头像
     */

    public void changeAvatar(File file, final ChangeUserInfoListener listener) {
        // The avatar file goes to ChatDataManager.uploadAvatar, and the outcome is reported to the
        // same ChangeUserInfoListener type that changeUserInfo uses.
        ChatDataManager.getInstance().uploadAvatar(file, listener);
    }

    /**
     * 忘记密码 短信验证码
     */

    public void sendForgetSMSCode(String areaCode, String phoneNumber, final NewsNetWorkCallback networkCallback) {
        // Without a code this calls sendForgetSmsCode.
        ChatDataManager.getInstance().sendForgetSmsCode(areaCode, phoneNumber, networkCallback);
    }

    /**
     * With a code, this overload calls forgetPasswordSmsCode rather than sendForgetSmsCode.
     */
    public void sendForgetSMSCode(String areaCode, String phoneNumber, String code, final NewsNetWorkCallback networkCallback) {
        ChatDataManager.getInstance().forgetPasswordSmsCode(areaCode, phoneNumber, code, networkCallback);
    }

    /**
     * 修改密码
     */

    public void changePassword(String areaCode, String phoneNumber, String password, String smsCode, final NewsNetWorkCallback networkCallback) {
        // With an SMS code the change goes to ChatDataManager.changePassword; the overload without
        // one calls changePasswordWithCode.
        ChatDataManager.getInstance().changePassword(areaCode, phoneNumber, password, smsCode, networkCallback);
    }

    public void changePassword(String areaCode, String phoneNumber, String password, final NewsNetWorkCallback networkCallback) {
        ChatDataManager.getInstance().changePasswordWithCode(areaCode, phoneNumber, password, networkCallback);
    }

    public void sendForgetPassword(String areaCode, String phoneNumber, String newPassword, String smsCode, final NewsNetWorkCallback networkCallback) {
        // Area code comes first here, then phone number, new password and SMS code, all passed to
        // forgetPassword.
        ChatDataManager.getInstance().forgetPassword(areaCode, phoneNumber, newPassword, smsCode, networkCallback);
    }

    public void sendForgetPassword(String phoneNumber, String areaCode, String password, final NewsNetWorkCallback networkCallback) {
        // Parameter order is phone number first, then area code, the reverse of the five-argument
        // overload above; it is passed in that same order to forgetPasswordWithCode.
        ChatDataManager.getInstance().forgetPasswordWithCode(phoneNumber, areaCode, password, networkCallback);
    }

    /**
     * 修改绑定手机号
     */

    public void changeMobile(String newAreaCode, String newMobile, String oldMobile, String smsCode, final NewsNetWorkCallback networkCallback) {
        // Changing the bound mobile needs the new area code and number, the old number and the SMS
        // code, all passed to RequestUtil.
        RequestUtil.getInstance().changeMobileRequest(newAreaCode, newMobile, oldMobile, smsCode, networkCallback);
    }

    /**
     * 获取修改绑定手机号短信验证码
     */

    public void changeMobileSMSCode(String areaCode, String phoneNumber, final NewsNetWorkCallback networkCallback) {
        // Uses the same RequestUtil request as the overload below, supplying a fixed string in
        // place of a caller-provided code.
        RequestUtil.getInstance().changeMobileSMSCodeRequest(areaCode, phoneNumber, "", networkCallback);
    }

    public void changeMobileSMSCode(String areaCode, String phoneNumber, String code, final NewsNetWorkCallback networkCallback) {
        RequestUtil.getInstance().changeMobileSMSCodeRequest(areaCode, phoneNumber, code, networkCallback);
    }

    /**
     * 转发消息
     */

    public void forwardMessage(DBMessage dbMessage, String oldUserId, DBChatType oldDBChatType, final SendXMPPMessageListener sendXMPPMessageListener) {
        // The id is read before resetDBMessage runs, so resendMessage gets the id from the
        // incoming message as it was passed in; a null message or a null object message throws
        // NullPointerException here.
        String messageId = dbMessage.getDbObjectMessage().getMessageId();
        // resetDBMessage is given the original user id and chat type, and its returned message,
        // not the argument, is what gets sent.
        DBMessage mDBMessage = dbMessage.resetDBMessage(oldUserId, oldDBChatType);
        ChatDataManager.getInstance().resendMessage(mDBMessage, messageId, sendXMPPMessageListener);
    }

    /******************************语音视频********************************************/

    /**
     * 单聊语音视频
     */
    public void startCallActivitySingleChat(Context context, String mobile) {
        // Needs a Context to start the call; the single-call path takes only a mobile number.
        ChatDataManager.getInstance().startSingleCall(context, mobile);
    }

    /**
     * 群聊语音视频
     */
    public void startCallActivityGroupChat(Context context, String chatRomJId, List<String> chatRoomMember) {
        // Group calls take the room jid and the list of member strings, and both are passed to
        // startGroupCall.
        ChatDataManager.getInstance().startGroupCall(context, chatRomJId, chatRoomMember);
    }
}
