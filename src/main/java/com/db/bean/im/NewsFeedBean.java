package com.db.bean.im;

import java.io.Serializable;

/**
 * 资讯
 */
public class NewsFeedBean {

	/**
	 * 资讯的图片（资讯消息只接收，不读取图片内容）
	 */
	public static class ImageList implements Serializable {
	}
}
