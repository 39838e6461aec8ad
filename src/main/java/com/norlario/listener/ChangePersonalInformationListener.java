/*
 * Callback invoked after the user's personal information has been changed.
 */
package com.norlario.listener;

public interface ChangePersonalInformationListener {
	/**
	 * 修改个人资料变化的回调接口
	 */
	public void onChangePersonalInformation();
}
