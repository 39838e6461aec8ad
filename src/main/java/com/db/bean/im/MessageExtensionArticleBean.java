/*
 * Shape of a news-article chat message: a type string, and a message whose nested news object
 * carries the article's id, title, author, summary, category, type, push time, user id and image
 * list. The nested classes are inner rather than static, so each instance belongs to an enclosing
 * bean instance. None of the classes validates or derives values; every field reads back as it was
 * stored.
 */
package com.db.bean.im;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageExtensionArticleBean implements Serializable {
	private MessageExtension message;
	private String type;

	public MessageExtension getMessage() {
		return message;
	}

	public String getType() {
		return type;
	}

	public void setMessage(MessageExtension message) {
		this.message = message;
	}

	public void setType(String type) {
		this.type = type;
	}

	public class News implements Serializable {
		private String author;
		private int categoryid;
		private int id;
		/**
		 * Reuses the image entry type declared in NewsFeedBean.
		 */
		private List<NewsFeedBean.ImageList> imagelist;
		private long pushtime;
		/**
		 * Gson maps the JSON key "abstract" onto this field, because abstract is a reserved word
		 * in Java and cannot be a field name.
		 */
		@SerializedName("abstract")
		private String summary;
		private String title;
		private int type;
		private String userid;

		public String getAuthor() {
			return author;
		}

		public int getCategoryid() {
			return categoryid;
		}

		public int getId() {
			return id;
		}

		public List<NewsFeedBean.ImageList> getImagelist() {
			return imagelist;
		}

		public long getPushtime() {
			return pushtime;
		}

		public String getSummary() {
			return summary;
		}

		public String getTitle() {
			return title;
		}

		public int getType() {
			return type;
		}

		public String getUserid() {
			return userid;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public void setCategoryid(int categoryid) {
			this.categoryid = categoryid;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setImagelist(List<NewsFeedBean.ImageList> imagelist) {
			this.imagelist = imagelist;
		}

		public void setPushtime(long pushtime) {
			this.pushtime = pushtime;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

	}

	public class MessageExtension implements Serializable {
		private News news;

		public News getNews() {
			return news;
		}

		public void setNews(News news) {
			this.news = news;
		}
	}
}
