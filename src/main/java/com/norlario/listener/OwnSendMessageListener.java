/*
 * Callback contract for refreshing list data when the user sends a message.
 */
package com.norlario.listener;

public interface OwnSendMessageListener {
	/**
	 * 自己发送消息更新列表数据的接口
	 */
	public void onOwnSendMessage();
}
