/*
 * Shows the details screen of a group chat and keeps it in step with the room's data. It fetches
 * the room info each time the activity resumes, then fills in the member count, name and notice,
 * plus up to six slots of avatars and add or remove buttons, and sends taps on its rows to other
 * screens. It registers as a room-member-change listener when the view is built and unregisters in
 * onDestroy; each change for this room rechecks the locally stored room. Both the fetch and the
 * change paths open a blocking dialog when the current user is not in the member list. dbChatRoom
 * stays null until the first successful fetch, and until then every row except clear-history
 * ignores taps.
 */
package com.norlario.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.customViews.HeadImgView;
import com.norlario.dialog.LodingDialog;
import com.norlario.dialog.SingleDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.PLog;
import com.norlario.utils.SerializableMap;
import com.db.DBClient;
import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBConversation;
import com.db.bean.DBUserBean;
import com.db.listener.ChangeChatRoomMemberListener;
import com.db.listener.ChatRoomInfoListener;
import com.db.listener.GetServiceUserIdDBContactsListener;
import com.db.listener.LeaveChatRoomListener;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ChangeChatRoomMemberListener so DBClient can report member changes; it is added in
 * initView(Bundle) and removed in onDestroy.
 */
public class GroupChatDetailsActivity extends ActivityGlobalFrame implements View.OnClickListener, ChangeChatRoomMemberListener {
	private View view;
	/**
	 * The logged-in user, loaded in initView(); its id is compared with member ids to decide
	 * membership and whether the user created the room.
	 */
	private DBUserBean dbUserBean;
	/**
	 * Conversation passed in the "dbConversation" extra; its user id serves as the room id.
	 */
	private DBConversation dbConversation;
	/**
	 * Latest room data from requestRoomInfo; isCreateRoomBeanNull reports whether it is still
	 * unset.
	 */
	private DBChatRoom dbChatRoom;
	private RelativeLayout rl_roomFriendHeadImage_1;
	private RelativeLayout rl_roomFriendHeadImage_2;
	private RelativeLayout rl_roomFriendHeadImage_3;
	private RelativeLayout rl_roomFriendHeadImage_4;
	private RelativeLayout rl_roomFriendHeadImage_5;
	private RelativeLayout rl_roomFriendHeadImage_6;
	/**
	 * The six avatar slots in layout order; setViewData addresses them by index 0 to 5.
	 */
	private List<RelativeLayout> views;
	/**
	 * Loading dialog shown while a leave request is pending.
	 */
	private LodingDialog dialog;
	private TextView tv_roomNumber;
	private TextView tv_roomName;
	private TextView tv_roomDeclaration;
	/**
	 * Used to filter member-change events and to fetch or leave the room.
	 */
	private String roomId;

	public final static int REQUEST_CODE_ROOM_CHANGENAME = 1;//请求码:修改群聊名称
	public final static int TYPE_START_ACTIVITY_ROOM_CHANGENAME = 4;//启动类型:修改群聊名称
	public final static int REQUEST_CODE_ROOM_CHANGE_NOTIFICATION = 2;//请求码:修改群公告
	public final static int TYPE_START_ACTIVITY_ROOM_CHANGE_NOTIFICATION = 5;//启动类型:修改群公告
	//当前房间内的所有好友的账号信息
	private Map<String, String> userids;
	/** 聊天记录清空成功返回码 */
	public static final int CLEAR_MESSAGE_RESULT_OK = 1001;
	/**
	 * Pin switch; its listener flips dbConversation's top flag.
	 */
	private SwitchButton sb_chat_top;

	@Override
	public View initView(Bundle savedInstanceState) {
		// Inflated first because initView() looks up its children in this view.
		view = View.inflate(context, R.layout.activity_group_chat_details, null);
		// Paired with removeChangeChatRoomMember in onDestroy.
		DBClient.getInstance().addChangeChatRoomMember(this);
		// The extra is required, since getUserId() is called on it at once.
		dbConversation = (DBConversation) getIntent().getSerializableExtra("dbConversation");
		roomId = dbConversation.getUserId();
		getTitleMain().titleSetTitleText("群信息");
		getTitleMain().titleLeftShowBack();
		getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The no-arg overload sets up dbUserBean, the dialog and the slot list, which setViewData
		// needs once onResume triggers a fetch.
		initView();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, so changes made in the name, notice or member screens appear
		// on return.
		requestRoomInfo();
	}

