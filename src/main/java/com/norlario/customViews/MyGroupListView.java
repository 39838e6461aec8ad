/*
 * Shows a searchable list of DBChatRoom groups through MyGroupAdapter, reusing the contacts layout
 * with its side bar hidden. myGroupListBeanList holds the full list and is given to the adapter
 * when it is built. Each text change in the filter box calls filterData, which passes either that
 * full list or a filtered copy to adapter.updateListView. setData appends groups and
 * removeUpDateListView removes one, and the removal path re-runs the current filter.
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

import com.norlario.R;
import com.norlario.adapter.MyGroupAdapter;
import com.norlario.utils.CharacterParserUtils;
import com.db.bean.DBChatRoom;

import java.util.ArrayList;
import java.util.List;

public class MyGroupListView extends RelativeLayout {

    private ClearEditText mClearEditText;

    /**
     * The full, unfiltered source; filtering never changes it and only chooses what is handed to
     * the adapter.
     */
    private List<DBChatRoom> myGroupListBeanList; //数据

    private ListView listview;
    private MyGroupAdapter adapter;
    private Context context;
    private CharacterParserUtils characterParser;

    public MyGroupListView(Context context) {
        super(context);
        initView(context);
    }

    public MyGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyGroupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.view_phone_address_list,this,true);

        //实例化汉字转拼音类
        myGroupListBeanList =new ArrayList<>();
        characterParser = CharacterParserUtils.getInstance();

        listview=(ListView)findViewById(R.id.listview);
        // The adapter is built here with the empty source list, so setData can fill it later and
        // call notifyDataSetChanged.
        adapter=new MyGroupAdapter(context,myGroupListBeanList);
        listview.setAdapter(adapter);
        //隐藏掉右侧sideBar
        findViewById(R.id.sidrbar).setVisibility(GONE);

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
     * An empty filter hands the full source list itself to the adapter. Any other text keeps each
     * group whose name contains the text, or whose getPinYinHeadChar string contains it anywhere,
     * not just at the start.
     */
    private void filterData(String filterStr) {
        List<DBChatRoom> myGroupListBeen = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            myGroupListBeen = myGroupListBeanList;
        } else {
            myGroupListBeen.clear();
            for (DBChatRoom myGroupListBean : myGroupListBeanList) {
                String name = myGroupListBean.getName();
                // getName must be non-null for each group, because indexOf is called on it
                // directly.
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getPinYinHeadChar(name)
                        .indexOf(filterStr.toString()) != -1) {
                    myGroupListBeen.add(myGroupListBean);
                }
            }
        }
        adapter.updateListView(myGroupListBeen);
    }

    public ListView getListview(){
        return listview;
    }

    public List<DBChatRoom> getMyFriendsEntityList(){
        return myGroupListBeanList;
    }
    public MyGroupAdapter getAdapter(){
        return adapter;
    }

    /**
     * Appends rather than replaces, so calling it twice with the same groups shows each of them
     * twice.
     */
    public void setData(List<DBChatRoom> myGroupListBeanList){
        this.myGroupListBeanList.addAll(myGroupListBeanList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除时刷新群聊数据
     * @param myGroupListBean
     */
    public void removeUpDateListView(DBChatRoom myGroupListBean){
        if (myGroupListBeanList!=null) {
            myGroupListBeanList.remove(myGroupListBean);
            if (adapter != null) {
                // Re-filters with the text now in the search box, so the shown list drops the
                // removed group without clearing the user's search.
                filterData(mClearEditText.getText().toString());
            }
        }
    }

}
