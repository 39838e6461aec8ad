/*
 * Feeds a ListView with group chats, one row per group showing its name, a member count and a head
 * image built from its avatar and name. getCount, getItem and getView all read the list passed in
 * at construction or later through updateListView. The view refreshes only when the list is
 * replaced through updateListView. Rows are recycled by keeping a ViewHolder in each row view's
 * tag.
 */
package com.norlario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.customViews.HeadImgView;
import com.db.bean.DBChatRoom;

import java.util.List;

/**
 * 我的群聊列表：群头像、群名称和群人数
 */
public class MyGroupAdapter extends BaseAdapter {
    private Context mContext;
    private List<DBChatRoom> list;

    public MyGroupAdapter(Context mContext, List<DBChatRoom> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 搜索过滤后替换数据并刷新
     */
    public void updateListView(List<DBChatRoom> list) {
        // The list is held by reference, not copied, and must not be null, since getCount calls
        // size on it.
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
        // The position doubles as the id, so an id points at a different group after
        // updateListView changes the order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_search_listview, null);
            viewHolder.head_img = (HeadImgView) view.findViewById(R.id.head_img);
            viewHolder.tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);
            viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            // Storing the holder in the tag lets a recycled row, passed in as a non-null view,
            // skip both inflation and the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        DBChatRoom dbChatRoom = list.get(position);
        viewHolder.tv_nickName.setText(dbChatRoom.getName());
        // 群人数为群成员id的个数
        String[] userids = dbChatRoom.getUserids();
        // A null id array counts as 0 members; for example, three ids show "3人".
        viewHolder.tv_content.setText((userids == null ? 0 : userids.length) + "人");
        viewHolder.head_img.setContent(dbChatRoom.getAvatar(), dbChatRoom.getName());
        return view;
    }

    static final class ViewHolder {
        HeadImgView head_img;
        TextView tv_nickName;
        TextView tv_content;
    }
}
