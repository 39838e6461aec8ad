/*
 * Loads the list of incoming friend requests from DBClient and shows one row per contact. A row
 * whose state text is "同意" is highlighted while unread, and tapping that text accepts the request
 * through agreeFriend, updating the row in place. Tapping an avatar opens that user's details
 * screen. If that screen returns RESULT_OK, the list is fetched again and RESULT_OK is passed back
 * to this screen's caller.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.customViews.HeadImgView;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.db.DBClient;
import com.db.bean.DBContacts;
import com.db.listener.AgreeFriendListener;
import com.db.listener.GetNewContactsListListener;

import java.util.List;

public class NewsFriendsActivity extends ActivityGlobalFrame {
	private View view;
	private ListView litview;
	/**
	 * Identifies returns from PersonalDetailsActivity in onActivityResult.
	 */
	private final int REQUEST_CODE_PERSONAL_DETAILS = 1001;// 进入个人信息详情
	private LodingDialog lodingDialog;

	@Override
	public View initView(Bundle savedInstanceState) {
		view = View.inflate(context, R.layout.activity_news_friends, null);
		getTitleMain().titleSetTitleText("新的好友");
		getTitleMain().titleLeftShowBack();
		getTitleMain().titleLeftShowBackOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		return view;
	}

	private void initView() {
		lodingDialog = DialogUtils.createLodingDialog(context);
		litview = (ListView) view.findViewById(R.id.litview);
		getNewContactsList();
	}

	/** 获取新的好友列表 */
	private void getNewContactsList() {
		// Load errors and exceptions are ignored, so the list keeps whatever it showed before.
		DBClient.getInstance().getNewContactsList(
				new GetNewContactsListListener() {

					@Override
					public void onException(String e) {

					}

					@Override
					public void onError(int errorCode, String msg) {

					}

					@Override
					public void onCompleted(List<DBContacts> dbContactsList) {
						// A null or empty reply leaves the current adapter in place, so a reload
						// that returns nothing does not clear old rows.
						if (dbContactsList != null && dbContactsList.size() > 0) {
							litview.setAdapter(new MyAdapter(dbContactsList));
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PERSONAL_DETAILS
				&& resultCode == RESULT_OK) {
			getNewContactsList();
			setResult(RESULT_OK);
		}
	}

	class MyAdapter extends BaseAdapter {
		private List<DBContacts> dbContactsList;
		/**
		 * The unread highlight is used only for rows whose state is "同意". All other rows always
		 * use readDrawable.
		 */
		private int unreadDrawable = R.drawable.selector_message_top;
		private int readDrawable = R.drawable.selector_white;

		public MyAdapter(List<DBContacts> dbContactsList) {
			this.dbContactsList = dbContactsList;
		}

		@Override
		public int getCount() {
			return dbContactsList.size();
		}

		/**
		 * Rows are taken from dbContactsList by position, so getItem and getItemId are not used to
		 * find data.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Views are recycled through the holder. Every view property set below is therefore
			// reset on each bind, so a recycled row keeps nothing from its previous contact.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_news_friends_listview, null);
				holder = new ViewHolder();
				holder.tv_nickName = (TextView) convertView
						.findViewById(R.id.tv_nickName);
				holder.headImg = (HeadImgView) convertView
						.findViewById(R.id.headImg);
				holder.tv_friend_state = (TextView) convertView
						.findViewById(R.id.tv_friend_state);
				holder.ll_item_selector = (LinearLayout) convertView
						.findViewById(R.id.ll_item_selector);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DBContacts dbContacts = dbContactsList.get(position);
			holder.tv_nickName.setText(dbContacts.getNickname());
			holder.headImg.setContent(dbContacts.getAvatar(),
					dbContacts.getNickname());
			holder.headImg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivityForResult(new Intent(context,
							PersonalDetailsActivity.class).putExtra(
							"id",
							dbContacts.getUserid()),
							REQUEST_CODE_PERSONAL_DETAILS);
				}
			});

			// getFriendsState must not be null here, because equals is called on it twice.
			final String subscription = dbContacts.getFriendsState();
			// Clears any blue background a recycled row may still carry from an earlier "同意" row.
			holder.tv_friend_state.setBackgroundDrawable(null);
			if (subscription.equals("同意")) {
				holder.ll_item_selector
						.setBackgroundResource(dbContacts.isRead() ? readDrawable
								: unreadDrawable);

				holder.tv_friend_state
						.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.shape_rounded_corner_3dp_blue));
				holder.tv_friend_state.setTextColor(getResources().getColor(
						R.color.white));
			} else {
				holder.ll_item_selector.setBackgroundResource(readDrawable);

				holder.tv_friend_state.setBackgroundDrawable(null);
				holder.tv_friend_state.setTextColor(getResources().getColor(
						R.color.gray_999999));
			}
			holder.tv_friend_state.setText(subscription);
			// A new listener is set on each bind so a recycled row never acts for another contact.
			// The listener does nothing unless the state is "同意".
			holder.tv_friend_state.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (subscription.equals("同意")) {
						lodingDialog.show();
						DBClient.getInstance().agreeFriend(
								dbContacts.getUserid(),
								new AgreeFriendListener() {
									@Override
									public void onCompleted(String msg) {
										showToast("已添加好友");
										// After acceptance the row shows "已添加" in gray and stops
										// responding to taps. The contact is marked as a friend,
										// and RESULT_OK tells the caller that the friend list
										// changed.
										holder.tv_friend_state
												.setBackgroundDrawable(null);
										holder.tv_friend_state.setText("已添加");
										holder.tv_friend_state
												.setTextColor(getResources()
														.getColor(
																R.color.gray_999999));
										holder.tv_friend_state
												.setOnClickListener(null);
										// 好友是否同意
										dbContactsList.get(position).setFriend(
												true);
										setResult(RESULT_OK);
										lodingDialog.dismiss();
									}

									@Override
									public void onException(String s) {
										// On failure the row is left as it was, so the user can
										// tap "同意" again.
										lodingDialog.dismiss();
										showToast("网络异常,请重试");
									}

								});
					}
				}
			});

			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_nickName, tv_friend_state;
		HeadImgView headImg;
		LinearLayout ll_item_selector;
	}

}
