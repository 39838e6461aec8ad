/*
 * Builds a business-card screen in code: an avatar, a name, a QR code and a hint, either for the
 * current user or for a chat room passed in the intent. initView lays out the views and picks the
 * branch from the qrCodeType extra. It then composes the QR text by appending ids to a fixed
 * prefix and renders it with createQRCode at the width left inside the padding. A failed render
 * leaves the image empty and shows a toast.
 */
package com.norlario.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.customViews.HeadImgView;
import com.db.DBClient;
import com.db.bean.DBChatRoom;
import com.db.bean.DBUserBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码名片："qrCodeType"=1为我的二维码(扫码后查看我的资料)；
 * 2为群二维码("dbChatRoom")，扫码后以我为分享人加入该群。扫码见scanner.CaptureActivity。
 */
public class MyownQRCodeActivity extends ActivityGlobalFrame {
    /**
     * Any qrCodeType other than QR_CODE_TYPE_ROOM, including a missing extra, gets the user card.
     */
    public static final int QR_CODE_TYPE_USER = 1;
    public static final int QR_CODE_TYPE_ROOM = 2;
    // 与ChatDataManager.getContactByQRCode、RequestUtil.joinChatRoomQRCodeProfileRequest读取的格式一致
    public static final String QR_CODE_USER = "http://203.0.113.1/user/profile?profile=";
    /**
     * Prefix for room cards; the room id and then a share parameter holding the current user's id
     * are appended to it.
     */
    public static final String QR_CODE_ROOM = "http://203.0.113.1/room/qrcode/profile?profile=";

    @Override
    public View initView(Bundle savedInstanceState) {
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A single vertical column, centred horizontally, holds every view in the order it is
        // added below.
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
        // The same padding is applied on all four sides and is also subtracted twice from the
        // screen width to size the QR image.
        int padding = ConvenientApplication.dpToPx(30);
        view.setPadding(padding, padding, padding, padding);

        HeadImgView head_img = new HeadImgView(context);
        int headSize = ConvenientApplication.dpToPx(60);
        view.addView(head_img, new LinearLayout.LayoutParams(headSize, headSize));
        TextView tv_name = new TextView(context);
        tv_name.setTextSize(16);
        tv_name.setTextColor(getResources().getColor(R.color.black_333333));
        tv_name.setPadding(0, ConvenientApplication.dpToPx(10), 0, ConvenientApplication.dpToPx(20));
        view.addView(tv_name);
        ImageView iv_qr_code = new ImageView(context);
        // The QR image is square and fills the width inside the padding; with a screen width of
        // 1080 pixels and a padding of 90, the side is 1080 - 180 = 900.
        int qrSize = ConvenientApplication.screen_width - padding * 2;
        view.addView(iv_qr_code, new LinearLayout.LayoutParams(qrSize, qrSize));
        TextView tv_hint = new TextView(context);
        tv_hint.setTextSize(13);
        tv_hint.setTextColor(getResources().getColor(R.color.gray_999999));
        tv_hint.setPadding(0, ConvenientApplication.dpToPx(20), 0, 0);
        view.addView(tv_hint);

        DBUserBean dbUserBean = DBClient.getInstance().getCurrentUser();
        // Missing extra defaults to the user card.
        int qrCodeType = getIntent().getIntExtra("qrCodeType", QR_CODE_TYPE_USER);
        String content;
        if (qrCodeType == QR_CODE_TYPE_ROOM) {
            // The room branch needs a DBChatRoom passed as a serializable extra; its avatar, name
            // and room id fill the card.
            DBChatRoom dbChatRoom = (DBChatRoom) getIntent().getSerializableExtra("dbChatRoom");
            getTitleMain().titleSetTitleText("群二维码");
            head_img.setContent(dbChatRoom.getAvatar(), dbChatRoom.getName());
            tv_name.setText(dbChatRoom.getName());
            tv_hint.setText("扫一扫上面的二维码，加入群聊");
            // share为分享人，加入后群里会提示是扫了谁分享的二维码
            content = QR_CODE_ROOM + dbChatRoom.getRoomid() + "&share=" + dbUserBean.getUserId();
        } else {
            getTitleMain().titleSetTitleText("我的二维码");
            head_img.setContent(dbUserBean.getAvatar(), dbUserBean.getNickName());
            tv_name.setText(dbUserBean.getNickName());
            tv_hint.setText("扫一扫上面的二维码，加我为好友");
            // The user card encodes only the prefix followed by the current user's id.
            content = QR_CODE_USER + dbUserBean.getUserId();
        }
        // The bitmap is rendered at the same pixel size as the image view, so it is shown without
        // scaling.
        Bitmap bitmap = createQRCode(content, qrSize);
        if (bitmap != null) {
            iv_qr_code.setImageBitmap(bitmap);
        } else {
            showToast("生成二维码失败");
        }
        return view;
    }

    /**
     * 生成边长为size像素的二维码图片
     */
    private Bitmap createQRCode(String content, int size) {
        // Any exception from encoding or bitmap creation is caught and turned into null, which
        // initView reports with a toast.
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 lets non-ASCII text encode; MARGIN 1 sets the blank border around the code to
            // one module wide.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            // Requesting size by size makes the writer scale the code to fill that area, so the
            // returned matrix is already size cells on each side.
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Row-major buffer: cell (x, y) goes to index y * size + x, so for size 900 the cell
            // at x 5, y 2 lands at 1805.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // A stride of size, with the whole area starting at 0,0, copies the buffer row by row
            // into the bitmap.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
