/*
 * Shows the device's phone contacts as a list sorted by a pinyin comparator, with a letter side
 * bar for jumping and a search box for filtering. initView builds the adapter and wires the side
 * bar, search box and row clicks, then starts getPhoneNumberFromMobile. That method reads contacts
 * on a worker thread, drops duplicates and the logged-in user's own number, sorts them and appends
 * them to phoneAddressListBeen on the UI thread. filterData later reads that same field to build
 * filtered lists for the adapter, so before the load finishes a search finds nothing. Tapping a
 * row opens a details screen for that contact's number and name.
 */
package com.norlario.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.adapter.PhoneAddressListAdapter;
import com.norlario.bean.PhoneAddressListBean;
import com.norlario.customViews.ClearEditText;
import com.norlario.customViews.SideBar;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.CharacterParserUtils;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.PinyinComparatorPhoneUtil;
import com.db.DBClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneAddressListActivity extends ActivityGlobalFrame {

    public static final int TYPE_PHONEADDRESS = 1;
    public static final int TYPE_ADD_PHONEADDRESS = 2;

    private View view;
    private int type;
    private ListView listview;
    private SideBar sideBar;
    private TextView dialog;
    private ClearEditText mClearEditText;
    private CharacterParserUtils characterParser;
    private PhoneAddressListAdapter phoneAddressListAdapter;
    /**
     * Master contact list, filled only by the UI-thread callback in getPhoneNumberFromMobile;
     * filterData searches it and, for an empty query, sorts and shows this very list object.
     */
    private List<PhoneAddressListBean> phoneAddressListBeen;
    private LodingDialog lodingDialolg;
    private String currentUserNumber;

    private PinyinComparatorPhoneUtil pinyinComparatorPhoneUtil;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_phone_address_list, null);

        // Is -1 when the launching intent carries no "type" extra; here the value is only handed
        // to the adapter.
        type = getIntent().getIntExtra("type", -1);

        getTitleMain().titleSetTitleText("手机通讯录");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initView();

        return view;
    }

    private void initView() {

        lodingDialolg = DialogUtils.createLodingDialog(context);
        phoneAddressListBeen = new ArrayList<PhoneAddressListBean>();
        pinyinComparatorPhoneUtil = new PinyinComparatorPhoneUtil();

        // Built before any contacts are loaded, so the list starts empty until the background load
        // posts its results.
        phoneAddressListAdapter = new PhoneAddressListAdapter(context, phoneAddressListBeen, type);

        characterParser = CharacterParserUtils.getInstance();

        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = phoneAddressListAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection returns -1 when no row starts with the touched letter, so
                // the list only scrolls when a match exists.
                if (position != -1) {
                    listview.setSelection(position);
                }

            }
        });

        mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);

        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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

        listview = (ListView) view.findViewById(R.id.listview);
        listview.setAdapter(phoneAddressListAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Sends the tapped contact's digit-only number and display name to the details
                // screen as the "mobile" and "nickName" extras.
                PhoneAddressListBean phoneAddressListBean = (PhoneAddressListBean) phoneAddressListAdapter.getItem(position);
                startActivity(new Intent(PhoneAddressListActivity.this, PersonalDetailsActivity.class)
                        .putExtra("mobile", phoneAddressListBean.getNumber())
                        .putExtra("nickName", phoneAddressListBean.getName()));
            }
        });

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (tm != null) {
            currentUserNumber = tm.getLine1Number();
        }

        // Starts the load after the adapter and listeners exist, because its UI-thread callback
        // notifies phoneAddressListAdapter.
        getPhoneNumberFromMobile();

    }


    /**
     * Keeps a contact when the query is a substring of its name, a prefix of getPinYinHeadChar of
     * the name, or a prefix of getPinYin of the number. The result is sorted with the same
     * comparator as the load and handed to the adapter through updateListView.
     */
    private void filterData(String filterStr) {

        List<PhoneAddressListBean> filterDateList = new ArrayList<PhoneAddressListBean>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty query reuses the master list object itself, so the sort below reorders
            // phoneAddressListBeen in place rather than a copy.
            filterDateList = phoneAddressListBeen;
        } else {
            filterDateList.clear();
            for (PhoneAddressListBean phoneAddressListBean : phoneAddressListBeen) {
                String name = phoneAddressListBean.getName();
                String number = phoneAddressListBean.getNumber();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getPinYinHeadChar(name).startsWith(filterStr.toString()) || characterParser.getPinYin(number).startsWith(filterStr.toString())) {
                    filterDateList.add(phoneAddressListBean);
                }
            }
        }
        Collections.sort(filterDateList, pinyinComparatorPhoneUtil);
        phoneAddressListAdapter.updateListView(filterDateList);
    }

    /**
     * 获取手机通讯录中所有的名字和电话号码
     * 需要权限:  <uses-permission android:name="android.permission.READ_CONTACTS"/>
     */
    private void getPhoneNumberFromMobile() {

        // The content resolver query runs on a plain background thread; only the final append and
        // refresh are posted back with runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Keys are the name followed by the cleaned number. For example, two entries for
                // "Amy" with "555-0101" and "5550101" both give "Amy5550101" and are added once,
                // while the same number under another name is still kept.
                Map<String, String> contactMap = new HashMap<String, String>();
                // Local list that shadows the field of the same name; it is built entirely on this
                // thread and only merged into the field on the UI thread.
                final List<PhoneAddressListBean> phoneAddressListBeen = new ArrayList<PhoneAddressListBean>();
                Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

                // When the query returns null, nothing is added and the adapter is never notified,
                // so the list stays empty.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        // For example, a stored "+1 (555) 010-1234" becomes "15550101234" after
                        // the replace below; this digit-only form is compared with the current
                        // user's mobile and stored in the bean.
                        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // 剔除号码中的非数字字符
                        number = number.replaceAll("[^\\d]", "");
                        //过滤重复的联系人以及当前用户自己的号码
                        if (!contactMap.containsKey(name + number) && !DBClient.getInstance().getCurrentUser().getMobile().equals(number)) {
                            PhoneAddressListBean phoneAddressListBean = new PhoneAddressListBean();
                            contactMap.put(name + number, number);
                            phoneAddressListBean.setName(name);
                            phoneAddressListBean.setNumber(number);
                            phoneAddressListBeen.add(phoneAddressListBean);
                        }
                    }

                    cursor.close();

                    // Sorting happens here on the worker thread, so the UI thread only appends and
                    // refreshes.
                    Collections.sort(phoneAddressListBeen, pinyinComparatorPhoneUtil);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Names the outer field explicitly because the local list shares its
                            // name; addAll appends the whole sorted batch at once before the
                            // adapter redraws.
                            PhoneAddressListActivity.this.phoneAddressListBeen.addAll(phoneAddressListBeen);
                            phoneAddressListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

}
