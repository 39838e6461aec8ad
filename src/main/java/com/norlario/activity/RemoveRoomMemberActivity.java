/*
 * Lets the user pick members of a group chat, either to remove them from the room or to start a
 * group call with them, depending on the integer "type" extra. The room comes from the intent when
 * one was passed; otherwise it is fetched first and the current user's membership is checked.
 * setDataView fills the picker with every member except the current user. The selection list
 * returned by getRemoveGroupFriendsList is the same list onClick reads when confirm is tapped, and
 * setremoveGroupFriendsView brings the confirm button's listener, colour and count in line with
 * it.
 */
package com.norlario.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.customViews.RemoveRoomMemberView;
import com.norlario.dialog.LodingDialog;
import com.norlario.dialog.SingleDialog;
import com.norlario.utils.DialogUtils;
import com.db.DBClient;
import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBMember;
import com.db.bean.DBUserBean;
import com.db.listener.ChatRoomInfoListener;
import com.db.listener.RemoveMembersToChatRoomListener;

import java.util.ArrayList;
import java.util.List;

public class RemoveRoomMemberActivity extends ActivityGlobalFrame implements View.OnClickListener {
	private View view;
	/**
	 * Values of the "type" extra; any other value leaves the title and confirm label unset and
	 * makes confirm do nothing.
	 */
	public static final int TYPE_REMOVE_ROOM_MEMBER = 1;
	public static final int TYPE_ADD_CALL = 2;
	private int type;
	private TextView tv_confirm;
	private TextView tv_number;
	private RemoveRoomMemberView removeRoomMemberView;
	/**
	 * Selected contacts; getRemoveGroupFriendsList returns this same instance, so changes made
	 * through it are what onClick acts on.
	 */
	private List<DBContacts> removeGroupDBContactsList;
	private int colorGray;
	private int colorWhite;
	private LodingDialog dialog;
	private DBUserBean dbUserBean;
	private String to;
	private DBChatRoom dbChatRoom;
	private String roomId;
	private String from;
	/**
	 * Ids handed to the group call; in call mode setDataView seeds it with the current user's id,
	 * and the selected ids are appended on confirm.
	 */
	private List<String> userList;