	@Override
	public void onChangeChatRoomMember(final String id) {
		// Posting to the view runs the check on the UI thread, whatever thread DBClient calls
		// from.
		view.post(new Runnable() {

			@Override
			public void run() {
				// Events for other rooms are ignored.
				if (id.equals(roomId)) {
					refreshRoomInfo();
				}
			}
		});

	}


	/**
	 * Rechecks membership from the locally stored room without a network call, and returns
	 * silently if the room is not stored.
	 */
	private void refreshRoomInfo() {
		boolean bInTheRoom = false;
		// A local variable, so the dbChatRoom field is not changed here.
		DBChatRoom dbChatRoom = DBClient.getInstance().getLocalDBChatRoom(roomId);
		if (dbChatRoom == null) {
			return;
		}
		String[] userids = dbChatRoom.getUserids();
		if (userids != null) {
			for (int i = 0; i < userids.length; i++) {
				if (dbUserBean.getUserId().equals(userids[i])) {
					bInTheRoom = true;
					break;//只要有一个匹配上,就不用继续往下走了
				}
			}
		}
		// A null member array also counts as not in the room; for example, members ["a","b"] with
		// current user "c" shows the alert.
		if (!bInTheRoom) {
			ShowAlert();
		}
	}
	/**
	 * Shows a one-button notice; confirming finishes every activity in the application's chat list
	 * and then this one.
	 */
	private void ShowAlert() {
		SingleDialog dialog = DialogUtils.createSingleDialog(context, "", "你已不在此群聊!",
				new DialogUtils.SingleClickListener() {

					@Override
					public void onConfirm() {

						//关闭聊天界面
						List<Activity> activityList = ConvenientApplication.getChatActivityList();
						if (activityList != null && activityList.size() > 0) {
							for (Activity activity : activityList) {
								activity.finish();
							}
						}

						finish();

					}
				});
		// Outside taps do not close the notice, so the user must confirm it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.selfBlockBack();
	}

