/*
 * Feeds a ListView with phone contacts grouped by the upper-case first letter of each name's
 * pinyin, with a letter header above the first contact of each group. getView asks
 * getSectionForPosition for a row's letter, and shows the header only when getPositionForSection
 * returns that same row. This works only when contacts that share a letter sit next to each other.
 * Both methods get letters from getSortLetter, which works out each name's letter once and caches
 * it in sortLetterMap. The type passed in decides whether the phone number is shown after the
 * name.
 */
package com.norlario.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.activity.PhoneAddressListActivity;
import com.norlario.bean.PhoneAddressListBean;
import com.norlario.customViews.HeadImgView;
import com.norlario.utils.CharacterParserUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通讯录列表，按姓名拼音首字母分组，每组第一行显示字母标题。
 * 列表须已按拼音排序(PinyinComparatorPhoneUtil)，同一字母的联系人相邻。
 */
public class PhoneAddressListAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<PhoneAddressListBean> list;
    // PhoneAddressListActivity.TYPE_PHONEADDRESS / TYPE_ADD_PHONEADDRESS
    private int type;
    private CharacterParserUtils characterParser;
    // 姓名 -> 首字母，避免每次绘制都转换拼音
    private Map<String, Character> sortLetterMap = new HashMap<>();

    public PhoneAddressListAdapter(Context mContext, List<PhoneAddressListBean> list, int type) {
        this.mContext = mContext;
        this.list = list;
        this.type = type;
        this.characterParser = CharacterParserUtils.getInstance();
    }

    /**
     * 搜索过滤后替换数据并刷新
     */
    public void updateListView(List<PhoneAddressListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_friends_listview, null);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.headImg = (HeadImgView) view.findViewById(R.id.headImg);
            viewHolder.tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);
            // The control in the shared row layout is hidden once, at inflation, so recycled rows
            // keep it hidden.
            view.findViewById(R.id.iv_add_chat_group_friends).setVisibility(View.GONE);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        PhoneAddressListBean bean = list.get(position);

        // 每组第一行显示字母标题
        int section = getSectionForPosition(position);
        // Example: with the sorted names Anna, Ben and Bob, row 2 (Bob) has section 'B', whose
        // first position is 1, so its header stays hidden.
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            // The section int is the letter's char code cast back for display; for example, 66
            // shows "B".
            viewHolder.tvLetter.setText(String.valueOf((char) section));
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        // Every row shows the same default avatar; no image is loaded per contact.
        viewHolder.headImg.setImageView(R.mipmap.icon_default_avatar);
        // 添加手机联系人时名字后带上号码，便于确认要添加的人
        if (type == PhoneAddressListActivity.TYPE_ADD_PHONEADDRESS) {
            viewHolder.tv_nickName.setText(bean.getName() + "  " + bean.getNumber());
        } else {
            viewHolder.tv_nickName.setText(bean.getName());
        }
        return view;
    }

    static final class ViewHolder {
        TextView tvLetter;
        HeadImgView headImg;
        TextView tv_nickName;
    }

    /**
     * 姓名拼音的首字母(大写)，不是A-Z的归到"#"
     */
    private char getSortLetter(String name) {
        // Null or empty names go straight to '#' without using the cache.
        if (TextUtils.isEmpty(name)) return '#';
        Character letter = sortLetterMap.get(name);
        if (letter == null) {
            String pinyin = characterParser.getPinYin(name);
            char c = TextUtils.isEmpty(pinyin) ? '#' : Character.toUpperCase(pinyin.charAt(0));
            // A pinyin that begins with a digit, a symbol or a non-Latin character falls outside
            // A-Z and becomes '#'; one that begins with 'z' becomes 'Z'.
            letter = c >= 'A' && c <= 'Z' ? c : '#';
            sortLetterMap.put(name, letter);
        }
        return letter;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the letter widened to its int char code, so the '#' group has section 35.
        return getSortLetter(list.get(position).getName());
    }

    /**
     * 该字母第一次出现的位置，没有则返回-1
     */
    @Override
    public int getPositionForSection(int section) {
        // Scans from the top and returns the first row whose letter matches. A letter absent from
        // the list gives -1, which no position equals, so no header is shown for it.
        for (int i = 0; i < getCount(); i++) {
            if (getSortLetter(list.get(i).getName()) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