	@Override
	public View initView(Bundle savedInstanceState) {
		view = View.inflate(context, R.layout.activity_remove_room_member, null);
		
		getTitleMain().titleLeftShowBack();
		getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing "type" extra becomes -1, which matches neither case of the switches below.
		dbChatRoom = (DBChatRoom) getIntent().getSerializableExtra("dbChatRoom");
		to = getIntent().getStringExtra("jid");
		type = getIntent().getIntExtra("type", -1);
		roomId = DBClient.getInstance().getChatUrseId(to);
		switch (type) {
			case TYPE_REMOVE_ROOM_MEMBER:
				getTitleMain().titleSetTitleText("删除成员");
				break;
			case TYPE_ADD_CALL:
				getTitleMain().titleSetTitleText("群组成员");
				break;
		}
		initView();
		return view;
	}


	
	private void initView() {
		removeGroupDBContactsList = new ArrayList<>();
		userList = new ArrayList<>();
		dialog = DialogUtils.createLodingDialog(context);
		dbUserBean = DBClient.getInstance().getCurrentUser();
		from = dbUserBean.getUserId() + "@" + DBClient.getInstance().getServerName();
		colorGray = getResources().getColor(R.color.app_bg_color);
		colorWhite = getResources().getColor(R.color.white);
		removeRoomMemberView = view.findViewById(R.id.removeRoomMemberView);
		tv_confirm = view.findViewById(R.id.tv_confirm);
		tv_number = view.findViewById(R.id.tv_number);
		switch (type) {
			case TYPE_REMOVE_ROOM_MEMBER:
				tv_confirm.setText("删除");
				break;
			case TYPE_ADD_CALL:
				tv_confirm.setText("确定");
				break;
		}
		// A room passed in the intent is trusted as is; only a fetched room goes through the
		// membership check in requestRoomInfo.
		if (dbChatRoom != null) {
			setDataView();
		} else {
			requestRoomInfo();
		}
	}
	private void requestRoomInfo() {
		DBClient.getInstance().getChatRoomInfo(roomId, new ChatRoomInfoListener() {
			@Override
			public void onCompleted(DBChatRoom chatRoom) {
				if (chatRoom != null) {
					dbChatRoom = chatRoom;
					if (dbChatRoom != null) {
						
						String[] userList = dbChatRoom.getUserids();
						boolean bInTheRoom = false;
						// A null member array leaves bInTheRoom false, so the user is told they
						// have left the chat rather than shown an empty list.
						if (userList != null) {
							for (int i = 0; i < userList.length; i++) {
								if (dbUserBean.getUserId().equals(userList[i])) {						
									bInTheRoom = true;
									break;
								}
							}		
						}
						
						if (!bInTheRoom) {
							ShowAlert();
						}
						else {
							if (dbChatRoom != null) {
								
								setDataView();
							}
						}
					}
				}
			}

			@Override
			public void onException(final String er) {
				view.post(new Runnable() {
					@Override
					public void run() {
						showToast("获取群信息失败");
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<DBContacts> getRemoveGroupFriendsList() {
		return removeGroupDBContactsList;
	}

	public int getType() {
		return type;
	}

	/**
	 * With 3 selected, confirm is white and clickable and the count reads "已选3人"; with 0 it turns
	 * gray and its listener is cleared, so an empty confirm cannot be tapped.
	 */
	public void setremoveGroupFriendsView() {
		if (removeGroupDBContactsList != null) {
			tv_confirm.setOnClickListener(removeGroupDBContactsList.size() > 0 ? this : null);
			tv_confirm.setTextColor(removeGroupDBContactsList.size() > 0 ? colorWhite : colorGray);
			tv_number.setText("已选" + removeGroupDBContactsList.size() + "人");
		} else {
			tv_confirm.setOnClickListener(null);
			tv_confirm.setTextColor(colorGray);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_confirm:
				switch (type) {
					case TYPE_REMOVE_ROOM_MEMBER:
						dialog.show();
						if (dbChatRoom != null) {
							if (removeGroupDBContactsList.size() > 0) {
								requestRemoveRoomMember(dbChatRoom.getRoomid(), removeGroupDBContactsList);
							}
						}
						break;
					case TYPE_ADD_CALL:
						// Example: own id "u1" seeded by setDataView, selected "u5" and "u8",
						// gives [u1, u5, u8] for the call.
						if (removeGroupDBContactsList.size() > 0) {
							for (DBContacts dbContacts : removeGroupDBContactsList) {
								userList.add(dbContacts.getUserid());
							}
							
							DBClient.getInstance().startCallActivityGroupChat(context, to, userList);
							this.finish();
						} else {
							showToast("最少一人");
						}
						break;
				}
				break;
		}
	}


	
	/**
	 * Maps each selected contact to a member carrying only nickname and user id; the result
	 * callbacks post to the view so the toast and dialog changes run on the UI thread.
	 */
	private void requestRemoveRoomMember(String roomid, List<DBContacts> list) {
		List<DBMember> dbMemberList = new ArrayList<>();
		for (DBContacts dbContacts : list) {
			DBMember dbMember = new DBMember();
			dbMember.setNickName(dbContacts.getNickname());
			dbMember.setUsreId(dbContacts.getUserid());
			dbMemberList.add(dbMember);
		}
		DBClient.getInstance().removeMembersToChatRoom(roomid, dbMemberList, new RemoveMembersToChatRoomListener() {
			@Override
			public void onCompleted() {
				view.post(new Runnable() {
					@Override
					public void run() {
						showToast("移除成功");
						dialog.dismiss();
						finish();
					}
				});
			}

			@Override
			public void onException(String er) {
				view.post(new Runnable() {
					@Override
					public void run() {
						showToast("移除失败");
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Confirming closes every activity in the application's chat list and then this one; outside
	 * touches do not dismiss the dialog.
	 */
	private void ShowAlert() {
		SingleDialog dialog = DialogUtils.createSingleDialog(context, "", "你已不在此群聊!", new DialogUtils.SingleClickListener() {
			@Override
			public void onConfirm() {
				List<Activity> activityList = ConvenientApplication.getChatActivityList();
				if (activityList != null && activityList.size() > 0) {
					for (Activity activity : activityList) {
						activity.finish();
					}
				}
				finish();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.selfBlockBack();
	}
	/**
	 * Requires dbChatRoom to be set. The current user is never listed, and members with no local
	 * contact record are skipped.
	 */
	private void setDataView() {
		String[] userIds = dbChatRoom.getUserids();
		List<DBContacts> dbContactsList = new ArrayList<>();
		for (int i = 0; i < userIds.length; i++) {
			String userId = userIds[i];
			DBContacts dbContacts = DBClient.getInstance().getLocalUserIdDBContacts(userId);
			if (dbUserBean.getUserId().equals(userId)) {
				if (type == TYPE_ADD_CALL)
					userList.add(dbUserBean.getUserId());
			}
			else {
				
				if (dbContacts != null) {
					dbContactsList.add(dbContacts);
				}
			}
		}
		removeRoomMemberView.setData(dbContactsList);
	}

}