	private void initView() {
		dialog = DialogUtils.createLodingDialog(context);
		dbUserBean = DBClient.getInstance().getCurrentUser();
		views = new ArrayList<RelativeLayout>();
		//聊天置顶开关
		sb_chat_top = (SwitchButton) view.findViewById(R.id.sb_chat_top);
		if (dbConversation != null) {
			// The switch starts at the conversation's stored pinned state.
			sb_chat_top.setChecked(dbConversation.isTop());
			sb_chat_top.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Flips the flag instead of reading isChecked; the two agree because the
					// switch was initialised from this same flag.
					dbConversation.setTop(!dbConversation.isTop());//取相反的值
				}
			});
		} else {
			sb_chat_top.setFocusable(false);
		}
		tv_roomNumber = (TextView) view.findViewById(R.id.tv_roomNumber);
		tv_roomName = (TextView) view.findViewById(R.id.tv_roomName);
		tv_roomDeclaration = (TextView) view.findViewById(R.id.tv_roomDeclaration);
		// All these rows share onClick, which dispatches on the view id.
		view.findViewById(R.id.ll_roomFriendList).setOnClickListener(this);
		view.findViewById(R.id.ll_roomName).setOnClickListener(this);
		view.findViewById(R.id.ll_room_qr_code).setOnClickListener(this);
		view.findViewById(R.id.tv_out).setOnClickListener(this);
		view.findViewById(R.id.ll_notification).setOnClickListener(this);
		view.findViewById(R.id.ll_clear_message).setOnClickListener(this);
		view.findViewById(R.id.ll_chat_pic).setOnClickListener(this);
		view.findViewById(R.id.ll_chat_file).setOnClickListener(this);
		rl_roomFriendHeadImage_1 = (RelativeLayout) view.findViewById(R.id.rl_roomFriendHeadImage_1);
		rl_roomFriendHeadImage_2 = (RelativeLayout) view.findViewById(R.id.rl_roomFriendHeadImage_2);
		rl_roomFriendHeadImage_3 = (RelativeLayout) view.findViewById(R.id.rl_roomFriendHeadImage_3);
		rl_roomFriendHeadImage_4 = (RelativeLayout) view.findViewById(R.id.rl_roomFriendHeadImage_4);
		rl_roomFriendHeadImage_5 = (RelativeLayout) view.findViewById(R.id.rl_roomFriendHeadImage_5);
		rl_roomFriendHeadImage_6 = (RelativeLayout) view.findViewById(R.id.rl_roomFriendHeadImage_6);

		// Order matters: index i here is slot i in setViewData and addRoomHeadImage.
		views.add(rl_roomFriendHeadImage_1);
		views.add(rl_roomFriendHeadImage_2);
		views.add(rl_roomFriendHeadImage_3);
		views.add(rl_roomFriendHeadImage_4);
		views.add(rl_roomFriendHeadImage_5);
		views.add(rl_roomFriendHeadImage_6);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the base teardown so no further member events reach this screen.
		DBClient.getInstance().removeChangeChatRoomMember(this);
		super.onDestroy();
	}

	/**
	 * Fetches the room asynchronously; on success it stores the room, rebuilds the id map used by
	 * the add button, redraws, and checks membership. Failures are ignored.
	 */
	private void requestRoomInfo() {
		DBClient.getInstance().getChatRoomInfo(roomId, new ChatRoomInfoListener() {

			@Override
			public void onCompleted(DBChatRoom chatRoom) {
				// A null result leaves the previous state and views untouched.
				if (chatRoom != null) {
					dbChatRoom = chatRoom;
					String[] userList = dbChatRoom.getUserids();
					// Rebuilt on each fetch so the add-member screen sees current members as
					// already chosen.
					userids = getMapUserids(userList);
					setViewData(dbChatRoom);
					// Same membership check as refreshRoomInfo, but against the freshly fetched
					// list.
					boolean bInTheRoom = false;
					if (userList != null) {
						for (int i = 0; i < userList.length; i++) {
							if (dbUserBean.getUserId().equals(userList[i])) {
								bInTheRoom = true;
								break;//只要有一个匹配上,就不用继续往下走了
							}
						}
					}
					if (!bInTheRoom) {
						ShowAlert();
					}
				}
			}

			@Override
			public void onException(String exception) {

			}
		});
	}

	/**
	 * 根据群数据设置页面
	 *
	 * @param dbChatRoom
	 */
	private void setViewData(DBChatRoom dbChatRoom) {
		// An empty or null notice shows a placeholder text instead.
		tv_roomDeclaration.setText(TextUtils.isEmpty(dbChatRoom.getNotification()) ? "群主什么都没有留下!" : dbChatRoom.getNotification());
		// Only the creator gets a remove-member button below.
		boolean isRoomCreator = dbChatRoom.getCreator().equals(dbUserBean.getUserId());//是否是房间的创建者
		tv_roomName.setText(dbChatRoom.getName());
		String[] userids = dbChatRoom.getUserids();

		// With a null member list, the slots and count keep their previous content.
		if (userids != null) {
			if (views.size() > 0) {
				for (RelativeLayout relativeLayout : views) {
					// Clears each slot first, so repeated fetches on resume do not stack views.
					relativeLayout.removeAllViews();
				}
			}
			tv_roomNumber.setText(userids.length + "人");
			int roomFriendNumber = userids.length;// 获取当前圈子的好友个数
			int addImageResourceId = R.mipmap.button_im_add;// 默认为加好友按钮
			int deleteImageResourceId = R.mipmap.button_im_delete;// 默认为删好友按钮
			int addDrawableId = R.drawable.selector_room_add_friend;
			int deleteDrawableId = R.drawable.selector_room_delete_friend;
			// Slot layout examples: creator with 3 members gives avatars 0–2, add at 3, remove at
			// 4, slot 5 empty; creator with 7 gives avatars 0–3, add 4, remove 5; non-creator with
			// 7 gives avatars 0–4, add 5; non-creator with 2 gives avatars 0–1, add 2, rest empty.
			for (int i = 0; i < 6; i++) {
				if (isRoomCreator) {
					if (roomFriendNumber > 4) {
						if (i < 4) {
							addRoomHeadImage(userids, i);
						} else if (i == 4) {
							roomFriendAddOrDelete(i, addImageResourceId, addDrawableId, true);
						} else {
							roomFriendAddOrDelete(i, deleteImageResourceId, deleteDrawableId, false);
						}
					} else {
						if (i < roomFriendNumber) {
							addRoomHeadImage(userids, i);
						} else if (i < roomFriendNumber + 1) {
							roomFriendAddOrDelete(i, addImageResourceId, addDrawableId, true);
						} else if (i < roomFriendNumber + 2) {
							roomFriendAddOrDelete(i, deleteImageResourceId, deleteDrawableId, false);
						}
					}
				} else {
					if (roomFriendNumber > 5) {
						if (i < 5) {
							addRoomHeadImage(userids, i);
						} else {
							roomFriendAddOrDelete(i, addImageResourceId, addDrawableId, true);
						}
					} else {
						if (i < roomFriendNumber) {
							addRoomHeadImage(userids, i);
						} else if (i < roomFriendNumber + 1) {
							roomFriendAddOrDelete(i, addImageResourceId, addDrawableId, true);
						}
					}
				}

			}
		}
	}

	/**
	 * 为房间添加好友头像
	 *
	 * @param userids
	 * @param i
	 */
	private void addRoomHeadImage(String[] userids, final int i) {
		// The item is placed in slot i at once; its avatar is filled now or when the server
		// answers.
		View view = View.inflate(context, R.layout.item_group_chat_details_head_image, null);
		final HeadImgView headImgView = (HeadImgView) view.findViewById(R.id.headImg);
		String userid = userids[i];
		views.get(i).addView(view);
		// Tries the local contact first and falls back to a server lookup by id, which uses the
		// first returned contact.
		DBContacts dbContacts = DBClient.getInstance().getLocalUserIdDBContacts(userid);
		if (dbContacts != null) {
			headImgView.setContent(dbContacts.getAvatar(), dbContacts.getNickname());
		}else {
			DBClient.getInstance().getServiceUserIdDBContacts(userid,new GetServiceUserIdDBContactsListener() {
				@Override
				public void onCompleted(List<DBContacts> dbContactsList) {
					headImgView.setContent(dbContactsList.get(0).getAvatar(), dbContactsList.get(0).getNickname());
				}

				@Override
				public void onError(String error) {

				}

				@Override
				public void onException(String exception) {

				}
			});
		}
	}

	/**
	 * Puts an add or remove button into slot i. Add opens CreateGroupContactsActivity with the
	 * room id and current members; remove opens RemoveRoomMemberActivity with the room.
	 */
	private void roomFriendAddOrDelete(int i, int imageResourceId, int drawableId, final boolean isAddFriend) {
		View addView = View.inflate(context, R.layout.item_group_chat_details_add_or_delete, null);
		ImageView iv = (ImageView) addView.findViewById(R.id.iv);
		RelativeLayout rl_btn = (RelativeLayout) addView.findViewById(R.id.rl_btn);

		rl_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAddFriend) {
					Intent intent = new Intent(context, CreateGroupContactsActivity.class);
					// The userids map comes from requestRoomInfo; when it is null, the
					// "alreadyChoose" extra is left out.
					if (userids != null) {
						SerializableMap map = new SerializableMap();
						map.setMap(userids);
						intent.putExtra("alreadyChoose", map);
					}
					// dbChatRoom is set here because these buttons are only built from
					// setViewData, which runs after a successful fetch.
					intent.putExtra("roomId", dbChatRoom.getRoomid());
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, RemoveRoomMemberActivity.class);
					intent.putExtra("dbChatRoom", dbChatRoom);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			}
		});
		iv.setImageResource(imageResourceId);
		views.get(i).addView(addView);
	}

	/**
	 * Builds a map from each id to itself, with duplicates merged, e.g. ["a","b","a"] gives {a=a,
	 * b=b}; a null array gives null.
	 */
	private Map<String, String> getMapUserids(String[] s) {
		Map<String, String> map = null;
		if (s == null) {
			return null;
		}
		map = new HashMap<String, String>();
		for (int i = 0; i < s.length; i++) {
			map.put(s[i], s[i]);
		}

		return map;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.ll_chat_file:
				if (isCreateRoomBeanNull()) {
					return;
				}

				startActivity(new Intent(context, ChatFileListViewActivity.class)
						.putExtra("userId", dbConversation.getUserId())
						.putExtra("chatType", dbConversation.getChatType())
						.putExtra("chatName",dbChatRoom!=null?dbChatRoom.getName():""));
				break;
			case R.id.ll_chat_pic:
				if (isCreateRoomBeanNull()) {
					return;
				}

				startActivity(new Intent(context, PictureListViewActivity.class)
						.putExtra("chatType", dbConversation.getChatType())
						.putExtra("userId", dbConversation.getUserId()));
				break;
			case R.id.ll_clear_message:
				//清空聊天记录
				DialogUtils.createNormalDialog(context, "", "清空聊天记录", "取消", "确定", new DialogUtils.DialogClickListener() {

					@Override
					public void onClickRight() {
						DBClient.getInstance().deleteConversation(dbConversation.getUserId(), dbConversation.getChatType());
						setResult(CLEAR_MESSAGE_RESULT_OK);
					}

					@Override
					public void onClickLeft() {

					}
				});

				break;
			case R.id.ll_notification:
				if (isCreateRoomBeanNull()) {
					return;
				}

				startActivity(new Intent(context, EditGroupChatNotificationActivity.class).putExtra("dbChatRoom", dbChatRoom));
				break;
			case R.id.ll_roomFriendList:
				if (isCreateRoomBeanNull()) {
					return;
				}
				Intent intent = new Intent(context, GroupMemberListActivity.class);
				intent.putExtra("roomId", dbChatRoom.getRoomid());
				intent.putExtra("type", GroupMemberListActivity.TYPE_ROOM_MEMBER);
				intent.putExtra("isGroupChat", true);
				startActivity(intent);
				break;
			case R.id.ll_roomName:
				if (isCreateRoomBeanNull()) {
					return;
				}
				// The name shown here is refreshed by requestRoomInfo when this screen resumes.
				startActivityForResult(new Intent(context, EditUserInfoActivity.class).putExtra("roomId", roomId).putExtra("type", TYPE_START_ACTIVITY_ROOM_CHANGENAME).putExtra("content", dbChatRoom.getName()), REQUEST_CODE_ROOM_CHANGENAME);
				break;
			case R.id.ll_room_qr_code:
				if (isCreateRoomBeanNull()) {
					return;
				}

				startActivity(new Intent(context, MyownQRCodeActivity.class).putExtra("qrCodeType", 2).putExtra("dbChatRoom", dbChatRoom));

				break;

			case R.id.tv_out:
				if (isCreateRoomBeanNull()) {
					return;
				}
				DialogUtils.createNormalDialog(context, "", "确定离开该群聊吗?", "取消", "确定", new DialogUtils.DialogClickListener() {
					@Override
					public void onClickLeft() {

					}

					@Override
					public void onClickRight() {
						// The loading dialog stays up until either leave callback dismisses it.
						dialog.show();
						DBClient.getInstance().leaveChatRoom(roomId, new LeaveChatRoomListener() {

							@Override
							public void onCompleted() {
								// Posted through the tapped view to reach the UI thread; success
								// returns RESULT_OK and closes this screen.
								v.post(new Runnable() {

									@Override
									public void run() {
										setResult(RESULT_OK);
										dialog.dismiss();
										finish();
									}
								});
							}

							@Override
							public void onException(final String exception) {
								// On failure, the screen stays open with a retry toast and the
								// error is logged.
								v.post(new Runnable() {

									@Override
									public void run() {
										showToast("网络异常,请重试");
										PLog.d(tag, exception.toString());
										dialog.dismiss();
									}
								});

							}
						});
					}
				});

				break;
			default:
				break;
		}
	}

	/**
	 * 群数据还没有获取到
	 * @return
     */
	private boolean isCreateRoomBeanNull(){
		// True until the first successful requestRoomInfo.
		return dbChatRoom==null;
	}
}
