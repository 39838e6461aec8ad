/*
 * A chat input bar made of a text field, a send button and a row of menu icons. The speech,
 * expression, photo and more icons each show their own panel fragment in a frame below the bar,
 * and the topic and gift icons hide that frame. The soft keyboard and the panel are kept apart:
 * opening a panel hides the keyboard, and clicking, dragging on or focusing the text field hides
 * the panel and clears the icon highlights. The view must live inside a ChatActivity, because
 * sending, dragging, panel switching and member-list launches all cast the context to it.
 */
package com.norlario.customViews;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.activity.BaseActivity;
import com.norlario.activity.ChatActivity;
import com.norlario.activity.GroupMemberListActivity;
import com.norlario.fragment.ChatInputMenuExpressionFragment;
import com.norlario.fragment.ChatInputMenuMoreFragment;
import com.norlario.fragment.ChatInputMenuPictureFragment;
import com.norlario.fragment.ChatInputMenuVoiceFragment;
import com.norlario.utils.RegexParserUtils;
import com.db.utils.DBChatType;

public class ChatInputMenuView extends RelativeLayout implements View.OnClickListener {

	// 语音
	private ImageView iv_speech;
	// 表情
	private ImageView iv_expression;
	// 图片
	private ImageView iv_photo;
	// 话题
	private ImageView iv_topic;
	// 赠送
	private ImageView iv_given;
	// 更多
	private ImageView iv_more;
	// 发送
	private TextView tv_send;

	private EditText et_content;

	/**
	 * Each panel fragment is created on its first click and then kept, so it is added to the
	 * fragment manager once and only shown or hidden after that.
	 */
	private ChatInputMenuVoiceFragment chatInputMenuVoiceFragment;
	private ChatInputMenuExpressionFragment chatInputMenuExpressionFragment;
	private ChatInputMenuMoreFragment chatInputMenuMoreFragment;
	private ChatInputMenuPictureFragment chatInputMenuPictureFragment;

	/**
	 * Starts as a bare fragment that was never added, so the first switch hides a fragment the
	 * manager doesn't hold. After that it tracks the panel on screen.
	 */
	private Fragment mContent = new Fragment();

	private FrameLayout fl_chat_input_menu;

	private Context context;

	public ChatInputMenuView(Context context) {
		super(context);
		initView(context);
	}

