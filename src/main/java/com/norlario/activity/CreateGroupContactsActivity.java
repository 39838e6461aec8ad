/*
 * A contact picker with two modes. When the "createGroup" extra is present it starts a chat; when
 * only "alreadyChoose" is given it invites more members to an existing room. Contacts load through
 * DBClient into a PhoneAddressListView, and picked contacts go into addGroupFriendsList, which the
 * getters expose and setaddGroupFriendsView reflects in the header. On confirm the count and mode
 * pick the action: several contacts create a chat room, exactly one opens a single chat, and
 * invite mode adds members to the room named by the "roomId" extra. Room callbacks run their UI
 * work through view.post, so dialogs and ChatActivity are handled on the main thread.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.customViews.PhoneAddressListView;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.SerializableMap;
import com.db.DBClient;
import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBConversation;
import com.db.bean.DBMember;
import com.db.bean.DBUserBean;
import com.db.listener.AddMembersToChatRoomListener;
import com.db.listener.CreateChatRoomListener;
import com.db.listener.GetAllContactsListListener;
import com.db.utils.DBChatType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateGroupContactsActivity extends ActivityGlobalFrame implements View.OnClickListener {
	private View view;
	private PhoneAddressListView phoneAddressListView;
	/**
	 * 请求聊天室时的加载dialog
	 */
	private LodingDialog dialog;
	private DBUserBean dbUserBean;
	private TextView tv_confirm;
	private TextView tv_number;
	/**
	 * Header colours are read once here and reused each time setaddGroupFriendsView runs.
	 */
	private int gray_999999;
	private int colorWhite;

	/**
	 * Contacts picked on this screen; in create mode it is seeded with the "dbContacts" extra, so
	 * the current chat partner already counts as chosen.
	 */
	private List<DBContacts> addGroupFriendsList;

	/**
	 * Members already in the chat, taken from the "alreadyChoose" SerializableMap; it stays null
	 * when no map was passed, and the confirm branches use that to tell single chat from invite
	 * mode.
	 */
	private Map<String, String> alreadyChooseGroupFriends = null;
	/**
	 * Stays -1 when the "createGroup" extra is absent, which marks invite mode.
	 */
	private int createGroup;

	@Override
	public View initView(Bundle savedInstanceState) {
		view = View.inflate(context, R.layout.activity_create_group_contacts, null);

		addGroupFriendsList = new ArrayList<DBContacts>();

		getTitleMain().titleSetTitleText("选择联系人");
		getTitleMain().titleLeftShowBack();
		getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		SerializableMap map = (SerializableMap) getIntent().getSerializableExtra("alreadyChoose");
		createGroup = getIntent().getIntExtra("createGroup", -1);
		if (map != null && createGroup != -1) {// 通过聊天界面创建多人聊天
			alreadyChooseGroupFriends = map.getMap();
			DBContacts dbContacts = (DBContacts) getIntent().getSerializableExtra("dbContacts");
			if (dbContacts != null)
				addGroupFriendsList.add(dbContacts);

		} else if (map != null) {// 添加多个好友
			alreadyChooseGroupFriends = map.getMap();
		}
		// Runs only after the extras are read, so both lists are in place before the contacts are
		// requested.
		initView();
		return view;
	}

	private void initView() {
		dialog = DialogUtils.createLodingDialog(context);
		dbUserBean = DBClient.getInstance().getCurrentUser();
		gray_999999 = getResources().getColor(R.color.gray_999999);
		colorWhite = getResources().getColor(R.color.white);
		phoneAddressListView = (PhoneAddressListView) view.findViewById(R.id.phoneAddressListView);
		phoneAddressListView.isAddFriendsBtn(true);

		tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		tv_number = (TextView) view.findViewById(R.id.tv_number);

		requestFriends();
	}

	/**
	 * 从网络中得到所有好友
	 */
	private void requestFriends() {
		// Only success is handled; onException and onError do nothing, leaving the list unfilled.
		DBClient.getInstance().getServiceAllContactsList(new GetAllContactsListListener() {

			@Override
			public void onException(String exception) {

			}

			@Override
			public void onError(int code, String error) {

			}

			@Override
			public void onCompleted(List<DBContacts> object) {// 成功
				phoneAddressListView.setData();
				phoneAddressListView.setItemClickListener(new PhoneAddressListView.ItemClickListener() {
					@Override
					public void onItem(boolean flag) {// 如果不是勾选,且搜索的edittext不为空
						if (!flag && !TextUtils.isEmpty(phoneAddressListView.getEditText().getText().toString())) {
							phoneAddressListView.getEditText().setText("");
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The confirm text only gets this listener through setaddGroupFriendsView, once at least
		// one contact is chosen.
		switch (view.getId()) {
		case R.id.tv_confirm:// 确定按钮
			// Example: a seeded partner plus one more pick gives size 2, so a new room is created
			// rather than a single chat.
			if (addGroupFriendsList != null && addGroupFriendsList.size() > 1 && createGroup != -1) {// 创建聊天室
				dialog.show();
				List<String> userids = new ArrayList<String>();
				userids.add(dbUserBean.getUserId());
				for (DBContacts dbContacts : addGroupFriendsList) {
					userids.add(dbContacts.getUserid());
				}
				requestRoomCreate(addGroupFriendsList);

			} else if (addGroupFriendsList != null && addGroupFriendsList.size() == 1
					&& alreadyChooseGroupFriends == null && createGroup != -1) {// 单人聊天
				DBContacts dbContacts = addGroupFriendsList.get(0);
				String to = dbContacts.getUserid();
				Intent intent = new Intent(context, ChatActivity.class);
				DBConversation dbConversation = DBClient.getInstance()
						.getConversation(to, DBChatType.SINGLE_CHAT);
				intent.putExtra("dbConversation", dbConversation);
				intent.putExtra("to", to);
				intent.putExtra("unreadNumber", dbConversation.getUnreadNumber());
				intent.putExtra("chatName", dbContacts.getNickname());
				startActivity(intent);

				// Closing the picker means back from the chat skips this screen.
				finish();

			} else if (addGroupFriendsList != null && addGroupFriendsList.size() >= 1
					&& alreadyChooseGroupFriends != null && createGroup == -1) {// 在单人变多人的基础上添加成员,邀请成员进聊天室
				dialog.show();
				List<String> userids = new ArrayList<String>();
				for (DBContacts dbContacts : addGroupFriendsList) {
					userids.add(dbContacts.getUserid());
				}
				String roomId = getIntent().getStringExtra("roomId");
				requestRoomAddMember(roomId, addGroupFriendsList);
			}
			break;
		}
	}

	public List<DBContacts> getAddGroupFriendsList() {
		return addGroupFriendsList;
	}

	public Map<String, String> getAlreadyChooseGroupFriends() {
		return alreadyChooseGroupFriends;
	}

	/**
	 * 设置添加群聊头部是否有按钮,颜色
	 */
	public void setaddGroupFriendsView() {
		if (addGroupFriendsList != null) {
			tv_confirm.setOnClickListener(addGroupFriendsList.size() > 0 ? this : null);
			tv_confirm.setTextColor(addGroupFriendsList.size() > 0 ? colorWhite : gray_999999);
			tv_number.setText("已选" + addGroupFriendsList.size() + "人");
		} else {
			tv_confirm.setOnClickListener(null);
			tv_confirm.setTextColor(gray_999999);
		}
	}

	/**
	 * 邀请成员到这个群聊
	 */
	private void requestRoomAddMember(String roomid, List<DBContacts> addGroupFriendsList) {
		// Each contact becomes a DBMember carrying its nickname and user id, the form
		// addMembersToChatRoom takes.
		List<DBMember> dbMemberList = new ArrayList<DBMember>();
		for (DBContacts dbContacts : addGroupFriendsList) {
			DBMember dbMember = new DBMember();
			dbMember.setNickName(dbContacts.getNickname());
			dbMember.setUsreId(dbContacts.getUserid());
			dbMemberList.add(dbMember);
		}
		DBClient.getInstance().addMembersToChatRoom(roomid, dbMemberList, new AddMembersToChatRoomListener() {
			@Override
			public void onCompleted() {
				view.post(new Runnable() {
					@Override
					public void run() {
						showToast("邀请成功");
						dialog.dismiss();
						finish();
					}
				});
			}

			@Override
			public void onException(String exception) {
				view.post(new Runnable() {
					@Override
					public void run() {
						showToast("邀请失败");
						// On failure only the dialog closes; the screen and picks stay so the user
						// can confirm again.
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * 创建聊天室
	 */
	private void requestRoomCreate(List<DBContacts> addGroupFriendsList) {
		List<DBMember> dbMemberList = new ArrayList<DBMember>();
		for (DBContacts dbContacts : addGroupFriendsList) {
			DBMember dbMember = new DBMember();
			dbMember.setNickName(dbContacts.getNickname());
			dbMember.setUsreId(dbContacts.getUserid());
			dbMemberList.add(dbMember);
		}
		// Same member conversion as in requestRoomAddMember, then the room is created on the
		// server.
		DBClient.getInstance().createChatRoom(dbMemberList, new CreateChatRoomListener() {

			@Override
			public void onException(String exception) {
				view.post(new Runnable() {
					@Override
					public void run() {
						showToast("创建聊天室失败");
						dialog.dismiss();
					}
				});
			}

			@Override
			public void onCompleted(final DBChatRoom dbChatRoom) {
				view.post(new Runnable() {
					@Override
					public void run() {
						showToast("创建聊天室成功");
						// The new room is opened as a group conversation keyed by its room id,
						// with the room name as the chat title.
						DBConversation dbConversation = DBClient.getInstance()
								.getConversation(dbChatRoom.getRoomid(), DBChatType.GROUP_CHAT);
						dialog.dismiss();
						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtra("dbConversation", dbConversation);
						intent.putExtra("to", dbChatRoom.getRoomid());
						intent.putExtra("unreadNumber", dbConversation.getUnreadNumber());
						intent.putExtra("chatName", dbChatRoom.getName());
						startActivity(intent);

						finish();

					}
				});
			}
		});
	}
}
