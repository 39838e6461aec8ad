/*
 * Shows one contact's profile screen and sets which actions the viewer may take. onCreate reads
 * the contact's id and mobile from the launching intent, and initView starts a details lookup
 * through DBClient behind a loading dialog. When the lookup returns, setViewContent fills the text
 * fields, loads the avatar and a blurred copy as the header background, and also requests the
 * shared-or-sharing label. It then wires the click listeners for one of four cases: the viewer's
 * own profile, the secretary account, a friend, or a stranger. onClick sends messages, cards and
 * video calls to friends; unfriending and adding a friend go through confirm dialogs and reuse the
 * same loading dialog.
 */
package com.norlario.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norlario.R;
import com.norlario.customViews.HeadImgView;
import com.norlario.customViews.ObservableScrollView;
import com.norlario.dialog.ListViewBottomDialog;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.db.DBClient;
import com.db.bean.DBContacts;
import com.db.bean.DBConversation;
import com.db.bean.DBUserBean;
import com.db.listener.AddFriendAreaCodeListener;
import com.db.listener.DeleteFriendListener;
import com.db.listener.GetContactsDetalisListener;
import com.db.utils.DBChatType;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Acts as its own click listener for every wired view, so onClick dispatches on the view id and
 * setViewContent turns actions on or off by attaching or clearing this listener.
 */
