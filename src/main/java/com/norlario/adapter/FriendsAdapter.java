/*
 * Adapter for an alphabetical contact list that shows a letter header above the first contact of
 * each sort-letter group, using its own SectionIndexer methods to find that first row. In
 * selection mode, enabled at construction, the context must be CreateGroupContactsActivity. Each
 * row's check icon then reflects that activity's list of picked contacts, and contacts already in
 * its chosen map are shown checked and cannot be tapped. A tap toggles the contact in the picked
 * list, reports the earlier state to the ItemClickListener and asks the activity to refresh its
 * view.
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
import com.norlario.activity.CreateGroupContactsActivity;
import com.norlario.customViews.HeadImgView;
import com.norlario.customViews.PhoneAddressListView;
import com.db.DBClient;
import com.db.bean.DBContacts;

import java.util.List;
import java.util.Map;

public class FriendsAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    /**
     * Expected to be sorted by getSortLetters so each letter's contacts are contiguous; only the
     * first index per letter gets a header.
     */
    private List<DBContacts> list = null;

    private PhoneAddressListView.ItemClickListener itemClickListener;
    /**
     * Enables the selection icon and row click handling in getView; when false the icon is hidden
     * and no listener is set.
     */
    private boolean isAddFriendsBtn;


    public FriendsAdapter(Context mContext, List<DBContacts> list, boolean isAddFriendsBtn) {
        this.mContext = mContext;
        this.list = list;
        this.isAddFriendsBtn = isAddFriendsBtn;
    }

    /**
     * Swaps in a new list reference and redraws; the old list is no longer read.
     */
    public void updateListView(List<DBContacts> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setItemClickListener(PhoneAddressListView.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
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

    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        final DBContacts dbContacts = list.get(position);

        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_friends_listview, null);
            viewHolder.tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.headImg = (HeadImgView) view.findViewById(R.id.headImg);
            viewHolder.catalog_divider_1 = view.findViewById(R.id.catalog_divider_1);
            viewHolder.catalog_divider_2 = view.findViewById(R.id.catalog_divider_2);
            viewHolder.iv_add_chat_group_friends = (ImageView) view.findViewById(R.id.iv_add_chat_group_friends);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The row shows the letter only if it is the first row with that section code, e.g. sort
        // letters A, A, B give headers at rows 0 and 2 and none at row 1.
        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.catalog_divider_2.setVisibility(View.GONE);
            viewHolder.tvLetter.setText(dbContacts.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.catalog_divider_2.setVisibility(View.GONE);
        }
        // Both divider views end up hidden in every case, including on recycled rows.
        viewHolder.catalog_divider_1.setVisibility(View.GONE);
        viewHolder.tv_nickName.setText(this.list.get(position).getNickname());
        // The contact whose id equals the current user's secretary id gets a fixed icon instead of
        // an avatar; getUserid must be non-null because equals is called on it.
        if (dbContacts.getUserid().equals(DBClient.getInstance().getCurrentUser().getSecretaryUserId())) {
            viewHolder.headImg.setImageView(R.mipmap.icon_secretary);
        } else {
            viewHolder.headImg.setContent(this.list.get(position).getAvatar(), this.list.get(position).getNickname());
        }

        if (isAddFriendsBtn) {
            viewHolder.iv_add_chat_group_friends.setVisibility(View.VISIBLE);
            List<DBContacts> AddGroupFriendsList = ((CreateGroupContactsActivity) mContext).getAddGroupFriendsList();
            Map<String, String> alreadyChooseGroupFriends = ((CreateGroupContactsActivity) mContext).getAlreadyChooseGroupFriends();
            // The check state comes from List.contains, so it depends on DBContacts equality, not
            // only on the same object.
            if (AddGroupFriendsList != null) {
                viewHolder.iv_add_chat_group_friends.setImageResource(AddGroupFriendsList.contains(dbContacts) ? R.mipmap.add_chat_group_friends_true : R.mipmap.add_chat_group_friends_false);
            }

            // Contacts already in the chosen map, keyed by user id, are forced to checked. Their
            // click listener is cleared so a recycled row does not keep one bound to another
            // contact.
            if (alreadyChooseGroupFriends != null && alreadyChooseGroupFriends.get(dbContacts.getUserid()) != null) {
                viewHolder.iv_add_chat_group_friends.setImageResource(R.mipmap.add_chat_group_friends_true);
                view.setOnClickListener(null);
            } else {
                final ViewHolder holder = viewHolder;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picked list is fetched again at click time, so the toggle acts on
                        // the activity's current list, not the one seen when the row was bound.
                        List<DBContacts> AddGroupFriendsList = ((CreateGroupContactsActivity) mContext).getAddGroupFriendsList();
                        if (AddGroupFriendsList != null) {
                            // isChoice is the state before the click, so the listener gets true
                            // when the contact was just removed and false when it was just added.
                            boolean isChoice = AddGroupFriendsList.contains(dbContacts);
                            if (isChoice) {
                                holder.iv_add_chat_group_friends.setImageResource(R.mipmap.add_chat_group_friends_false);
                                ((CreateGroupContactsActivity) mContext).getAddGroupFriendsList().remove(dbContacts);
                            } else {
                                holder.iv_add_chat_group_friends.setImageResource(R.mipmap.add_chat_group_friends_true);
                                ((CreateGroupContactsActivity) mContext).getAddGroupFriendsList().add(dbContacts);
                            }
                            if (itemClickListener != null) {
                                itemClickListener.onItem(isChoice);
                            }
                        }
                        ((CreateGroupContactsActivity) mContext).setaddGroupFriendsView();
                    }
                });
            }
        } else {
            viewHolder.iv_add_chat_group_friends.setVisibility(View.GONE);
        }


        return view;
    }


    static final class ViewHolder {
        HeadImgView headImg;
        TextView tv_nickName;
        TextView tvLetter;
        View catalog_divider_1;
        View catalog_divider_2;
        ImageView iv_add_chat_group_friends;
    }


    /**
     * The section code is the raw char value of the first sort letter, e.g. 'B' gives 66; sort
     * letters must be non-empty.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * A linear scan returns the first index whose upper-cased first letter equals section, or -1
     * when none does. A lowercase sort letter gives a code that no upper-cased letter equals, so
     * that row shows no header.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }


    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