	public ChatInputMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ChatInputMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initView(context);
	}

	/**
	 * All three constructors run this, so every instance inflates the layout into itself and wires
	 * the same listeners.
	 */
	private void initView(final Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.chat_input_menu, this);

		fl_chat_input_menu = (FrameLayout) findViewById(R.id.fl_chat_input_menu);
		iv_expression = (ImageView) findViewById(R.id.iv_expression);
		iv_expression.setOnClickListener(this);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(this);
		iv_given = (ImageView) findViewById(R.id.iv_given);
		iv_given.setOnClickListener(this);
		iv_topic = (ImageView) findViewById(R.id.iv_topic);
		iv_topic.setOnClickListener(this);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		iv_more.setOnClickListener(this);
		iv_speech = (ImageView) findViewById(R.id.iv_speech);
		iv_speech.setOnClickListener(this);

		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(this);

		et_content = (EditText) findViewById(R.id.et_content);
		// Focus is requested before the focus listener below is attached, so this call doesn't run
		// resetState.
		et_content.requestFocus();
		et_content.setOnClickListener(this);
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters just inserted at start. Typing "@" into "ab"
				// gives start 2 and count 1, and the check then looks at 'b'.
				int inputLength = s.length();
				if (inputLength == 0) {
					tv_send.setBackgroundResource(R.drawable.shape_rounded_cornor_4dp_blue_98e8ed);
				} else {
					// A pasted run of text has count above 1, so it never opens the member list
					// even if it holds "@".
					if (1 == count && start > 0 && "@".equals(String.valueOf(s.charAt(start)))) {
						if (!RegexParserUtils.isNumeric(String.valueOf(s.charAt(start - 1)))
								&& !RegexParserUtils.isEnglish(String.valueOf(s.charAt(start - 1)))) {
							// Opens the member list only when the character before "@" passes
							// neither RegexParserUtils check.
							givenIntent(1003);// @用户
						}
					} else if (1 == count && start == 0 && "@".equals(String.valueOf(s.charAt(start)))) {
						// @用户
						givenIntent(1003);
					}
					// The background still switches when the member list opens, since the text is
					// non-empty either way.
					tv_send.setBackgroundResource(R.drawable.selector_rounded_cornor_4dp_bg_app);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_content.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a drag resets the panel and asks for the keyboard. Returning false lets the
				// EditText still handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					resetState();
					((ChatActivity) context).imm.showSoftInput(et_content, 0);
				}
				return false;
			}
		});
		et_content.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if (isFocus) {
					resetState();
				}
			}
		});
	}

	public EditText getEditText() {
		return et_content;
	}

	public void addContenEditText(String content) {
		// setText replaces the whole text, so onTextChanged sees start 0 and count equal to the
		// new length. The trailing space keeps that from ever being a lone "@", so appending never
		// opens the member list.
		et_content.setText(et_content.getText() + content + " ");
	}
	
	public void setEditText(String content) {
		// Unlike appending, setting the text to exactly "@" counts as a one-character insert at 0
		// and opens the member list.
		et_content.setText(content);
	}

	/**
	 * Asking for the panel already on screen does nothing. commitAllowingStateLoss lets the switch
	 * commit even after the activity state was saved.
	 */
	public void switchContent(Fragment to) {
		if (mContent != to) {
			FragmentTransaction transaction = ((ChatActivity) context).getSupportFragmentManager().beginTransaction();
			if (!to.isAdded()) {
				transaction.hide(mContent).add(R.id.fl_chat_input_menu, to).commitAllowingStateLoss();

			} else {
				transaction.hide(mContent).show(to).commitAllowingStateLoss();
			}
			// The next switch hides whatever is stored here, so this must be updated after each
			// switch.
			mContent/** 记录fragment* */
					= to;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_content:// 输入框
			resetState();
			break;
		case R.id.tv_send:
			// Only a friend or room member can send. Text that is empty after trimming gives a
			// toast, and for anyone else the field is just cleared.
			if (((ChatActivity) context).isFriendOrInRoom()) {
				String content = et_content.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					((ChatActivity) context).showToast("请输入内容");
				} else {
					((ChatActivity) context).sendText(content);
				}
			} else {
				et_content.setText("");
			}
			break;
		case R.id.iv_expression:// 表情
			((BaseActivity) context).hideImm();
			fl_chat_input_menu.setVisibility(View.VISIBLE);
			if (chatInputMenuExpressionFragment == null)// 表情
			{
				chatInputMenuExpressionFragment = ChatInputMenuExpressionFragment.newInstance();
			}
			// Icons are cleared before the switch and the chosen icon is highlighted after it, so
			// only one icon shows as selected.
			clearBottomMenuStatus();
			switchContent(chatInputMenuExpressionFragment);
			iv_expression.setImageResource(R.drawable.expression_selected);
			break;
		case R.id.iv_given:// 赠送礼物
			// The gift icon gets no highlight of its own. It hides the panel and opens the member
			// list with request 1004.
			fl_chat_input_menu.setVisibility(View.GONE);
			clearBottomMenuStatus();
			((BaseActivity) context).hideImm();
			givenIntent(1004);// 赠送
			break;
		case R.id.iv_more:// 更多
			((BaseActivity) context).hideImm();
			fl_chat_input_menu.setVisibility(View.VISIBLE);
			if (chatInputMenuMoreFragment == null) {
				chatInputMenuMoreFragment = ChatInputMenuMoreFragment.newInstance();
			}
			clearBottomMenuStatus();
			switchContent(chatInputMenuMoreFragment);
			iv_more.setImageResource(R.drawable.more_selected);
			break;
		case R.id.iv_speech:// 语音
			((BaseActivity) context).hideImm();
			fl_chat_input_menu.setVisibility(View.VISIBLE);
			if (chatInputMenuVoiceFragment == null)// 语音
			{
				chatInputMenuVoiceFragment = ChatInputMenuVoiceFragment.newInstance();
			}
			clearBottomMenuStatus();
			switchContent(chatInputMenuVoiceFragment);
			iv_speech.setImageResource(R.drawable.speech_selected);
			break;
		case R.id.iv_photo:// 图片
			((BaseActivity) context).hideImm();
			fl_chat_input_menu.setVisibility(View.VISIBLE);
			if (chatInputMenuPictureFragment == null)// 图片
			{
				chatInputMenuPictureFragment = ChatInputMenuPictureFragment.newInstance();
			}
			clearBottomMenuStatus();
			switchContent(chatInputMenuPictureFragment);
			iv_photo.setImageResource(R.drawable.photo_selected);
			break;
		// Topic only highlights its icon and hides the panel and keyboard. It opens no screen.
		case R.id.iv_topic:// 话题
			fl_chat_input_menu.setVisibility(View.GONE);
			clearBottomMenuStatus();
			iv_topic.setImageResource(R.drawable.topic_selected);
			((BaseActivity) context).hideImm();
			break;
		default:
			break;
		}
	}

	/**
	 * 清除底部菜单的状态
	 */
	private void clearBottomMenuStatus() {
		// iv_given is left out because it is never given a selected image.
		iv_speech.setImageResource(R.drawable.selector_chat_menu_speech);
		iv_expression.setImageResource(R.drawable.selector_chat_menu_expression);
		iv_photo.setImageResource(R.drawable.selector_chat_menu_photo);
		iv_topic.setImageResource(R.drawable.selector_chat_menu_topic);
		iv_more.setImageResource(R.drawable.selector_chat_menu_more);
	}

	/**
	 * 重设底部菜单的状态
	 */
	public void resetState() {
		clearBottomMenuStatus();
		fl_chat_input_menu.setVisibility(View.GONE);
	}

	/**
	 * The result goes back to ChatActivity under this request code: 1003 for "@" mentions and 1004
	 * for gifts.
	 */
	private void givenIntent(int requestCode) {
		Intent intent = new Intent(context, GroupMemberListActivity.class);
		// The conversation's user id is passed as the room id, along with whether this is a group
		// chat.
		intent.putExtra("roomId", ((ChatActivity) context).getDBConversation().getUserId());
		intent.putExtra("type", 2);
		intent.putExtra("isGroupChat", ((ChatActivity) context).getDBConversation().getChatType() == DBChatType.GROUP_CHAT);
		((ChatActivity) context).startActivityForResult(intent, requestCode);
	}

}