public class PersonalDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_message, tv_card, tv_video, tv_isCar;
    private ImageView iv_message, iv_card, iv_video;
    private HeadImgView head_img;
    private ImageView iv_bg_head;//头部的背景图
    private RelativeLayout rl_title_right;
    private LinearLayout ll_title, ll_send_message, ll_add_friend, ll_send_card, ll_video;
    private TextView tv_address, tv_nickName, tv_email, tv_title, tv_gender, tv_head_nickName;

    /**
     * Colors resolved once in initView; setViewContent uses black for enabled action labels and
     * gray for disabled ones.
     */
    private int mainColor, black_333333, gray_999999;
    /**
     * Extras from the launching intent; id and mobile together drive the details lookup and the
     * add-by-mobile path.
     */
    private String id, mobile, nickName;
    /**
     * The logged-in user, compared against the contact's id to spot the viewer's own profile and
     * the secretary account, and supplying the token for avatar URLs.
     */
    private DBUserBean dbUserBean;
    /**
     * Set only from the details callback, before setViewContent attaches any listener that reads
     * it, so onClick handlers that use it run only after it is non-null.
     */
    private DBContacts dbContacts;
    /**
     * One loading dialog shared by the initial lookup, unfriending and adding a friend; each of
     * those paths dismisses it in every callback it handles.
     */
    private LodingDialog dialog;

    /**
     * Entries for the bottom sheet opened from the title's right button.
     */
    private List<String> dialogData;

    private ObservableScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏，必须写在setContentView前面
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏手机顶部的电池等图标的显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_personal_details);
        // Any of these extras may be absent, in which case the field stays null and is passed on
        // as is.
        id = getIntent().getStringExtra("id");
        mobile = getIntent().getStringExtra("mobile");
        nickName = getIntent().getStringExtra("nickName");
        initView();
    }

    private void initView() {

        // Filled before any view is wired, so the right-button sheet always has its single entry.
        setDialogData();


        // Cached here because setViewContent runs later from the lookup callback and applies these
        // colors to the labels.
        mainColor = getResources().getColor(R.color.app_main_color);
        black_333333 = getResources().getColor(R.color.black_333333);
        gray_999999 = getResources().getColor(R.color.gray_999999);


        // Read once; setViewContent needs the user id, the secretary id and the token from it.
        dbUserBean = DBClient.getInstance().getCurrentUser();
        dialog = DialogUtils.createLodingDialog(context);
        // Shown before the lookup starts and dismissed by whichever lookup callback fires.
        dialog.show();


        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        head_img = (HeadImgView) findViewById(R.id.head_img);//获取头像
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        iv_bg_head = (ImageView) findViewById(R.id.iv_bg_head);//获取头像背景
        tv_gender = (TextView) findViewById(R.id.tv_gender);//获取性别
        tv_isCar = (TextView) findViewById(R.id.tv_isCar);//获取共享者或分享者
        tv_head_nickName = (TextView) findViewById(R.id.tv_head_nickName);//获取显示在头部的昵称
        tv_message = (TextView) findViewById(R.id.tv_message);//获取发消息
        tv_card = (TextView) findViewById(R.id.tv_card);// 获取发名片
        tv_video = (TextView) findViewById(R.id.tv_video);//获取发视频
        iv_message = (ImageView) findViewById(R.id.iv_message);//获取发消息图标
        iv_card = (ImageView) findViewById(R.id.iv_card);//获取发名片图标
        iv_video = (ImageView) findViewById(R.id.iv_video);//获取发视频图标
        ll_send_message = (LinearLayout) findViewById(R.id.ll_send_message);//发消息布局
        ll_add_friend = (LinearLayout) findViewById(R.id.ll_add_friend);//添加好友布局
        ll_send_card = (LinearLayout) findViewById(R.id.ll_send_card);//发名片布局
        ll_video = (LinearLayout) findViewById(R.id.ll_video);//发视频布局

        tv_address = (TextView) findViewById(R.id.tv_address);//地址
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);//昵称
        tv_email = (TextView) findViewById(R.id.tv_email);//邮箱
        tv_title = (TextView) findViewById(R.id.title);//标题
        // The back button is the only view wired here, since its handler just finishes and needs
        // no contact data; every other listener waits for setViewContent.
        findViewById(R.id.rl_title_left).setOnClickListener(this);//返回
        rl_title_right = (RelativeLayout) findViewById(R.id.rl_title_right);//更多按钮

        // Everything else on screen is filled in asynchronously from this lookup's result.
        getContactsDetalis(id);
    }

    /**
     * Posts the contact's id as dnId to the fixed endpoint and sets the role label from the reply;
     * errors and exceptions are ignored, so the label keeps its layout text.
     */
    public void findCarOwnerRequest(String dnId) {
        Map<String, String> maps = new HashMap<>();
        maps.put("dnId", dnId);
        String url = "http://api.example/api/v1";
        NetWorkConvenientUtils.sentPostRequestConvenient(context, url, maps, "/findCarOwnerByDn", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {
            }

            @Override
            public void onCompleted(String result) {
                // A result of exactly "1" picks the sharer label; any other string, including
                // null, picks the other label.
                tv_isCar.setText("1".equals(result) ? "分享者" : "共享者");
            }

            @Override
            public void onException(String e) {
            }
        });
    }

    /**
     * Called only from the lookup callback with a loaded contact. Fills the profile fields first
     * and then picks one of four permission cases for the action buttons.
     */
    private void setViewContent(final DBContacts dbContacts) {
        findCarOwnerRequest(dbContacts.getUserid());
        // Only the three listed gender values set text; any other value leaves the label as laid
        // out.
        switch (dbContacts.getDbGenderType()) {
            case DBGenderTypeFemale:
                tv_gender.setText("性别 女");
                break;
            case DBGenderTypeMale:
                tv_gender.setText("性别 男");
                break;
            case DBGenderTypeUnkown:
                tv_gender.setText("性别 未知");
                break;
        }
        String nickname = dbContacts.getNickname();
        // Empty or null nickname shows a placeholder, and the same text goes to both the body
        // field and the header.
        tv_nickName.setText(TextUtils.isEmpty(nickname) ? "无" : nickname);
        tv_head_nickName.setText(TextUtils.isEmpty(nickname) ? "无" : nickname);
        String location = dbContacts.getLocation();
        tv_address.setText(TextUtils.isEmpty(location) ? "--" : location);
        String email = dbContacts.getEmail();
        tv_email.setText(TextUtils.isEmpty(email) ? "--" : email);

        // The secretary account with no avatar of its own gets the bundled icon, both as the
        // avatar and blurred as the header background.
        if (dbContacts.getUserid().equals(dbUserBean.getSecretaryUserId())
            && TextUtils.isEmpty(dbContacts.getAvatar())) {
            head_img.setImageView(R.mipmap.icon_secretary);
            Glide.with(context).load(R.mipmap.icon_secretary).dontAnimate().bitmapTransform(new BlurTransformation(this, 14, 3)).into(iv_bg_head);
        } else {
            // Any other contact, including the secretary once it has an avatar, uses its avatar
            // path; the header loads the same image blurred from a URL built from the host, the
            // path and the user's token.
            head_img.setContent(dbContacts.getAvatar(), dbContacts.getNickname());
            Glide.with(context).load("http://203.0.113.10" + dbContacts.getAvatar() + "&token=" + dbUserBean.getToken()).bitmapTransform(new BlurTransformation(this, 14, 3)).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                    // Draws into the header only when Glide hands back a drawable, so a null
                    // resource leaves the previous background.
                    if (resource != null) {
                        iv_bg_head.setImageDrawable(resource);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // On a failed load the header falls back to the blurred default avatar instead
                    // of staying blank.
                    Glide.with(context).load(R.mipmap.icon_default_avatar).dontAnimate().bitmapTransform(new BlurTransformation(PersonalDetailsActivity.this, 14, 3)).into(iv_bg_head);
                }

            });
        }
        // The checks run in this order, so viewing oneself disables every action even when the
        // contact is also a friend or the secretary; the secretary case is checked before
        // friendship for the same reason.
        if (dbContacts.getUserid().equals(dbUserBean.getUserId())) {
            iv_message.setImageResource(R.mipmap.icon_zone_chat_gray);
            iv_card.setImageResource(R.mipmap.icon_zone_card_gray);
            iv_video.setImageResource(R.mipmap.icon_zone_video_gray);
            // Own profile: the more button is hidden and unclickable, and add-friend is removed
            // from layout entirely with GONE rather than left as space.
            rl_title_right.setOnClickListener(null);
            rl_title_right.setVisibility(View.INVISIBLE);
            ll_send_message.setOnClickListener(null);
            ll_send_card.setOnClickListener(null);
            ll_video.setOnClickListener(null);
            ll_add_friend.setOnClickListener(null);
            ll_add_friend.setVisibility(View.GONE);

            tv_message.setTextColor(gray_999999);
            tv_card.setTextColor(gray_999999);
            tv_video.setTextColor(gray_999999);

        } else if (dbContacts.getUserid().equals(dbUserBean.getSecretaryUserId())) {// 小秘书
            // Secretary: only sending a message stays enabled. The card icon is the colored one,
            // but its label is gray and it has no listener, so it does not respond.
            iv_message.setImageResource(R.mipmap.icon_zone_chat);
            iv_card.setImageResource(R.mipmap.icon_zone_card);
            iv_video.setImageResource(R.mipmap.icon_zone_video_gray);
            rl_title_right.setOnClickListener(null);
            rl_title_right.setVisibility(View.INVISIBLE);
            ll_add_friend.setOnClickListener(null);
            ll_add_friend.setVisibility(View.GONE);
            ll_send_card.setOnClickListener(null);
            ll_video.setOnClickListener(null);

            tv_message.setTextColor(black_333333);
            tv_card.setTextColor(gray_999999);
            tv_video.setTextColor(gray_999999);

            ll_send_message.setOnClickListener(this);
        } else if (dbContacts.isFriend()) {
            // Friend: message, card and video are all enabled, add-friend is removed, and the more
            // button is shown so the unfriend sheet can open.
            iv_message.setImageResource(R.mipmap.icon_zone_chat);
            iv_card.setImageResource(R.mipmap.icon_zone_card);
            iv_video.setImageResource(R.mipmap.icon_zone_video);

            tv_message.setTextColor(black_333333);
            tv_card.setTextColor(black_333333);
            tv_video.setTextColor(black_333333);

            ll_send_message.setOnClickListener(this);
            ll_add_friend.setOnClickListener(null);
            ll_add_friend.setVisibility(View.GONE);
            ll_send_card.setOnClickListener(this);
            ll_video.setOnClickListener(this);

            rl_title_right.setOnClickListener(this);
            rl_title_right.setVisibility(View.VISIBLE);
        } else {
            // Stranger: only add-friend responds; every other action is grayed out with no
            // listener and the more button is hidden.
            iv_message.setImageResource(R.mipmap.icon_zone_chat_gray);
            iv_card.setImageResource(R.mipmap.icon_zone_card_gray);
            iv_video.setImageResource(R.mipmap.icon_zone_video_gray);

            tv_message.setTextColor(gray_999999);
            tv_card.setTextColor(gray_999999);
            tv_video.setTextColor(gray_999999);

            ll_send_message.setOnClickListener(null);
            ll_add_friend.setOnClickListener(this);
            ll_add_friend.setVisibility(View.VISIBLE);
            ll_send_card.setOnClickListener(null);
            ll_video.setOnClickListener(null);

            rl_title_right.setOnClickListener(null);
            rl_title_right.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Keeps the loaded contact for the click handlers, which read its id and friend flag long
     * after the callback returns.
     */
    private void setDBContacts(DBContacts dbContacts) {
        this.dbContacts = dbContacts;
    }

    /**
     * 获取联系人详情
     */
    private void getContactsDetalis(String id) {
        // Looks up the contact with the given id plus the fixed area code and the intent's mobile.
        // The same method also runs again after a friend is added, with the new id, to reload the
        // screen.
        DBClient.getInstance().getContactsDetalis(id, "86", mobile, new GetContactsDetalisListener() {

            @Override
            public void onError(int errorcode, String errormsg) {
                showToast("网络异常,请重试");
                dialog.dismiss();
            }

            @Override
            public void onCompleted(DBContacts dbContacts) {
                // The contact is stored before the views are wired, so that any listener attached
                // in setViewContent can rely on it being present.
                setDBContacts(dbContacts);
                setViewContent(dbContacts);
                dialog.dismiss();
            }

            @Override
            public void onException(String exception) {
                showToast("网络异常,请重试");
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every case but back is reachable only after setViewContent has attached this listener,
        // which happens after the contact is stored.
        switch (v.getId()) {
            case R.id.rl_title_right:// 解除好友
                // The sheet holds one entry, so tapping any position goes straight to the unfriend
                // confirmation.
                DialogUtils.createListViewBottomDialog(context, dialogData, new ListViewBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClickListener(int position, String str) {
                        DialogUtils.createNormalDialog(context, "", "是否要解除好友", "取消", "确定", new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClickLeft() {

                            }

                            @Override
                            public void onClickRight() {
                                // An empty contact id skips the delete without any message; the
                                // loading dialog is shown only when a request is actually sent.
                                if (!TextUtils.isEmpty(dbContacts.getUserid())) {
                                    dialog.show();
                                    DBClient.getInstance().deleteFriend(dbContacts.getUserid(), new DeleteFriendListener() {

                                        @Override
                                        public void onException(String exception) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    showToast("解除好友失败,请重试");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onCompleted(String result) {
                                            // Returns RESULT_OK to the caller so it can see that
                                            // the friend list changed, then closes this screen.
                                            setResult(RESULT_OK);
                                            showToast("已解除好友");
                                            dialog.dismiss();
                                            finish();
                                        }

                                    });
                                }
                            }
                        });
                    }
                });
                break;
            case R.id.rl_title_left:
                finish();
                break;
            case R.id.ll_send_message:// 发消息
                // The friend check is repeated here, and a non-friend falls through to the
                // add-friend confirmation instead.
                if (!TextUtils.isEmpty(dbContacts.getUserid())) {

                    if (dbContacts.isFriend()) {
                        String to = dbContacts.getUserid();
                        Intent intent = new Intent(PersonalDetailsActivity.this, ChatActivity.class);
                        // Opens or creates the single-chat conversation for this contact and
                        // passes it along with its unread count, so the chat screen starts in the
                        // right state.
                        DBConversation dbConversation = DBClient.getInstance().getConversation(to, DBChatType.SINGLE_CHAT);
                        intent.putExtra("dbConversation", dbConversation);
                        intent.putExtra("to", to);
                        intent.putExtra("unreadNumber", dbConversation.getUnreadNumber());
                        intent.putExtra("chatName", dbContacts.getNickname());
                        startActivity(intent);
                    } else {
                        addFriend();
                    }
                }
                break;
            case R.id.ll_add_friend://添加好友

                // Unlike the message, card and video actions, this path has no id check, because
                // addFriend chooses between adding by id and adding by mobile.
                addFriend();

                break;
            case R.id.ll_send_card:
                if (!TextUtils.isEmpty(dbContacts.getUserid())) {
                    if (dbContacts.isFriend()) {
                        Intent intent = new Intent(context, SendCardToChatActivity.class);
                        intent.putExtra("dbContacts", dbContacts);
                        // The fixed type code tells the card-sending screen which mode to open in.
                        intent.putExtra("type", 1001);
                        startActivity(intent);
                    } else {
                        addFriend();
                    }
                }
                break;
            case R.id.ll_video:

                // Camera permission is asked first and the microphone only after it is granted;
                // the call starts only when both are granted, and a denial at either step does
                // nothing.
                PermissionsUtil.requestPermission(context, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permission) {

                        PermissionsUtil.requestPermission(context, new PermissionListener() {
                            @Override
                            public void permissionGranted(@NonNull String[] permission) {
                                if (!TextUtils.isEmpty(dbContacts.getUserid())) {
                                    if (dbContacts.isFriend()) {
                                        DBClient.getInstance().startCallActivitySingleChat(context, dbContacts.getUserid());
                                    } else {
                                        //添加好友
                                        addFriend();

                                    }
                                }
                            }

                            @Override
                            public void permissionDenied(@NonNull String[] permission) {

                            }
                        }, Manifest.permission.RECORD_AUDIO);


                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permission) {

                    }
                }, Manifest.permission.CAMERA);
                break;
            default:
                break;
        }
    }

    /**
     * 添加好友
     */
    private void addFriend() {
        // Asks for confirmation, then sends a friend request; the loading dialog stays up until
        // the request's callback dismisses it.
        DialogUtils.createNormalDialog(context, "", "是否添加好友", "取消", "确定", new DialogUtils.DialogClickListener() {
            @Override
            public void onClickLeft() {

            }

            @Override
            public void onClickRight() {
                dialog.show();
                // A contact loaded without a user id can only be added by mobile number with the
                // fixed area code; one with an id is added directly by that id.
                if (TextUtils.isEmpty(dbContacts.getUserid())) {
                    DBClient.getInstance().addFriendAreacode("86", mobile, new AddFriendAreaCodeListener() {
                        @Override
                        public void onError(int errorcode, String errormsg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    showToast("添加好友失败,请重试");
                                }
                            });
                        }

                        @Override
                        public void onCompleted(String friendId) {
                            // The returned friend id is used to reload the details, so the screen
                            // switches to the friend layout with the new id.
                            if (dbContacts != null
                                    && !TextUtils.isEmpty(friendId)) {
                                getContactsDetalis(friendId);
                            }
                            context.setResult(RESULT_OK);
                            dialog.dismiss();
                        }

                        @Override
                        public void onException(String exception) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    showToast("添加好友失败,请重试");
                                }
                            });
                        }
                    });
                } else {
                    DBClient.getInstance().addFriendWithUserId(dbContacts.getUserid(), new AddFriendAreaCodeListener() {
                        @Override
                        public void onError(int errorcode, String errormsg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    showToast("添加好友失败,请重试");
                                }
                            });
                        }

                        @Override
                        public void onCompleted(String userid) {
                            // Reloads only when the server echoes the same id that was sent, which
                            // guards against refreshing the screen with some other contact.
                            if (dbContacts != null
                                    && !TextUtils.isEmpty(dbContacts.getUserid())
                                    && !TextUtils.isEmpty(userid)
                                    && dbContacts.getUserid().equals(userid)) {
                                getContactsDetalis(userid);
                            }
                            // RESULT_OK is set whether or not a reload happened, so the caller
                            // sees a change after any completed add.
                            context.setResult(RESULT_OK);
                            dialog.dismiss();
                        }

                        @Override
                        public void onException(String exception) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    showToast("添加好友失败,请重试");
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the single-entry list shown in the unfriend bottom sheet.
     */
    private void setDialogData() {
        dialogData = new ArrayList<>();
        dialogData.add("解除好友");
    }
}
