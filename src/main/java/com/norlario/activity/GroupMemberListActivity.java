/*
 * Lists the contacts of a room or of a one-to-one chat. A tap either opens the contact's profile
 * or returns the contact to the caller. For a group chat it loads the room and takes members found
 * locally. It requests any missing members from the server, and for TYPE_GIVEN it appends the
 * secretary contact. For a one-to-one chat it lists the peer (unless the peer is the secretary)
 * and the secretary. The "type" extra picks the tap action: TYPE_ROOM_MEMBER opens
 * PersonalDetailsActivity, TYPE_GIVEN returns the contact with RESULT_OK.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norlario.R;
import com.norlario.customViews.PhoneAddressListView;
import com.db.DBClient;
import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBUserBean;
import com.db.listener.ChatRoomInfoListener;
import com.db.listener.GetServiceUserIdDBContactsListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 群组成员列表
 *
 */
public class GroupMemberListActivity extends ActivityGlobalFrame {
	private View view;
	private PhoneAddressListView phoneAddressListView;
	private DBUserBean dbUserBean;
	// 存放所有的已经处理好的数据的联系人信息
	private List<DBContacts> dbContactsList = new ArrayList<>();

	public static final int TYPE_ROOM_MEMBER = 1;
	public static final int TYPE_GIVEN = 2;
	/**
	 * Stays -1 when the extra is absent, and then taps do nothing.
	 */
	private int type = -1;
	private boolean isGroupChat;
	private String roomId;

	@Override
	public View initView(Bundle savedInstanceState) {
		view = View.inflate(context, R.layout.activity_friends, null);
		getTitleMain().titleSetTitleText("群组成员");
		getTitleMain().titleLeftShowBack();
		getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		type = getIntent().getIntExtra("type", -1);
		isGroupChat = getIntent().getBooleanExtra("isGroupChat", false);
		// In the one-to-one case this holds the peer's user id, and it is dereferenced there.
		roomId = getIntent().getStringExtra("roomId");
		initView();
		return view;
	}

	private void initView() {
		dbUserBean = DBClient.getInstance().getCurrentUser();
		phoneAddressListView = (PhoneAddressListView) view.findViewById(R.id.phoneAddressListView);
		// Looked up once up front; when it is not stored locally, it is simply never added.
		final DBContacts secretaryDbContacts = DBClient.getInstance().getLocalUserIdDBContacts(dbUserBean.getSecretaryUserId());
		if (isGroupChat) {
			DBClient.getInstance().getChatRoomInfo(roomId, new ChatRoomInfoListener() {

				@Override
				public void onCompleted(DBChatRoom dbChatRoom) {
					if (dbChatRoom != null) {
						List<String> needRequestuserIdList = new ArrayList<>();
						for (String userId:dbChatRoom.getUserids()){
							DBContacts dbContacts = DBClient.getInstance().getLocalUserIdDBContacts(userId);
							if (dbContacts!=null){
								dbContactsList.add(dbContacts);
							}else {
								needRequestuserIdList.add(userId);
							}
						}
						// Missing ids go to the server in one call as a JSON array string, e.g.
						// ["u1","u2"].
						if (needRequestuserIdList.size() > 0) {
							JSONArray jsonArray = new JSONArray(needRequestuserIdList);
							DBClient.getInstance().getServiceUserIdDBContacts(jsonArray.toString(), new GetServiceUserIdDBContactsListener() {
								@Override
								public void onCompleted(List<DBContacts> dbContactsList) {
									// The parameter shadows the field, hence the qualified name;
									// server results extend the same list, and the view is set
									// again with the full list.
									GroupMemberListActivity.this.dbContactsList.addAll(dbContactsList);
									phoneAddressListView.setData(GroupMemberListActivity.this.dbContactsList);
								}

								@Override
								public void onError(String error) {

								}

								@Override
								public void onException(String exception) {

								}
							});
						}
						// The secretary is added in the group case only for TYPE_GIVEN.
						if (type == TYPE_GIVEN) {
							if (secretaryDbContacts!=null){
								dbContactsList.add(secretaryDbContacts);
							}
						}
						phoneAddressListView.setData(dbContactsList);
					}
				}

				@Override
				public void onException(String exception) {
					// The toast is posted to the UI thread.
					view.post(new Runnable() {
						@Override
						public void run() {
							showToast("获取群信息失败");
						}
					});
				}
			});
		}else{
			// Skips the peer when the chat is with the secretary, so the secretary is not listed
			// twice.
			if (!roomId.equals(dbUserBean.getSecretaryUserId())){
				DBContacts dbContacts = DBClient.getInstance().getLocalUserIdDBContacts(roomId);
				if (dbContacts!=null){
					dbContactsList.add(dbContacts);
				}
			}
			if (secretaryDbContacts!=null){
				dbContactsList.add(secretaryDbContacts);
			}
			phoneAddressListView.setData(dbContactsList);
		}


		phoneAddressListView.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the tapped contact from the adapter, which holds the list last passed to
				// setData.
				DBContacts dBContacts = (DBContacts) phoneAddressListView.getAdapter().getItem(position);
				if (type == TYPE_ROOM_MEMBER) {
					startActivity(new Intent(GroupMemberListActivity.this, PersonalDetailsActivity.class).putExtra("id", dBContacts.getUserid()));

				} else if (type == TYPE_GIVEN) {

					Intent intent = new Intent();
					intent.putExtra("dbContacts", dBContacts);

					// Returns the chosen contact in the "dbContacts" extra.
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});
	}

}
