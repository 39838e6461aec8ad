/*
 * Drives the picture panel of the chat input menu: a horizontal strip with a camera tile followed
 * by thumbnails of up to 20 of the newest images in MediaStore. Tapping a thumbnail's badge
 * toggles it into an ordered selection of at most five. Each toggle renumbers the badges and
 * updates the send label and a running size total shown in megabytes; tapping the thumbnail itself
 * opens a full preview. Send passes each selected path, in order, to ChatActivity.sendImage and
 * resets the panel. The album button and camera tile hand off to a gallery picker and the system
 * camera, and every action casts the context to ChatActivity and checks it for a friend or room
 * first.
 */
package com.norlario.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlario.R;
import com.norlario.activity.ChatActivity;
import com.norlario.activity.ShowImageActivity;
import com.norlario.utils.PLog;
import com.norlario.utils.StringUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.db.bean.im.ChatInputMenuPictureBean;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.tangxiaolv.telegramgallery.GalleryConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatInputMenuPictureFragment extends BaseFragment implements View.OnClickListener{

    public static final int REQUEST_CODE_PHOTOGRAPH = 0x02;
    public static final int REQUEST_CODE_ALBUM = 0x01;

    /**
     * Toggled by the size row; true while the original-size option is highlighted.
     */
    private boolean sendOriginal;//原图
    private int colorBlue;
    private int gray_999999;
    /**
     * list holds every loaded thumbnail bean, each carrying its own inflated item view. sendlist
     * holds only the selected beans in the order they were picked, which is also their badge
     * numbering.
     */
    private List<ChatInputMenuPictureBean> list;
    private List<ChatInputMenuPictureBean> sendlist;
    /**
     * Sum in bytes of the selected images' sizes; the badge toggle raises and lowers it, and a
     * send sets it back to zero.
     */
    private double picSize;
    private DBUserBean dbUserBean;

    public static ChatInputMenuPictureFragment newInstance() {
        ChatInputMenuPictureFragment fragment = new ChatInputMenuPictureFragment();
        return fragment;
    }

    private View view;
    private TextView tv_send, tv_album, tv_size;
    private HorizontalScrollView horizontalScrollView;
    private LinearLayout ll_container, ll_pic_size;
    private View rounded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat_input_menu_picture, null);
        initView();

        return view;
    }


    private void initView() {
        colorBlue = getResources().getColor(R.color.app_main_color);
        gray_999999 = getResources().getColor(R.color.gray_999999);

        // Both lists must exist before getRecentlyPhotoId runs, since it appends to list and
        // builds item views whose listeners use sendlist.
        list = new ArrayList<>();
        sendlist = new ArrayList<>();
        dbUserBean = DBClient.getInstance().getCurrentUser();


        getRecentlyPhotoId(context);
        tv_send = (TextView) view.findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        tv_album = (TextView) view.findViewById(R.id.tv_album);
        tv_album.setOnClickListener(this);
        tv_size = (TextView) view.findViewById(R.id.tv_size);
        rounded = view.findViewById(R.id.rounded);
        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
        view.findViewById(R.id.ll_pic_size).setOnClickListener(this);


        // The camera tile is added before the thumbnails, so it is always the leftmost cell.
        ll_container.addView(getCameraView());

        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ChatInputMenuPictureBean chatInputMenuPictureBean = list.get(i);
                ll_container.addView(chatInputMenuPictureBean.getView());
            }
        }
    }


    /**
     * 读取最近的图片（最多20张）并加入列表
     */
    public List<ChatInputMenuPictureBean> getRecentlyPhotoId(Context context) {
        // Sorting by _ID descending returns the most recently inserted images first, so the first
        // 20 rows read are the newest.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media._ID + " DESC");

        // Each row becomes a bean with name, path, size and dimension strings, plus its ready-made
        // item view.
        while (cursor.moveToNext()) {

            ChatInputMenuPictureBean chatInputMenuPictureBean = new ChatInputMenuPictureBean();
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            cursor.getBlob(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DESCRIPTION));
            int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            String height = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
            String width = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));

            PLog.d(tag, "name_" + name);
            PLog.d(tag, "path_" + path);
            PLog.d(tag, "height" + height);
            PLog.d(tag, "width" + width);

            chatInputMenuPictureBean.setName(name);
            chatInputMenuPictureBean.setPath(path);
            chatInputMenuPictureBean.setHeight(height);
            chatInputMenuPictureBean.setWidth(width);
            chatInputMenuPictureBean.setSize(size);
            chatInputMenuPictureBean.setView(getItem(chatInputMenuPictureBean));

            list.add(chatInputMenuPictureBean);
            // The cap checks the total size of list, so any beans already in it count toward the
            // 20. The cursor is closed whether the loop stopped at 20 or ran out of rows.
            if (list.size() == 20)
                break;
        }
        cursor.close();
        return list;
    }

    private View getCameraView() {
        View view = View.inflate(context, R.layout.chat_input_menu_photograph, null);
        view.findViewById(R.id.ll_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((ChatActivity) context).isFriendOrInRoom()) {
                    // The photo goes to a fresh random-named .jpg in a chatmedia folder on
                    // external storage. Its Uri and path are stored on ChatActivity before launch,
                    // and the Uri is passed as EXTRA_OUTPUT so the camera writes the full image
                    // there.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ContentValues values = new ContentValues(1);
                    String filePath = Environment.getExternalStorageDirectory() + File.separator +
                            "chatmedia" + File.separator + StringUtils.getrandomUUID() + ".jpg";

                    File vFile = new File(filePath);
                    // Only the parent directories are created; the file itself is left for the
                    // camera app to write.
                    if (!vFile.exists()) {
                        File vDirPath = vFile.getParentFile();
                        vDirPath.mkdirs();
                    }

                    ((ChatActivity) context).mPhotoUri = Uri.fromFile(vFile);
                    ((ChatActivity) context).filePath = filePath;
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, ((ChatActivity) context).mPhotoUri);
                    startActivityForResult(intent, REQUEST_CODE_PHOTOGRAPH);
                }
            }
        });
        return view;
    }

    private View getItem(final ChatInputMenuPictureBean chatInputMenuPictureBean) {

        View view = View.inflate(context, R.layout.item_chat_input_menu_picture, null);
        ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
        final Button btn_pic_selected = (Button) view.findViewById(R.id.btn_pic_selected);
        btn_pic_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At five selected, only deselection goes through; tapping an unselected item just
                // shows a toast.
                if (sendlist.size() == 5 && !chatInputMenuPictureBean.isChecked()) {
                    showToast("最多只能选择5张");
                } else {
                    if (!chatInputMenuPictureBean.isChecked()) {

                        chatInputMenuPictureBean.setChecked(true);
                        btn_pic_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_chat_pic_choice));
                        // While isSendClick is true, the toggle leaves sendlist and the numbering
                        // alone, because the send pass clears the list itself.
                        if (!isSendClick)
                            sendlist.add(chatInputMenuPictureBean);

                        picSize += chatInputMenuPictureBean.getSize();
                    } else {
                        chatInputMenuPictureBean.setChecked(false);
                        btn_pic_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_chat_pic_no_choice));
                        if (!isSendClick)
                            sendlist.remove(chatInputMenuPictureBean);

                        picSize -= chatInputMenuPictureBean.getSize();
                        btn_pic_selected.setText("");

                    }
                    // Renumbering follows each change. For example, selecting A, B and C gives
                    // badges 1, 2, 3; removing B blanks its badge and leaves A at 1 and C at 2.
                    if (!isSendClick)
                        setTextViewOrder();

                    int listSize = sendlist.size();
                    tv_send.setText(listSize > 0 ? "发送(" + listSize + ")" : "发送");
                    if (picSize <= 0) {
                        tv_size.setText("原图");
                    } else {
                        // 字节转换为M
                        double curSize = picSize / 1024 / 1024;
                        // Example: selections of 1,048,576 and 524,288 bytes give 1,572,864 / 1024
                        // / 1024 = 1.5, which is formatted by StringUtils.getInterceptOne. A total
                        // of 51,200 bytes gives about 0.049, which is shown as less than 0.1.
                        tv_size.setText("原图(" + (curSize < 0.1 ? "小于0.1" : StringUtils.getInterceptOne(curSize)) + "M)");
                    }
                }
            }
        });
        // Tapping the thumbnail outside the badge opens a full preview of that file instead of
        // toggling it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ShowImageActivity.class)
                        .putExtra("path", chatInputMenuPictureBean.getPath()));
            }
        });

        Glide.with(context)
                .load("file://" + chatInputMenuPictureBean.getPath())
                .placeholder(R.mipmap.picture_loding)
                .into(iv_pic);
        return view;
    }

    /**
     * Writes 1..n on the badges in sendlist order. Deselected items are not in the list, so the
     * toggle handler blanks their text itself.
     */
    private void setTextViewOrder() {
        if (sendlist.size() > 0) {
            for (int i = 0; i < sendlist.size(); i++) {

                ChatInputMenuPictureBean chatInputMenuPictureBean = sendlist.get(i);
                Button button = (Button) chatInputMenuPictureBean.getView().findViewById(R.id.btn_pic_selected);
                button.setText((i + 1) + "");
            }
        }
    }

    private boolean isSendClick = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pic_size:
                // Only the flag and the styling of the label and dot change here.
                if (sendOriginal) {
                    sendOriginal = false;
                    tv_size.setTextColor(gray_999999);
                    rounded.setBackgroundResource(R.drawable.shape_rounded_grey_9);
                } else {
                    sendOriginal = true;
                    tv_size.setTextColor(colorBlue);
                    rounded.setBackgroundResource(R.drawable.shape_rounded_app);
                }
                break;
            case R.id.tv_send:
                // If the chat check fails, nothing is sent and the selection stays as it is.
                if (((ChatActivity) context).isFriendOrInRoom()) {
                    isSendClick = true;
                    if (sendlist.size() > 0) {
                        int size = sendlist.size();
                        // Images go to ChatActivity.sendImage one at a time in selection order,
                        // and each badge is reset and unchecked as its image is sent.
                        for (int i = 0; i < size; i++) {
                            ChatInputMenuPictureBean chatInputMenuPictureBean = sendlist.get(i);
                            Button button = (Button) chatInputMenuPictureBean.getView().findViewById(R.id.btn_pic_selected);
                            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_chat_pic_no_choice));
                            button.setText("");
                            chatInputMenuPictureBean.setChecked(false);
                           ((ChatActivity) context).sendImage(chatInputMenuPictureBean.getPath());
                        }
                    }
                    // Afterwards the size total, both labels and the selection return to their
                    // empty state.
                    picSize = 0;
                    tv_size.setText("原图");
                    sendlist.clear();
                    tv_send.setText("发送");

                    isSendClick = false;
                }
                break;
            case R.id.tv_album:
                if (((ChatActivity) context).isFriendOrInRoom()) {
                    // The gallery picker enforces the same five-image limit as the strip, with an
                    // empty mime filter array. It is opened on the host activity with
                    // REQUEST_CODE_ALBUM.
                    GalleryConfig config = new GalleryConfig.Build()
                            .limitPickPhoto(5)
                            .singlePhoto(false)
                            .hintOfPick("最多只能选择5张")
                            .filterMimeTypes(new String[0])
                            .build();

                    GalleryActivity.openActivity((ChatActivity) context, REQUEST_CODE_ALBUM, config);
                }
                break;
        }
    }
}
