/*
 * Lets the user search the phone's contacts by number and look up an app user by the typed number.
 * Contacts are read once on a background thread into phoneAddressListBeen. Each change in the
 * title bar's search box stores the key, filters that list into a new list for MyAdapter, and
 * echoes the key in a tappable row. Result rows highlight the key inside the number and open a
 * details screen. The echo row instead asks DBClient for the user with that mobile number.
 */
package com.norlario.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.bean.PhoneAddressListBean;
import com.norlario.customViews.HeadImgView;
import com.norlario.customViews.title.MessageSearchTitleView;
import com.norlario.utils.CharacterParserUtils;
import com.db.DBClient;
import com.db.bean.DBContacts;
import com.db.listener.SingleContactsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPhoneFriendsActivity extends ActivityGlobalFrame implements View.OnClickListener {

    private View view;
    private MessageSearchTitleView messageSearchTitleView;

    private ImageView iv_search;
    private TextView tv_phoneNumber;
    private View view_divider;
    private LinearLayout ll_phoneNumber;
    private ListView listView;


    private MyAdapter myAdapter;
    /**
     * Every contact read from the phone, with exact duplicates dropped; it is appended only on the
     * UI thread once loading ends, and filterData scans it.
     */
    private List<PhoneAddressListBean> phoneAddressListBeen;
    /**
     * The list MyAdapter starts with; filterData hands it back when the key is empty, while a
     * non-empty key gives the adapter a fresh list instead.
     */
    private List<PhoneAddressListBean> searchPhoneAddressListBeen;

    private int searchColor;
    private CharacterParserUtils characterParser;
    /**
     * Latest text of the search box; filterData, row highlighting and the echo row click all read
     * it, so it must be set before filterData runs.
     */
    private String currentSearchKey = "";

    @Override
    public View initView(Bundle savedInstanceState) {

        view = View.inflate(context, R.layout.activity_search_phone_friends, null);

        // Drops the default title bar in favour of the search title view added below.
        isAddTitle(false);

        messageSearchTitleView = new MessageSearchTitleView(context);
        messageSearchTitleView.addBlackView(getBlackView());
        addTitleBarView(messageSearchTitleView);

        messageSearchTitleView.getSearchCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
        return view;
    }

    private void initView() {

        // Both lists must exist before the adapter is built and before the loader thread posts
        // into phoneAddressListBeen.
        phoneAddressListBeen = new ArrayList<>();
        searchPhoneAddressListBeen = new ArrayList<>();

        searchColor = getResources().getColor(R.color.app_main_color);
        characterParser = CharacterParserUtils.getInstance();

        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        tv_phoneNumber = (TextView) view.findViewById(R.id.tv_phoneNumber);
        view_divider = view.findViewById(R.id.view_divider);
        ll_phoneNumber = (LinearLayout) view.findViewById(R.id.ll_phoneNumber);
        // The echo row showing the typed key; onClick turns a tap on it into a server lookup by
        // that number.
        ll_phoneNumber.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.listView);
        myAdapter = new MyAdapter(searchPhoneAddressListBeen);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading the item from the adapter maps the position onto the currently filtered
                // list, not the full contact list.
                PhoneAddressListBean phoneAddressListBean = (PhoneAddressListBean) listView.getAdapter().getItem(position);
                startActivity(new Intent(SearchPhoneFriendsActivity.this, PersonalDetailsActivity.class)
                        .putExtra("mobile", phoneAddressListBean.getNumber())
                        .putExtra("nickName", phoneAddressListBean.getName()));
            }
        });

        messageSearchTitleView.getSearchEditTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                currentSearchKey = s.toString();

                // The echo row and its divider become invisible rather than gone, so the list
                // below keeps its place while the box is empty.
                if (TextUtils.isEmpty(currentSearchKey)){
                    ll_phoneNumber.setVisibility(View.INVISIBLE);
                    view_divider.setVisibility(View.INVISIBLE);
                }else{
                    ll_phoneNumber.setVisibility(View.VISIBLE);
                    view_divider.setVisibility(View.VISIBLE);
                }

                // The key is stored before filtering so that getView, run after the adapter is
                // notified, highlights with the new key.
                filterData(currentSearchKey);
                tv_phoneNumber.setText(currentSearchKey);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs last, after the adapter and listeners exist; loaded contacts are not pushed to the
        // adapter, so they first appear at the next filterData call.
        getPhoneNumberFromMobile();
    }

    /**
     * Colours every case-insensitive occurrence of currentSearchKey in name with searchColor. The
     * key must be non-empty: indexOf with an empty key returns i itself, so i would never advance;
     * getView only calls this with a non-empty key.
     */
    private CharSequence createColorfulText(String name) {
        SpannableString spanText = new SpannableString(name);

        String tempName = name.toLowerCase();
        String tempKey = currentSearchKey.toLowerCase();

        // Example: name 13813800 and key 138 match at 0 and 3, giving spans 0 to 3 and 3 to 6; the
        // search from 6 returns -1, i jumps to 8 and the loop ends.
        for (int i = 0, nameLength = name.length(), searchLength = currentSearchKey.length(); i < nameLength; ) {
            int index = tempName.indexOf(tempKey, i);
            if (index == -1) {
                i = nameLength;
                continue;
            }
            i = index + searchLength;
            spanText.setSpan(new ForegroundColorSpan(searchColor), index, i, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spanText;
    }

    /**
     * Reads every phone row of the contacts provider on a new thread, keeping the query off the UI
     * thread.
     */
    private void getPhoneNumberFromMobile() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> contactMap = new HashMap<>();
                final List<PhoneAddressListBean> curPhoneAddressListBeen = new ArrayList<>();

                Cursor cursor = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        null,
                        null,
                        null);

                // A null cursor leaves the contact list as it was.
                if (cursor != null) {

                    while (cursor.moveToNext()) {

                        String name = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        String number = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // Name and number joined form the key, so one number under two names stays
                        // twice while an exact repeat is dropped, e.g. Ann with 555 seen twice
                        // keeps one row.
                        if (!contactMap.containsKey(name + number)) {
                            PhoneAddressListBean phoneAddressListBean = new PhoneAddressListBean();
                            contactMap.put(name + number, number);
                            phoneAddressListBean.setName(name);
                            phoneAddressListBean.setNumber(number);
                            curPhoneAddressListBeen.add(phoneAddressListBean);
                        }
                    }

                    cursor.close();

                    // Posting through the ListView moves the append onto the UI thread, where
                    // filterData reads the same list, so the two never touch it at once.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            phoneAddressListBeen.addAll(curPhoneAddressListBeen);
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // A new list per call means the adapter never holds phoneAddressListBeen itself.
        List<PhoneAddressListBean> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = searchPhoneAddressListBeen;
        } else {
            filterDateList.clear();
            for (PhoneAddressListBean phoneAddressListBean : phoneAddressListBeen) {
                // Despite its name this holds the number, so matching looks at numbers only, and
                // case-sensitively, unlike the highlight.
                String name = phoneAddressListBean.getNumber();
                // A contact matches when its number contains the key or when getPinYinHeadChar of
                // the number starts with the key.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser
                        .getPinYinHeadChar(name).startsWith(filterStr.toString())) {
                    filterDateList.add(phoneAddressListBean);
                }
            }
        }
        myAdapter.updateListView(filterDateList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_phoneNumber:
                // An empty key sends no lookup.
                if (!TextUtils.isEmpty(currentSearchKey)){

                    // The server result, not the local contacts, supplies the user id for the
                    // details screen; onError shows the server's message, onException a fixed
                    // network toast.
                    DBClient.getInstance().searchContactsByMobile(currentSearchKey, new SingleContactsListener() {
                        @Override
                        public void onError(int i, String s) {
                            showToast(s);
                        }

                        @Override
                        public void onCompleted(DBContacts dbContacts) {
                            startActivity(new Intent(SearchPhoneFriendsActivity.this, PersonalDetailsActivity.class)
                                    .putExtra("id", dbContacts.getUserid()));
                        }

                        @Override
                        public void onException(String s) {
                            showToast("网络异常,请重试");
                        }
                    });
                }
                break;
        }
    }


    /**
     * Shows whichever list it was last given; updateListView swaps the reference rather than
     * copying, so later changes to a handed-over list reach the rows.
     */
    class MyAdapter extends BaseAdapter {

        private List<PhoneAddressListBean> phoneAddressListBeen;

        public MyAdapter(List<PhoneAddressListBean> phoneAddressListBeen) {
            this.phoneAddressListBeen = phoneAddressListBeen;
        }

        @Override
        public int getCount() {
            return phoneAddressListBeen.size();
        }

        @Override
        public Object getItem(int position) {
            return phoneAddressListBeen.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever the filter changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are looked up once per inflated row and kept in the tag for reuse.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_search_phone_friends_listview, null);
                holder = new ViewHolder();
                holder.tv_nickName = (TextView) convertView.findViewById(R.id.tv_nickName);
                holder.tv_phoneNumber = (TextView) convertView.findViewById(R.id.tv_phoneNumber);
                holder.headImg = (HeadImgView) convertView.findViewById(R.id.headImg);
                holder.view_line = convertView.findViewById(R.id.view_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PhoneAddressListBean bean = phoneAddressListBeen.get(position);

            ViewGroup.LayoutParams lp = holder.headImg.getLayoutParams();
            // The avatar copies iv_search's current size, which is 0 by 0 before iv_search has
            // been laid out.
            lp.height = iv_search.getHeight();
            lp.width = iv_search.getWidth();
            holder.headImg.setLayoutParams(lp);
            holder.headImg.setImageView(R.mipmap.icon_default_avatar);

            holder.tv_nickName.setText(bean.getName());
            String number = bean.getNumber();
            // Highlighting runs only for a non-empty key, which createColorfulText requires.
            holder.tv_phoneNumber.setText(!TextUtils.isEmpty(currentSearchKey) ? createColorfulText(number) : number);

            // Only the last row hides its divider.
            holder.view_line.setVisibility(position == phoneAddressListBeen.size() - 1 ? View.GONE : View.VISIBLE);

            return convertView;
        }

        public void updateListView(List<PhoneAddressListBean> phoneAddressListBeen) {
            // Takes the list by reference, then redraws.
            this.phoneAddressListBeen = phoneAddressListBeen;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        HeadImgView headImg;
        TextView tv_nickName;
        TextView tv_phoneNumber;
        View view_line;
    }

}
