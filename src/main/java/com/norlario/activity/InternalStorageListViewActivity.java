/*
 * Lets the user pick files from the device's external storage directory and returns them as an
 * activity result. An InternalStorageListView is built for that path and placed inside rl_content.
 * Other code updates the shared selection list through the public add and remove methods, and
 * refreshes the size and count labels with setFileSizeText. The send button returns the list under
 * "messageFileList" with RESULT_OK, or shows a toast when nothing is selected.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.bean.FileChatMessgaeBean;
import com.norlario.customViews.InternalStorageListView;
import com.norlario.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 内部存储File文件列表页面
 */
public class InternalStorageListViewActivity extends ActivityGlobalFrame {
	private RelativeLayout rl_content;
	private TextView tv_fileSize;
	private TextView tv_send;
	
	private String[] appOpen = { "text/plain", "text/plain", "application/zip", "application/pdf", "text/plain", "application/vnd.ms-excel", "application/vnd.visio", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "text/plain", "image/x-photoshop", "audio/mpeg", "video/mp4" }; 
	private View view;
	/**
	 * Selected files; this stays null until initView() runs, which is why the add and remove
	 * methods check for null.
	 */
	private List<FileChatMessgaeBean> messageFileList;
	
	@Override
	public View initView(Bundle savedInstanceState) {
		view = View.inflate(context, R.layout.activity_internal_storage_listview, null);
		
		getTitleMain().titleSetTitleText("内部存储");
		getTitleMain().titleLeftShowBack();
		getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initView();
		
		return view;
	}

	private void initView() {
		messageFileList = new ArrayList<>();
		
		rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
		tv_fileSize = (TextView) view.findViewById(R.id.tv_fileSize);
		tv_send = (TextView) view.findViewById(R.id.tv_send);
		
		tv_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (messageFileList.size() > 0) {
					Intent intent = new Intent();
					// The list is passed as a Serializable extra, so each bean in it must also be
					// serializable for the result to be delivered.
					intent.putExtra("messageFileList", (Serializable)messageFileList);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					showToast("请选择文件");
				}
			}
		});
		
		//得到手机默认的存储卡地址
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		InternalStorageListView internalStorageListView = new InternalStorageListView(context);
		// The browser is rooted at the external storage directory path.
		internalStorageListView.setData(path);
		rl_content.addView(internalStorageListView);
	}

	/**
	 * Returns the container that holds the file list view.
	 */
	public RelativeLayout getView() {
		return rl_content;
	}
	
	public List<FileChatMessgaeBean> getMessageFileList() {
		return messageFileList;
	}
	
	public void addMessageFileList(FileChatMessgaeBean fileChatMessgaeBean){
		if (messageFileList != null) {
			messageFileList.add(fileChatMessgaeBean);
		}
	}
	
	public void removeMessageFileList(FileChatMessgaeBean fileChatMessgaeBean){
		if (messageFileList != null) {
			messageFileList.remove(fileChatMessgaeBean);
		}
	}
	
	/**
	 * 得到已经选择的文件总大小
	 */
	public void setFileSizeText() {
		long size = 0;
		// Sums the stored sizes of all selected beans; the send label shows the count against 5.
		for (FileChatMessgaeBean fileChatMessgaeBean : messageFileList) {
			size += fileChatMessgaeBean.getFileSize();
		}
		
		tv_fileSize.setText("已选择: " + getFileSize(size));
		tv_send.setText("发送(" + messageFileList.size() + "/5)");
	}
	
	/**
	 * 得到文件大小(String类型)
	 * @param size
	 */
	public String getFileSize(long size) {
		// One division gives KB and a second gives MB, and the first unit with a value of at least
		// 1 is chosen.
		double d = (double) size;
		double kd = d / 1024;
		double kmd = kd / 1024;

		String fileSize;

		if (kd < 1) {
			// Bytes are printed as a double, so 500 bytes gives "500.0B".
			fileSize = d + "B";
		} else if (kd > 0 && kmd < 1) {
			// For example, 1536 bytes gives kd = 1.5 and kmd ≈ 0.0015, so the KB branch formats
			// 1.5. 3145728 bytes gives kmd = 3 and takes the MB branch; MB is also used for any
			// larger size.
			fileSize = StringUtils.getInterceptOne(kd) + "KB";
		} else {
			fileSize = StringUtils.getInterceptOne(kmd) + "MB";
		}

		return fileSize;

	}
	
	
	/**
	 * 获取指定文件的大小
	 * @param file
	 */
	public long getFileSize(File file) {
		long size = 0;
		try {
			// If opening the stream throws, for example because the file is missing, the size is
			// never assigned and the method returns 0.
			FileInputStream fis = new FileInputStream(file);
			size = file.length();
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return size;
	}
}
