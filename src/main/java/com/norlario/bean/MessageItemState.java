/*
 * Pairs a Timer with a ChatRow for one message item; nothing here starts or cancels the timer, so
 * callers own its lifecycle.
 */
package com.norlario.bean;

import com.norlario.customViews.chat.ChatRow;

import java.util.Timer;

public class MessageItemState {
    private Timer timer ;
    private ChatRow chatRow ;

    public ChatRow getChatRow() {
        return chatRow;
    }

    public void setChatRow(ChatRow chatRow) {
        this.chatRow = chatRow;
    }

    public Timer getTimer() {
        return timer;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }
}
