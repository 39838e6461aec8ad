/*
 * Shows the details of a one-to-one chat: the partner's avatar and nickname, a switch that pins
 * the conversation, and entry points to create a group, browse shared files and pictures, open the
 * partner's profile and clear the history. initView(Bundle) reads the DBConversation passed in the
 * intent, takes the partner's userId from it and loads the matching local contact before it builds
 * the views, because the helper initView() and setViewContent() read those fields. Every button
 * tap goes through the single onClick switch, which passes conversation data to other activities
 * as intent extras.
 */
package com.norlario.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.customViews.HeadImgView;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.SerializableMap;
import com.db.DBClient;
import com.db.bean.DBContacts;
import com.db.bean.DBConversation;
import com.db.bean.DBUserBean;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 单对单聊天详情
 */

public class SingleChatDetailsActivity extends ActivityGlobalFrame implements View.OnClickListener{
    private View view;

    private TextView tv_nickName;
    private ImageView iv_create_group;
    private HeadImgView headImg;
    private SwitchButton sb_chat_top;

    /**
     * Signed-in user; its secretary user id decides whether the create-group button and the
     * secretary icon apply.
     */
    private DBUserBean dbUserBean;
    /**
     * Local contact of the chat partner. It may be null; then avatar and nickname stay unset and
     * the profile row does nothing.
     */
    private DBContacts dbContacts;
    private String userId;
    private String to;
    private DBConversation dbConversation;
    private LinearLayout ll_uesr_details;

    @Override
    public View initView(Bundle savedInstanceState) {
        view=View.inflate(context, R.layout.activity_single_chat_details, null);
        getTitleMain().titleSetTitleText("聊天详情");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The conversation extra is required: its user id is read on the next line without a null
        // check.
        dbConversation= (DBConversation) getIntent().getSerializableExtra("dbConversation");
        userId=dbConversation.getUserId();
        dbContacts= DBClient.getInstance().getLocalUserIdDBContacts(userId);
        // Must run after userId and dbContacts are set, because the helper and setViewContent read
        // both.
        initView();
        return view;
    }

    private void initView() {
        dbUserBean = DBClient.getInstance().getCurrentUser();

        headImg = (HeadImgView) view.findViewById(R.id.headImg);
        tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);
        sb_chat_top = (SwitchButton) view.findViewById(R.id.sb_chat_top);
        if (dbConversation != null) {
            sb_chat_top.setChecked(dbConversation.isTop());
            // The listener is attached only after setChecked, so setting the initial state does
            // not flip the stored flag. Each later change flips the conversation's top flag.
            sb_chat_top.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dbConversation.setTop(!dbConversation.isTop());
                }
            });
        }else {
            sb_chat_top.setFocusable(false);
        }

        iv_create_group= (ImageView) view.findViewById(R.id.iv_create_group);
        iv_create_group.setOnClickListener(this);

        // When the partner is the current user's secretary account, the create-group button is
        // hidden.
        if (userId.equals(dbUserBean.getSecretaryUserId())){
            iv_create_group.setVisibility(View.GONE);
        }

        view.findViewById(R.id.tv_chat_file).setOnClickListener(this);
        view.findViewById(R.id.tv_chat_pic).setOnClickListener(this);
        view.findViewById(R.id.tv_clear_message).setOnClickListener(this);

        ll_uesr_details=(LinearLayout)view.findViewById(R.id.ll_uesr_details);
        ll_uesr_details.setOnClickListener(this);
        // The profile row takes the pixel size of the button_im_add image, so it matches that
        // icon. If decoding returns null, it falls back to 45dp on each side.
        ViewGroup.LayoutParams lp=ll_uesr_details.getLayoutParams();
        Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.mipmap.button_im_add);
        if (bitmap!=null){
            lp.height=bitmap.getHeight();
            lp.width=bitmap.getWidth();
        }else{
            lp.height= ConvenientApplication.dpToPx(45);
            lp.width= ConvenientApplication.dpToPx(45);
        }
        ll_uesr_details.setLayoutParams(lp);

        setViewContent();
    }

    private void setViewContent() {
        if (dbContacts!=null){
            String avatar=dbContacts.getAvatar();
            // A secretary contact with no avatar URL gets the bundled secretary icon. Otherwise
            // HeadImgView builds the head from the avatar and the nickname.
            if (dbUserBean.getSecretaryUserId().equals(dbContacts.getUserid())
                    &&TextUtils.isEmpty(avatar)){
                headImg.setImageView(R.mipmap.icon_secretary);
            }else{
                headImg.setContent(avatar, dbContacts.getNickname());
            }
            tv_nickName.setText(dbContacts.getNickname());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_create_group:
                // The partner is pre-selected for the new group. The map holds its userId as both
                // key and value and is wrapped in SerializableMap so it can travel as an extra;
                // createGroup=1 and the contact go along with it.
                Map<String,String> maps=new HashMap<String, String>();
                maps.put(userId,userId);
                SerializableMap map=new SerializableMap();
                map.setMap(maps);
                startActivity(new Intent(context,CreateGroupContactsActivity.class).putExtra("alreadyChoose",map).putExtra("createGroup",1).putExtra("dbContacts",dbContacts));
                break;
            case R.id.ll_uesr_details:
                if (dbContacts!=null){
                    startActivity(new Intent(context, PersonalDetailsActivity.class)
                            .putExtra("id", dbContacts.getUserid()));
                }
                break;
            case R.id.tv_chat_file:
                // The chat name falls back to an empty string when no local contact was found.
                startActivity(new Intent(context,ChatFileListViewActivity.class).putExtra("userId",dbConversation.getUserId()).putExtra("chatType",dbConversation.getChatType()).putExtra("chatName",dbContacts!=null?dbContacts.getNickname():""));
                break;
            case R.id.tv_chat_pic:
                startActivity(new Intent(context,PictureListViewActivity.class).putExtra("chatType",dbConversation.getChatType()).putExtra("userId",dbConversation.getUserId()));
                break;
            case R.id.tv_clear_message:
                DialogUtils.createNormalDialog(context, "", "清空聊天记录", "取消", "确定", new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClickLeft() {

                    }

                    @Override
                    public void onClickRight() {
                        // Deletes the whole conversation for this user and chat type and reports
                        // RESULT_OK to the caller; the screen stays open.
                        DBClient.getInstance().deleteConversation(dbConversation.getUserId(),dbConversation.getChatType());
                        setResult(RESULT_OK);
                    }
                });
                break;
        }
    }
}
