/*
 * Says whether a chat is one-to-one or a group chat.
 */
package com.db.utils;

import java.io.Serializable;

public enum DBChatType implements Serializable {

    /** 单聊 */
    SINGLE_CHAT,

    /** 群聊 */
    GROUP_CHAT

}
