/*
 * Uploads an avatar as a multipart request. The image file and a type string become two request
 * bodies, the file is wrapped as a form part, and a Retrofit call to the avatar path goes to
 * NetWorkUtil, which reports the outcome through the caller's callback.
 */
package com.db.utils;

import com.db.DBOptions;
import com.db.api.RetrofitApi;
import com.db.listener.NewsNetWorkCallback;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class AvatarUploader {

	private static AvatarUploader instance = null;

	public static AvatarUploader getInstance() {
		if (instance == null)
			instance = new AvatarUploader();
		return instance;
	}

	public void uploadAvatar(File imageFile, String fileType, NewsNetWorkCallback callback) {
		RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
		RequestBody imgType = RequestBody.create(MediaType.parse("multipart/form-data"), fileType);
		// The image travels under the form field "upload" with the file's own name, and both
		// bodies use the multipart/form-data media type.
		MultipartBody.Part body = MultipartBody.Part.createFormData("upload", imageFile.getName(), requestFile);
		Retrofit retrofit = NetWorkUtil.getRetrofit(NetWorkUtil.DEFAULT_TIMEOUT);
		Call<ResponseBody> call = retrofit.create(RetrofitApi.getInstance()
				.getMultipartApi())
				.uploadMultipart("/upload/avatar", body,imgType);
		NetWorkUtil.uploadFiles(DBOptions.getContext(), call, callback);
	}
}
