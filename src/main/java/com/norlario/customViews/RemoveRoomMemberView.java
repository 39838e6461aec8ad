/*
 * Shows the local contact list sorted by pinyin initials, with a letter side bar that jumps to
 * sections and a text box that filters by nickname. A caller must run one of the setData overloads
 * first, because they fill dbContactsList, sort it and create the adapter that the side bar, the
 * filter and updataData all use. Filtering hands the adapter either a newly built list or, when
 * the box is empty, the full list itself. updataData instead refills the full list in place and
 * only notifies the adapter.
 */
package com.norlario.customViews;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.adapter.RoomRemoveMemberAdapter;
import com.norlario.utils.CharacterParserUtils;
import com.db.utils.ContactsComparator;
import com.db.DBClient;
import com.db.bean.DBContacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemoveRoomMemberView extends RelativeLayout{
	private Context context;
	/**
	 * Full sorted contact list; the filter only reads from it and never removes entries.
	 */
	private List<DBContacts> dbContactsList;//通讯录列表
	private ClearEditText mClearEditText;//输入框
	private ContactsComparator pinyinComparator;//首字母比较器
	private CharacterParserUtils characterParser;//汉字转拼音工具类

	private ListView listview;
	private RoomRemoveMemberAdapter adapter;
    private SideBar sideBar;
	private TextView dialog;//拼音头
	private boolean isAddFriendsBtn = false;

	public RemoveRoomMemberView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public RemoveRoomMemberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RemoveRoomMemberView(Context context) {
		super(context);
		initView(context);
	}
	/**
	 * All three constructors call this. The layout has to be inflated before the findViewById
	 * lookups below can find anything.
	 */
	private void initView(final Context context2) {
		this.context = context2;
		LayoutInflater.from(context2).inflate(R.layout.phone_address_list, this);
		dbContactsList = new ArrayList<DBContacts>();
		characterParser = CharacterParserUtils.getInstance();//实例化汉字转拼音类
		pinyinComparator = new ContactsComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				if(dbContactsList == null || dbContactsList.size() == 0){
					return;
				}
				// Only the first char of the touched letter is used. A result of -1 means no
				// contact falls in that section, and the list then stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					listview.setSelection(position);
				}
			}
		});

		listview = (ListView) findViewById(R.id.listview);

		//根据输入框输入值的改变来过滤搜索
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every keystroke, so each edit refilters the whole list from scratch.
				filterData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
    /**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		List<DBContacts> filterDateList = new ArrayList<DBContacts>();

		// An empty box shows the full list itself, not a copy, so the sort below reorders
		// dbContactsList in place.
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = dbContactsList;
		}else{
			filterDateList.clear();
			for(DBContacts sortModel : dbContactsList){
				String name = sortModel.getNickname();
				// A contact matches when the typed text occurs anywhere in the nickname or begins
				// the nickname's string of pinyin initials.
				if(name.indexOf(filterStr.toString()) != -1 || CharacterParserUtils.getPinYinHeadChar(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	public ListView getListview() {
		return listview;
	}

	public List<DBContacts> getMyFriendsEntityList() {
		return dbContactsList;
	}

	public RoomRemoveMemberAdapter getAdapter() {
		return adapter;
	}

	/*************************通讯录的列表*******************************/

	/**
	 * 通讯录的列表
	 */
	public void setData() {
		// Appends to the existing list instead of replacing it, then sorts and binds a new
		// adapter.
		dbContactsList.addAll(DBClient.getInstance().getLocalAllContactsList());
		// 根据a-z进行排序源数据
		Collections.sort(dbContactsList, pinyinComparator);
		adapter = new RoomRemoveMemberAdapter(context,dbContactsList);
		listview.setAdapter(adapter);
	}
	
	/**
	 * 通讯录的列表
	 * @param list
	 */
	public void setData(List<DBContacts> list) {
		// Keeps the caller's list itself, so the sort reorders that list and later updataData
		// calls clear and refill it.
		this.dbContactsList= list;
		// 根据a-z进行排序源数据
		Collections.sort(dbContactsList, pinyinComparator);
		adapter = new RoomRemoveMemberAdapter(context,dbContactsList);
		listview.setAdapter(adapter);
	}

	/**
	 * Needs a prior setData call, since it notifies the adapter that call creates.
	 */
	public void updataData() {
		// This refills the same list object handed to the adapter in setData instead of making a
		// new one. The reloaded entries are re-sorted a-z.
		dbContactsList.clear();
		dbContactsList.addAll(DBClient.getInstance().getLocalAllContactsList());
		Collections.sort(dbContactsList, pinyinComparator);
		adapter.notifyDataSetChanged();
	}

	public void isAddFriendsBtn(boolean isAddFriendsBtn) {
		this.isAddFriendsBtn = isAddFriendsBtn;
	}
}
