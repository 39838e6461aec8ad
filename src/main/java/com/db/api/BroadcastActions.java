/*
 * Public static string constants, each a distinct action name that sending and receiving code
 * compare against. The fields are not final, so any code can reassign one at runtime, and a sender
 * and receiver only match while both read the same current value.
 */
package com.db.api;

public class BroadcastActions {

    public static String newMessageAction = "action_new_message";//新消息广播
    public static String addFriendsAction = "add_friends_action";

    public static String desktopLoginState = "desktop_login_state";//pc 手机登录状态

    public static String xmppLogin = "xmpp_login";

    public static String videochatCmdAction = "videochat_cmd_action";

    public static String captureAction = "capture_action";

    public static String isSuccessCaptureAction = "is_success_capture_action";

    public static String changeRoomAction = "change_room_action";

    public static String changeSendMessageState = "change_send_message_state";

    public static String bindingXiaomiRegId = "binding_xiaomi_regId";

    public static String deleteGroupChat = "delete_group_chat";

    public static String deleteFriend = "delete_friend";
}
