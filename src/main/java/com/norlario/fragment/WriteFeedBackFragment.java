/*
 * Collects a feedback message and up to three pictures, then posts them together with the current
 * user's id. Each picture slot opens a chooser offering either ImageCropActivity or the system
 * gallery. The slot's request code comes back in onActivityResult, which previews the picture with
 * Glide and unlocks the next slot. getFeedBackPicBase64 then shrinks the image and converts it to
 * PNG Base64 text on a worker thread, storing it in base64_1..3. Submitting joins the stored
 * pictures into one field and, on success, resetView empties the form. The loading dialog is
 * shared by picture encoding and the request.
 */
package com.norlario.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.bean.UserBean;
import com.norlario.dialog.ChoosePicDialog;
import com.norlario.dialog.LodingDialog;
import com.norlario.photocrop.ImageCropActivity;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WriteFeedBackFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 三个上传图片位置的请求码
     */
    private final int REQUEST_CODE_GALLERY_1 = 1001;
    /**
     * Each code is given to both the camera and the gallery intent, so the result tells which slot
     * to fill whatever the source; onActivityResult maps 1001..1003 to slot 1..3.
     */
    private final int REQUEST_CODE_GALLERY_2 = 1002;
    private final int REQUEST_CODE_GALLERY_3 = 1003;

    private View view;

    private LinearLayout ll_upload_pic_part;
    private ImageView iv_upload_1, iv_upload_2, iv_upload_3;
    private RelativeLayout rl_upload_2, rl_upload_3;
    private TextView tv_surplus_num, tv_submit;
    private EditText et_feed_back;

    /**
     * Shown before a picture is encoded or a request is sent; dismissed when encoding finishes or
     * a network callback fires.
     */
    private LodingDialog dialog;
    /**
     * Read once in initView; feedBackRequest takes the vipId from its ext JSON.
     */
    private DBUserBean dbUserBean;
    /**
     * PNG Base64 text for each slot, written by the worker threads in getFeedBackPicBase64, read
     * by feedBackRequest and cleared by resetView; empty or null means the slot has no picture.
     */
    private String base64_1, base64_2, base64_3;

    public static WriteFeedBackFragment newInstance() {
        WriteFeedBackFragment fragment = new WriteFeedBackFragment();
        return fragment;
    }

    /**
     * 意见反馈主界面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a null parent means the root's layout_* attributes are not applied to a
        // container.
        view = inflater.inflate(R.layout.fragment_write_feed_back, null);
        // Must follow the inflate, since initView finds every child through the view field.
        initView();
        return view;
    }

    /**
     * 初始化
     */
    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        dbUserBean = DBClient.getInstance().getCurrentUser();
        ll_upload_pic_part = (LinearLayout) view.findViewById(R.id.ll_upload_pic_part);
        iv_upload_1 = (ImageView) view.findViewById(R.id.iv_upload_1);
        iv_upload_1.setOnClickListener(this);
        rl_upload_2 = (RelativeLayout) view.findViewById(R.id.rl_upload_2);
        iv_upload_2 = (ImageView) view.findViewById(R.id.iv_upload_2);
        // Slots 2 and 3 start disabled; onActivityResult enables slot 2 once slot 1 has a picture
        // and slot 3 once slot 2 has one, so pictures fill from left to right.
        iv_upload_2.setEnabled(false);
        iv_upload_2.setOnClickListener(this);
        rl_upload_3 = (RelativeLayout) view.findViewById(R.id.rl_upload_3);
        iv_upload_3 = (ImageView) view.findViewById(R.id.iv_upload_3);
        iv_upload_3.setEnabled(false);
        iv_upload_3.setOnClickListener(this);
        tv_surplus_num = (TextView) view.findViewById(R.id.tv_surplus_num);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        // Stays disabled until setSubmitBtnView sees non-empty text.
        tv_submit.setEnabled(false);
        tv_submit.setOnClickListener(this);
        et_feed_back = (EditText) view.findViewById(R.id.et_feed_back);
        et_feed_back.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-evaluates whether submit is allowed.
                setSubmitBtnView();
                // Shows the distance from 300 characters; for example 120 typed characters display
                // "180字".
                tv_surplus_num.setText(Math.abs(300 - s.length()) + "字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_upload_pic_part.getLayoutParams();
        // Sizes the picture row from the screen width; for example, with a 1080 px screen and
        // dpToPx(50) returning 150, the height is (1080 - 150) / 3 = 310 px.
        lp.height = (ConvenientApplication.screen_width -
                ConvenientApplication.dpToPx(50.0F)) / 3;
        ll_upload_pic_part.setLayoutParams(lp);
    }

    /**
     * 界面各种按钮的点击事件
     */
    @Override
    public void onClick(View v) {
        // Picture slots open the source chooser with their own request code; submit runs only on
        // non-empty text, the same test that enables the button.
        switch (v.getId()) {
            case R.id.iv_upload_1:
                intentImageCropActivity(REQUEST_CODE_GALLERY_1);
                break;
            case R.id.iv_upload_2:
                intentImageCropActivity(REQUEST_CODE_GALLERY_2);
                break;
            case R.id.iv_upload_3:
                intentImageCropActivity(REQUEST_CODE_GALLERY_3);
                break;
            case R.id.tv_submit:
                String content = et_feed_back.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    // Shown before the request; each of the three network callbacks dismisses it.
                    dialog.show();
                    feedBackRequest(content);
                }
                break;
        }
    }

    /**
     * 动态重置界面
     */
    private void resetView() {
        // Puts the form back to its first state: slot 1 shows the placeholder, slots 2 and 3 lose
        // their image and frame and are disabled again.
        iv_upload_1.setImageResource(R.mipmap.icon_upload_pic);
        iv_upload_2.setEnabled(false);
        iv_upload_2.setImageDrawable(null);
        rl_upload_2.setBackgroundDrawable(null);
        iv_upload_3.setEnabled(false);
        iv_upload_3.setImageDrawable(null);
        rl_upload_3.setBackgroundDrawable(null);
        // Clearing the text goes through the TextWatcher, so the counter updates and submit is
        // disabled again.
        et_feed_back.setText("");
        // Nulling the fields keeps old pictures out of the next submission; the emptiness checks
        // only skip assignments that change nothing.
        if (!TextUtils.isEmpty(base64_1)) {
            base64_1 = null;
        }
        if (!TextUtils.isEmpty(base64_2)) {
            base64_2 = null;
        }
        if (!TextUtils.isEmpty(base64_3)) {
            base64_3 = null;
        }
    }

    /**
     * 选择拍照(Activity剪裁)或相册
     */
    private void intentImageCropActivity(int requestCode) {
        // A final copy so the two anonymous listeners below can capture the slot's request code.
        final int copyRequestCode = requestCode;
        final ChoosePicDialog picDialog = DialogUtils.createChoosePicDialog(context);
        picDialog.mySetCameraOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                picDialog.dismiss();
                // The camera choice goes through ImageCropActivity; onActivityResult accepts its
                // result either as a data Uri or as a path in the "localPicPath" extra.
                Intent intent = new Intent(context, ImageCropActivity.class);
                intent.putExtra("ACTION", "action-camera");
                intent.putExtra("drawType", 1);
                intent.putExtra("isCropOverlayView", false);
                intent.putExtra("type", 1004);
                startActivityForResult(intent, copyRequestCode);
            }
        });
        picDialog.mySetAlbumOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                picDialog.dismiss();
                // The gallery pick returns the chosen image as a content Uri in data, which the
                // first branch of onActivityResult handles.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, copyRequestCode);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, leaving the slot as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY_1:
                    // A data Uri is tried first, then the "localPicPath" extra; if neither is
                    // present a hint dialog asks the user to retry.
                    if (data != null && data.getData() != null) {
                        dialog.show();
                        Uri uri = data.getData();
                        // Unlocks slot 2; its placeholder and frame are drawn only if slot 2 has
                        // no stored picture yet, so picking slot 1 again keeps slot 2's preview.
                        iv_upload_2.setEnabled(true);
                        Glide.with(context).load(uri).into(iv_upload_1);
                        if (TextUtils.isEmpty(base64_2)) {
                            iv_upload_2.setImageResource(R.mipmap.icon_upload_pic);
                            rl_upload_2.setBackgroundResource(R.drawable.shape_whitet_1dp_line);
                        }
                        // Only re-checks the text; a picture alone does not enable submit.
                        setSubmitBtnView();
                        // Encoding runs asynchronously and dismisses the loading dialog shown
                        // above when done.
                        getFeedBackPicBase64(uri, 1);
                    } else if (data != null && !TextUtils.isEmpty(data.getStringExtra("localPicPath"))) {
                        String selfieCameraPicPath = data.getStringExtra("localPicPath");
                        dialog.show();
                        iv_upload_2.setEnabled(true);
                        Glide.with(context).load(selfieCameraPicPath).into(iv_upload_1);
                        if (TextUtils.isEmpty(base64_2)) {
                            iv_upload_2.setImageResource(R.mipmap.icon_upload_pic);
                            rl_upload_2.setBackgroundResource(R.drawable.shape_whitet_1dp_line);
                        }
                        setSubmitBtnView();
                        getFeedBackPicBase64(selfieCameraPicPath, 1);
                    } else
                        DialogUtils.createHintDialog(context, "获取图片失败,请重试");
                    break;
                // Same steps as slot 1, shifted one slot right: a picture here unlocks slot 3.
                case REQUEST_CODE_GALLERY_2:
                    if (data != null && data.getData() != null) {
                        dialog.show();
                        Uri uri = data.getData();
                        iv_upload_3.setEnabled(true);
                        Glide.with(context).load(uri).into(iv_upload_2);
                        if (TextUtils.isEmpty(base64_3)) {
                            iv_upload_3.setImageResource(R.mipmap.icon_upload_pic);
                            rl_upload_3.setBackgroundResource(R.drawable.shape_whitet_1dp_line);
                        }
                        getFeedBackPicBase64(uri, 2);
                    } else if (data != null && !TextUtils.isEmpty(data.getStringExtra("localPicPath"))) {
                        String selfieCameraPicPath = data.getStringExtra("localPicPath");
                        dialog.show();
                        iv_upload_3.setEnabled(true);
                        Glide.with(context).load(selfieCameraPicPath).into(iv_upload_2);
                        if (TextUtils.isEmpty(base64_3)) {
                            iv_upload_3.setImageResource(R.mipmap.icon_upload_pic);
                            rl_upload_3.setBackgroundResource(R.drawable.shape_whitet_1dp_line);
                        }
                        getFeedBackPicBase64(selfieCameraPicPath, 2);
                    } else
                        DialogUtils.createHintDialog(context, "获取图片失败,请重试");
                    break;
                // The last slot has nothing to unlock, so it only previews and encodes.
                case REQUEST_CODE_GALLERY_3:
                    if (data != null && data.getData() != null) {
                        dialog.show();
                        Uri uri = data.getData();
                        Glide.with(context).load(uri).into(iv_upload_3);
                        getFeedBackPicBase64(uri, 3);
                    } else if (data != null && !TextUtils.isEmpty(data.getStringExtra("localPicPath"))) {
                        String selfieCameraPicPath = data.getStringExtra("localPicPath");
                        dialog.show();
                        Glide.with(context).load(selfieCameraPicPath).into(iv_upload_3);
                        getFeedBackPicBase64(selfieCameraPicPath, 3);
                    } else
                        DialogUtils.createHintDialog(context, "获取图片失败,请重试");
                    break;
            }
        }
    }

    /**
     * 提交按钮的视图
     */
    private void setSubmitBtnView() {
        // Enabled exactly when the text is non-empty; the background switches between the active
        // selector and the pale fixed shape.
        String content = et_feed_back.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            tv_submit.setEnabled(true);
            tv_submit.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.selector_rounded_cornor_4dp_bg_app));
        } else {
            tv_submit.setEnabled(false);
            tv_submit.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.shape_rounded_cornor_4dp_blue_98e8ed));
        }
    }

    /**
     * 请求
     *
     * @param content 反馈内容
     */
    private void feedBackRequest(String content) {
        // Form fields for the POST: content, platform, optional imgs and vipId.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("content", content);
        maps.put("platform", "android");
        // imgs is sent only when slot 1 has data; slots 2 and 3 are appended with a "$$" separator
        // when present. For example slot 1 "A", slot 2 empty, slot 3 "C" gives "A$$C"; with slot 1
        // empty, imgs is left out even if the others are set.
        if (!TextUtils.isEmpty(base64_1))
            maps.put("imgs", base64_1 + (TextUtils.isEmpty(base64_2) ? "" : ("$$" + base64_2))
                    + (TextUtils.isEmpty(base64_3) ? "" : ("$$" + base64_3)));
        // Uses the user loaded in initView; the id comes from the ext JSON parsed as
        // UserBean.Third.
        maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));
        // Posts the map to the feedback path under the API base using the default timeout; exactly
        // one of the callbacks below ends the request.
        NetWorkConvenientUtils.sentPostRequestConvenient(context,
                "http://app.example/api/v1", maps, "/service/feedback",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT,
                new NetWorkConvenientUtils.NewsNetWorkCallback() {

                    @Override
                    public void onError(String code, String msg) {
                        // On a server error the form is kept so the user can resubmit, and the
                        // server's message is shown.
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        // On success the user is thanked and the form, pictures included, is
                        // cleared before the dialog closes.
                        showToast("感谢您的意见反馈");
                        resetView();
                        dialog.dismiss();
                    }

                    @Override
                    public void onException(String exception) {
                        dialog.dismiss();
                        // Network exceptions also keep the form and show a generic retry hint.
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });
    }

    /**
     * 图片的base64码
     */
    private void getFeedBackPicBase64(String uri, final int type) {
        // Glide decodes the picture as a Bitmap limited to 300x300 and delivers it on the main
        // thread; compression and Base64 are handed to a new thread.
        Glide.with(context).load(uri).asBitmap().override(300,
                300).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (resource != null) {
                            ByteArrayOutputStream baos = null;
                            try {
                                baos = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality value 50 has no effect on the
                                // output.
                                resource.compress(Bitmap.CompressFormat.PNG,
                                        50, baos);
                                // 进行Base64编码
                                byte[] byteArray = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
                                // type picks the slot field; any other value drops the result.
                                switch (type) {
                                    case 1:
                                        base64_1 = new String(byteArray);
                                        break;
                                    case 2:
                                        base64_2 = new String(byteArray);
                                        break;
                                    case 3:
                                        base64_3 = new String(byteArray);
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (baos != null)
                                        baos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Runs whether or not encoding succeeded, ending the loading state begun
                        // in onActivityResult.
                        dialog.dismiss();
                    }
                }).start();
            }
        });
    }

    /**
     * Uri form of the method above, used for gallery results; it runs the same pipeline and writes
     * the same three fields.
     */
    private void getFeedBackPicBase64(Uri uri, final int type) {
        Glide.with(context).load(uri).asBitmap().override(300,
                300).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (resource != null) {
                            ByteArrayOutputStream baos = null;
                            try {
                                baos = new ByteArrayOutputStream();
                                resource.compress(Bitmap.CompressFormat.PNG,
                                        50, baos);
                                // 进行Base64编码
                                byte[] byteArray = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
                                // Same slot mapping as the path version: 1, 2 or 3 chooses the
                                // field, other values are ignored.
                                switch (type) {
                                    case 1:
                                        base64_1 = new String(byteArray);
                                        break;
                                    case 2:
                                        base64_2 = new String(byteArray);
                                        break;
                                    case 3:
                                        base64_3 = new String(byteArray);
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (baos != null)
                                        baos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Runs after success or failure, as in the path version.
                        dialog.dismiss();
                    }
                }).start();
            }
        });
    }

}
