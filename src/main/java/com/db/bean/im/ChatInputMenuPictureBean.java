/*
 * Describes one album picture offered in the chat input menu. Its file data is paired with the
 * list item View that shows it and a checked flag for selection.
 */
package com.db.bean.im;

import android.view.View;

/**
 * 聊天输入菜单里的一张相册图片
 */
public class ChatInputMenuPictureBean {
	private String name;
	private String path;
	/**
	 * Width and height are kept as strings and have only setters, so nothing here reads them back.
	 */
	private String width;
	private String height;
	private int size;
	/**
	 * Holds a live View, so the bean is tied to the item it was given.
	 */
	private View view;// 图片对应的条目
	private boolean checked;// 是否选中

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
