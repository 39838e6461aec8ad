/*
 * A contacts list sorted by ContactsComparator, with a search box that filters by nickname and a
 * SideBar that jumps to a letter. The adapter is created only in setData, so setData must run
 * before updataData, setItemClickListener or a side-bar touch can reach the adapter.
 * isAddFriendsBtn must be set before setData, because its value is given to the FriendsAdapter
 * constructor. dbContactsList is the sorted source that both filtering and the side bar read from.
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
import com.norlario.adapter.FriendsAdapter;
import com.norlario.utils.CharacterParserUtils;
import com.db.utils.ContactsComparator;
import com.db.DBClient;
import com.db.bean.DBContacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneAddressListView extends RelativeLayout {

    private SideBar sideBar;
    private TextView dialog;
    private ClearEditText mClearEditText;

    private List<DBContacts> dbContactsList; //数据

    private ListView listview;
    private FriendsAdapter adapter;
    private Context context;
    private CharacterParserUtils characterParser;
    private ContactsComparator pinyinComparator;

    /**
     * Read only when setData builds the adapter, so later changes do not affect an adapter that
     * already exists.
     */
    private boolean isAddFriendsBtn=false;
    private String secretaryUserId="";

    public PhoneAddressListView(Context context) {
        super(context);
        initView(context);
    }

    public PhoneAddressListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhoneAddressListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.view_phone_address_list,this,true);

        //实例化汉字转拼音类
        dbContactsList =new ArrayList<>();
        characterParser = CharacterParserUtils.getInstance();

        pinyinComparator = new ContactsComparator();

        sideBar = (SideBar)findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            // Returns early on an empty list before the adapter is used. Otherwise it looks up the
            // first row for the touched letter's first character, and -1 means no row starts with
            // that letter.
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (dbContactsList != null) {
                    if (dbContactsList.size() ==0) {
                        return;
                    }
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listview.setSelection(position);
                    }
                }

            }
        });

        listview=(ListView)findViewById(R.id.listview);
        mClearEditText = (ClearEditText)findViewById(R.id.filter_edit);

        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * The text matches when the nickname contains it, or when the getPinYinHeadChar string starts
     * with it. The result is sorted, and for an empty filter that sort reorders dbContactsList in
     * place.
     */
    private void filterData(String filterStr) {
        List<DBContacts> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = dbContactsList;
        } else {
            filterDateList.clear();
            for (DBContacts dbContacts : dbContactsList) {
                String name = dbContacts.getNickname();
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getPinYinHeadChar(name)
                        .startsWith(filterStr.toString())) {
                    filterDateList.add(dbContacts);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // An empty result only hides the list, and the adapter keeps its previous rows until a
        // non-empty result arrives.
        if(!filterDateList.isEmpty()) {
            listview.setVisibility(VISIBLE);
            adapter.updateListView(filterDateList);
        }else {
            listview.setVisibility(GONE);
        }
    }

    public ListView getListview(){
        return listview;
    }

    public List<DBContacts> getMyFriendsEntityList(){
        return dbContactsList;
    }
    public FriendsAdapter getAdapter(){
        return adapter;
    }

    /**
     * Appends the local contacts from DBClient to what is already held, then builds a new adapter.
     * Any listener set on an earlier adapter is not carried over, so call setItemClickListener
     * after this.
     */
    public void setData(){
        // 根据a-z进行排序源数据
        dbContactsList.addAll(DBClient.getInstance().getLocalAllContactsList());
        Collections.sort(dbContactsList, pinyinComparator);
        adapter=new FriendsAdapter(context, dbContactsList,isAddFriendsBtn);
        listview.setAdapter(adapter);
    }


    /**
     * Adopts the caller's list instead of copying it, so the sort reorders the caller's list and
     * later updataData calls change it too.
     */
    public void setData(List<DBContacts> list){
        dbContactsList=list;
        Collections.sort(dbContactsList, pinyinComparator);
        adapter=new FriendsAdapter(context, dbContactsList,isAddFriendsBtn);
        listview.setAdapter(adapter);
    }

    /**
     * Copies result into the held list and keeps the current adapter. result must be a different
     * list from the held one, because clear would empty it before addAll.
     */
    public void updataData(List<DBContacts> result){
        dbContactsList.clear();
        dbContactsList.addAll(result);
        Collections.sort(dbContactsList, pinyinComparator);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads from DBClient instead of appending, so repeated calls do not create duplicates.
     */
    public void updataData(){
        dbContactsList.clear();
        dbContactsList.addAll(DBClient.getInstance().getLocalAllContactsList());
        Collections.sort(dbContactsList, pinyinComparator);
        adapter.notifyDataSetChanged();
    }

    public void isAddFriendsBtn(boolean isAddFriends){
        isAddFriendsBtn=isAddFriends;
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        // Does nothing before setData has created the adapter.
        if (adapter!=null) {
            adapter.setItemClickListener(itemClickListener);
        }
    }

    public interface ItemClickListener{
        void onItem(boolean b);
    }

    public ClearEditText getEditText() {
        return mClearEditText;
    }
}
