package com.norlario.customViews;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.activity.ChatActivity;
import com.norlario.adapter.MessageAdapter;
import com.norlario.utils.PLog;
import com.norlario.utils.StringUtils;
import com.db.DBClient;
import com.db.bean.DBContacts;
import com.db.bean.DBUserBean;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBAtUser;
import com.db.messageEntity.message.DBTextMessageBoby;
import com.db.utils.DBChatMessageType;
import com.db.utils.DBChatType;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageList extends RelativeLayout {
	private HeadImgView head_img;

	public interface MessageListItemClickListener {
		void onBubbleClick(DBMessage message);

		void onBubbleLongClick(DBMessage message);

		void onUserAvatarClick(DBMessage message);

		void onUserAvatarLongClick(DBMessage message);

		void onSendMessageFailure(DBMessage message);
	}

	private Context context;
	protected ListView listView;
	protected SwipeRefreshLayout swipeRefreshLayout;
	private MessageAdapter adapter;
	private List<DBMessage> messgaeBeanList = new ArrayList<>();
	private List<DBMessage> unreadMessgaeBeanList = new ArrayList<>();
	private LinearLayout ll_atMy;
	private TextView tv_at;
	private Drawable myBubbleBg;
	private Drawable otherBuddleBg;
	private DBUserBean dbUserBean;
	private String to, from;
	private int mUnreadMsgCount;
	private static final String TAG = "ChatMessageList";
	private int searchPosition;
	public boolean firstSearchAnimation = true;

	public ChatMessageList(Context cxt, AttributeSet attrs) {
		super(cxt, attrs);
		parseStyle(cxt, attrs);
		initView(cxt);
	}

	public ChatMessageList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseStyle(context, attrs);
		initView(context);
	}

	public void setFromTo(String from, String to) {
		this.to = to;
		this.from = from;
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.chat_message_list, this);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
		listView = (ListView) findViewById(R.id.list);
		ll_atMy = (LinearLayout) findViewById(R.id.ll_atMy);
		head_img = (HeadImgView) findViewById(R.id.head_img);
		tv_at = (TextView) findViewById(R.id.tv_at);
		ll_atMy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				messgaeBeanList.addAll(0, unreadMessgaeBeanList);
				unreadMessgaeBeanList.clear();
				atUserAnimator(false);
				refreshSeekTo(0);
				postDelayed(new Runnable() {
					public void run() {
						listView.setSelection(0);
					}
				}, 200);
			}
		});
		mUnreadMsgCount = ((ChatActivity) context).getDBConversation().getUnreadNumber();
	}

	public void showViewData(int data) {
		dbUserBean = DBClient.getInstance().getCurrentUser();
		if (1 == data) {
			List<DBMessage> searchList = getSearchMessage();
			if (searchList.size() < 10) {
				unreadMessgaeBeanList.addAll(getAllUnreadMessage(0));
				pageLoadingData();
				for (int i = 0; i < messgaeBeanList.size(); i++) {
					if (messgaeBeanList.get(i).getChatTime() == ((ChatActivity) context)
							.getSearchMessageChatTime()) {
						searchPosition = i;
						break;
					}
				}
			} else {
				messgaeBeanList.addAll(searchList);
			}
		} else {
			unreadMessgaeBeanList.addAll(getAllUnreadMessage(mUnreadMsgCount));
			pageLoadingData();
		}

		adapter = new MessageAdapter(context, messgaeBeanList, listView);
		adapter.setMyBubbleBg(myBubbleBg);
		adapter.setOtherBuddleBg(otherBuddleBg);
		listView.setAdapter(adapter);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						pageLoadingData();
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 600);
			}
		});
		if (1 != data) {
			refreshSelectLast();
		} else {
			refreshSeekTo(searchPosition);
		}
	}

	public void setData(DBMessage dbMessage) {
		messgaeBeanList.add(dbMessage);
	}

	public void removeData(DBMessage dbMessage) {
		messgaeBeanList.remove(dbMessage);
	}

	public ListView getListView() {
		return listView;
	}

	public void refreshListView() {
		if (adapter != null) {
			post(new Runnable() {
				public void run() {
					adapter.refresh();
				}
			});
		}
	}

	public void refreshSelectLast() {
		if (adapter != null) {
			adapter.refreshSelectLast();
		}
	}

	public void refreshSeekTo(final int position) {
		if (adapter != null) {
			post(new Runnable() {
				public void run() {
					adapter.refreshSeekTo(position);
				}
			});
		}
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public List<DBMessage> getData() {
		return messgaeBeanList;
	}

	/***
	 * 分页获取数据
	 */
	private List<DBMessage> getMessgaeList(String User_id, String othersId, int offset, int limit) {
		List<DBMessage> messageList = new ArrayList<>();
		messageList = ((ChatActivity) context).getDBConversation().loadHistoryMessages(limit);
		return messageList;
	}

	protected void parseStyle(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChatMessageList);
		myBubbleBg = ta.getDrawable(0);
		otherBuddleBg = ta.getDrawable(0);
		ta.recycle();
	}

	public void setItemClickListener(MessageListItemClickListener messageListItemClickListener) {
		if (adapter != null) {
			adapter.setItemClickListener(messageListItemClickListener);
		}
	}

	/**
	 * 获取搜索的消息
	 */
	private List<DBMessage> getSearchMessage() {
		List<DBMessage> historyMessage = new ArrayList<>();
		historyMessage = ((ChatActivity) context).getDBConversation().loadGEMessageTime(
				String.valueOf(((ChatActivity) context).getSearchMessageChatTime()));
		return historyMessage;
	}

	private List<DBMessage> getAllUnreadMessage(int mUnreadCount) {
		List<DBMessage> unreadMessgaeBeanList = null;
		if (-1 == mUnreadCount || mUnreadCount < 10) {
			unreadMessgaeBeanList = this.unreadMessgaeBeanList;
		} else {
			if (this.unreadMessgaeBeanList.size() > 0) {
				unreadMessgaeBeanList = this.unreadMessgaeBeanList;
			} else {
				List<DBMessage> historyMessage = new ArrayList<>();
				historyMessage = ((ChatActivity) context).getDBConversation().loadHistoryMessages(mUnreadCount);
				unreadMessgaeBeanList = historyMessage;
			}
		}
		return unreadMessgaeBeanList;
	}

	private boolean isAtMy() {
		boolean isAt = false;
		List<DBMessage> chatMessgaeEntityList = getAllUnreadMessage(mUnreadMsgCount);

		if (chatMessgaeEntityList != null) {
			for (int i = 0; i < chatMessgaeEntityList.size(); i++) {
				DBMessage messgaeBean = chatMessgaeEntityList.get(i);
				if (DBChatMessageType.TYPE_TEXT == messgaeBean.getChatMessageType()) {
					DBTextMessageBoby messageBody = (DBTextMessageBoby) messgaeBean.getDbObjectMessage();
					if (messageBody != null) {
						if (messageBody.getAtUsers() != null && messageBody.getAtUsers().size() > 0) {
							for (DBAtUser dbAtUserBeanLis : messageBody.getAtUsers()) {
								if (dbUserBean.getUserId().equals(dbAtUserBeanLis.getUserId())) {
									String atUserId = "";
									if (DBChatType.GROUP_CHAT == messgaeBean.getDbChatType()) {
										atUserId = messgaeBean.getGroupChatMemberUserId();
									} else {
										atUserId = DBClient.getInstance().getChatUrseId(messgaeBean.getOtherId());
									}
									if (!TextUtils.isEmpty(atUserId)) {
										DBContacts dbContacts = DBClient.getInstance().getLocalUserIdDBContacts(
												atUserId);
										if (dbContacts != null) {
											head_img.setContent(dbContacts.getAvatar(), dbContacts.getNickname());
										}
									}

									unreadMessgaeBeanList = chatMessgaeEntityList.subList(i,
											chatMessgaeEntityList.size());
									return true;
								}
							}
						}
					}
				}
			}
		}
		return isAt;
	}

	private void atUserAnimator(boolean animatorInOrOut) {
		float translationStartX = ll_atMy.getTranslationX();
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ll_atMy, "translationX",
				animatorInOrOut ? ll_atMy.getWidth() : translationStartX,
				animatorInOrOut ? translationStartX : ll_atMy.getWidth());

		objectAnimator.setDuration(600);
		objectAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				ll_atMy.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		objectAnimator.start();
	}

	public void atUserView() {
		if (mUnreadMsgCount > 10) {
			if (isAtMy()) {
				head_img.setVisibility(View.VISIBLE);
				tv_at.setText("有人@你");
			} else {
				head_img.setVisibility(View.GONE);
				tv_at.setText(StringUtils.maxUnreadMessage999(mUnreadMsgCount) + "条新消息");
			}
			atUserAnimator(true);
		} else {
			ll_atMy.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理未读消息分页加载数据
	 */
	private void pageLoadingData() {
		int unreadMessgaeSize = unreadMessgaeBeanList.size();
		int messgaeSize = messgaeBeanList.size();
		if (unreadMessgaeSize > 0) {
			if (unreadMessgaeSize >= 10) {
				messgaeBeanList.addAll(0, unreadMessgaeBeanList.subList(unreadMessgaeSize - 10, unreadMessgaeSize));
				removeUnreadMessgaeBeanList(unreadMessgaeBeanList.subList(unreadMessgaeSize - 10, unreadMessgaeSize));
				refreshSeekTo(9);
			} else {
				messgaeBeanList.addAll(0, unreadMessgaeBeanList.subList(0, unreadMessgaeSize));
				unreadMessgaeBeanList.clear();
				int mLastUnreadSize = 10 - unreadMessgaeSize;
				List<DBMessage> historyMessgae = getMessgaeList(from, to, messgaeSize, mLastUnreadSize);
				if (historyMessgae != null && historyMessgae.size() > 0) {
					messgaeBeanList = historyMessgae;
				}
				refreshSeekTo((null != historyMessgae ? historyMessgae.size() : 0) + unreadMessgaeSize - 1);
				atUserAnimator(false);
			}
		} else {
			if (messgaeSize > 0) {
				List<DBMessage> historyMessgae = getMessgaeList(from, to, messgaeSize, 10);
				if (historyMessgae != null && historyMessgae.size() > messgaeSize) {
					messgaeBeanList = historyMessgae;
					refreshSeekTo(historyMessgae.size() - messgaeSize - 1);
				} else {
					((ChatActivity) context).showToast("没有更多历史消息");
					if (ll_atMy.getVisibility() == View.VISIBLE) {
						atUserAnimator(false);
					}
				}
				PLog.d(TAG, "聊天页面集合长度" + messgaeBeanList.size());
			} else {
				List<DBMessage> historyMessgae = getMessgaeList(from, to, 0, 10);
				if (historyMessgae == null) {
					((ChatActivity) context).showToast("没有更多历史消息");
					if (ll_atMy.getVisibility() == View.VISIBLE) {
						atUserAnimator(false);
					}
				} else {
					messgaeBeanList = historyMessgae;
				}
			}
		}
	}

	private void removeUnreadMessgaeBeanList(List<DBMessage> unreadMessgaeBeanList) {
		unreadMessgaeBeanList.removeAll(unreadMessgaeBeanList);
	}
}
