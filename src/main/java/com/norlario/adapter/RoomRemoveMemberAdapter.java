/*
 * Lists contacts with letter headers and a selection tick, for choosing members in
 * RemoveRoomMemberActivity. The adapter keeps no selection of its own: every bind and every tap
 * reads the activity's remove list, so the context passed in must be that activity. A tap adds the
 * contact to that list or removes it, with a five-member cap when the activity's type is 2, and
 * then asks the activity to refresh its view. The section methods key sections on the first
 * character of each contact's sort letters.
 */
package com.norlario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.activity.BaseActivity;
import com.norlario.activity.RemoveRoomMemberActivity;
import com.norlario.customViews.HeadImgView;
import com.db.bean.DBContacts;

import java.util.List;

public class RoomRemoveMemberAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<DBContacts> list = null;

    public RoomRemoveMemberAdapter(Context mContext, List<DBContacts> list) {
        this.mContext = mContext;
        this.list = list ;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     * @param list
     */
    public void updateListView(List<DBContacts> list){
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder viewHolder;
        final DBContacts dbContacts = list.get(position) ;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_friends_listview, null);
            viewHolder.tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.headImg = (HeadImgView)view.findViewById(R.id.headImg);
            viewHolder.iv_add_chat_group_friends = (ImageView)view.findViewById(R.id.iv_add_chat_group_friends);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The letter header shows only on the first row of its section. Example: sort letters A,
        // A, B give section codes 65, 65, 66, so rows 0 and 2 show headers and row 1 hides its
        // header.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(dbContacts.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tv_nickName.setText(this.list.get(position).getNickname());
        viewHolder.headImg.setContent(this.list.get(position).getAvatar(),this.list.get(position).getNickname());
        viewHolder.iv_add_chat_group_friends.setVisibility(View.VISIBLE);
        // Selection is checked with List.contains, so matching follows DBContacts equality; if the
        // activity returns null, the tick keeps whatever image the recycled view last had.
        List<DBContacts> AddGroupFriendsList = ((RemoveRoomMemberActivity)mContext).getRemoveGroupFriendsList() ;
        if(AddGroupFriendsList != null){
            viewHolder.iv_add_chat_group_friends.setImageResource(AddGroupFriendsList.contains(dbContacts) ? R.mipmap.add_chat_group_friends_true : R.mipmap.add_chat_group_friends_false);
        }

        // The listener is replaced on each bind so that it captures this row's contact and holder.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read again on each tap rather than captured at bind time, so it
                // reflects changes the activity made since then.
                List<DBContacts> AddGroupFriendsList = ((RemoveRoomMemberActivity)mContext).getRemoveGroupFriendsList() ;
                if(AddGroupFriendsList != null){
                    boolean isChoice = AddGroupFriendsList.contains(dbContacts) ;
                    // A chosen contact is removed; otherwise, with type 2, a size above 4 means
                    // five are already chosen, so the add is refused with a toast and the tick
                    // stays as it was.
                    if(isChoice){
                        viewHolder.iv_add_chat_group_friends.setImageResource(R.mipmap.add_chat_group_friends_false);
                        ((RemoveRoomMemberActivity)mContext).getRemoveGroupFriendsList().remove(dbContacts);
                    }else if(((RemoveRoomMemberActivity)mContext).getType() == 2 && ((RemoveRoomMemberActivity)mContext).getRemoveGroupFriendsList().size() > 4){
                        // type 2 allows at most five selected members
                        ((BaseActivity)mContext).showToast("最多五人");
                    }else {
                        viewHolder.iv_add_chat_group_friends.setImageResource(R.mipmap.add_chat_group_friends_true);
                        ((RemoveRoomMemberActivity)mContext).getRemoveGroupFriendsList().add(dbContacts);
                    }
                }
                ((RemoveRoomMemberActivity)mContext).setremoveGroupFriendsView() ;
            }
        });
        return view;

    }

    final static class ViewHolder {
        TextView tvLetter;
        TextView tv_nickName;
        HeadImgView headImg ;
        ImageView iv_add_chat_group_friends ;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the char code of the first sort letter as it is, e.g. 'B' gives 66.
        return list.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans linearly for the first row whose uppercased first sort character equals the
        // section code; getView calls this for every row, so binding cost grows with list length.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // No row starts with that character.
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section objects are provided.
        return null;
    }
}
