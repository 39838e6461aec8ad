/*
 * Gets a photo from the camera or gallery, shows it scaled to fit, and on confirm cuts out the
 * region under an overlay frame and writes it as a JPEG in the cache directory. initView builds
 * the image view and the optional CropOverlayView and launches the picker. onActivityResult
 * decodes the returned image at reduced size, turns camera shots upright by their EXIF
 * orientation, and displays the result. saveCrop maps the overlay rectangle from view coordinates
 * back into bitmap pixels through the inverse image matrix, so the bitmap shown and the
 * ImageView's matrix must stay in step. Results go back to the caller through setResult before
 * finish.
 */
package com.norlario.photocrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norlario.activity.ActivityGlobalFrame;
import com.db.utils.GetFilePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 拍照或从相册选图("ACTION"：action-camera / action-gallery)，按取景框裁剪后返回图片路径。
 * "isCropOverlayView"=false时不显示取景框，返回整张图；"drawType"=1为矩形框，否则为圆形框；
 * "type"为1001~1003(证件)时框为证件比例，否则为正方形。
 * 成功返回RESULT_OK，路径放在"image-path"和"localPicPath"；失败返回RESULT_FIRST_USER和"error_msg"。
 */
public class ImageCropActivity extends ActivityGlobalFrame {
    public static final String ACTION_CAMERA = "action-camera";
    public static final String ACTION_GALLERY = "action-gallery";
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_GALLERY = 2;
    // 解码后图片的最长边
    private static final int MAX_SIZE = 1280;

    private ImageView iv_image;
    private CropOverlayView cropOverlayView;
    private Bitmap bitmap;
    /**
     * Where the camera writes its shot. It is kept across recreation through onSaveInstanceState,
     * because the camera app may run while this activity is destroyed.
     */
    private String cameraPath;

    @Override
    public View initView(Bundle savedInstanceState) {
        getTitleMain().titleSetTitleText("裁剪");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleMain().showTextTitleRightOnePartView("完成");
        getTitleMain().setTitleRightTwoPartViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });

        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.BLACK);
        iv_image = new ImageView(context);
        // FIT_CENTER decides the image matrix that saveCrop inverts, so a different scale type
        // changes which pixels get cropped.
        iv_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.addView(iv_image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (getIntent().getBooleanExtra("isCropOverlayView", true)) {
            int type = getIntent().getIntExtra("type", -1);
            // type 1001 to 1003 selects the card ratio; any other value, including the default -1,
            // gives a square.
            cropOverlayView = new CropOverlayView(context, getIntent().getIntExtra("drawType", 0) == 1, type >= 1001 && type <= 1003);
            view.addView(cropOverlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // On recreation no new picker is launched: the pending result arrives in onActivityResult
        // and needs only the restored path.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        } else if (ACTION_CAMERA.equals(getIntent().getStringExtra("ACTION"))) {
            cameraPath = GetFilePathUtil.getCacheDirPath(context, "camera_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getImageUri(cameraPath));
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        }
        return view;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker ends this screen too, reporting RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            if (requestCode == REQUEST_CODE_CAMERA) {
                bitmap = decodeBitmap(Uri.fromFile(new File(cameraPath)));
                bitmap = rotateBitmap(bitmap, cameraPath);
            } else if (requestCode == REQUEST_CODE_GALLERY && data != null && data.getData() != null) {
                bitmap = decodeBitmap(data.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        // Catches a null decode, an unreadable stream or an EXIF failure, all reported with one
        // error message.
        if (bitmap == null) {
            setError("获取图片失败");
            return;
        }
        iv_image.setImageBitmap(bitmap);
    }

    /**
     * 按MAX_SIZE缩小解码，避免大图占用过多内存
     */
    private Bitmap decodeBitmap(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels. The stream is then
        // opened again because the first one has been consumed.
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int sampleSize = 1;
        // Example: a 4000x3000 photo needs a sample size of 4, since at 2 the long side is still
        // 2000 while 4000/4 = 1000 fits under 1280.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        in = getContentResolver().openInputStream(uri);
        Bitmap result = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return result;
    }

    /**
     * 按照片的EXIF方向摆正
     */
    private Bitmap rotateBitmap(Bitmap source, String path) throws Exception {
        if (source == null) return null;
        // EXIF is read from the file path, so only camera shots are rotated; gallery images are
        // shown as decoded.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        // Mirrored EXIF orientations map to 0 here and are returned as they are.
        if (degrees == 0) return source;
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // filter set to true smooths the rotated pixels; the result is a new bitmap.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * 裁出取景框内的部分(没有取景框时为整张图)，保存后返回路径
     */
    private void saveCrop() {
        if (bitmap == null) {
            return;
        }
        Bitmap result = bitmap;
        // The overlay and the image view both fill the same FrameLayout, so the frame's
        // coordinates are in the image matrix's space. The rectangle is copied before mapping, so
        // the overlay's own rectangle stays untouched.
        if (cropOverlayView != null) {
            // 取景框是视图坐标，经图片矩阵的逆变换得到图片上的区域
            RectF rect = new RectF(cropOverlayView.getCropRect());
            Matrix inverse = new Matrix();
            iv_image.getImageMatrix().invert(inverse);
            inverse.mapRect(rect);
            // Bounds are truncated and clamped to the bitmap; a frame lying wholly outside the
            // image leaves an empty rectangle and takes the error below.
            int left = Math.max(0, (int) rect.left);
            int top = Math.max(0, (int) rect.top);
            // Example: a 640x480 bitmap in a 1080x1500 view is scaled by 1.6875 and shifted 345 px
            // down. The 864 px square frame at (108,318)-(972,1182) then maps to
            // (64,-16)-(576,496), which clamping turns into a 512x480 crop.
            int right = Math.min(bitmap.getWidth(), (int) rect.right);
            int bottom = Math.min(bitmap.getHeight(), (int) rect.bottom);
            if (right <= left || bottom <= top) {
                setError("裁剪图片失败");
                return;
            }
            result = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        }
        File file = new File(GetFilePathUtil.getCacheDirPath(context, "crop_" + System.currentTimeMillis() + ".jpg"));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 JPEG. With the oval frame the saved image is still rectangular, because
            // only the frame's bounding box is cut.
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            setError("保存图片失败");
            return;
        } finally {
            // Closed in finally, so the file handle is released even when compress throws.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 头像、证件读"image-path"，意见反馈读"localPicPath"
        setResult(RESULT_OK, new Intent().putExtra("image-path", file.getPath()).putExtra("localPicPath", file.getPath()));
        finish();
    }

    private void setError(String msg) {
        // RESULT_FIRST_USER separates failures from a user cancel, which returns RESULT_CANCELED.
        setResult(RESULT_FIRST_USER, new Intent().putExtra("error_msg", msg));
        finish();
    }

    /**
     * 取景框：居中，框外半透明遮罩
     */
    static class CropOverlayView extends View {
        private boolean isRect;
        private boolean isCard;
        /**
         * Computed in onSizeChanged, so it stays empty until the view is first laid out; saveCrop
         * reads this same object.
         */
        private RectF cropRect = new RectF();
        private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Path path = new Path();

        CropOverlayView(android.content.Context context, boolean isRect, boolean isCard) {
            super(context);
            this.isRect = isRect;
            this.isCard = isCard;
            maskPaint.setColor(Color.parseColor("#99000000"));
            linePaint.setColor(Color.WHITE);
            linePaint.setStyle(Paint.Style.STROKE);
            // Stroke width is 2 px, not dp.
            linePaint.setStrokeWidth(2);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // 证件为85.6:54，其余为正方形
            float width = w * (isCard ? 0.9f : 0.8f);
            // Example: a view 1000 px wide gives a 900x567.76 card frame, or an 800x800 square.
            float height = isCard ? width * 54f / 85.6f : width;
            cropRect.set((w - width) / 2, (h - height) / 2, (w + width) / 2, (h + height) / 2);
        }

        RectF getCropRect() {
            return cropRect;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            path.reset();
            // The outer rectangle winds clockwise and the frame counter-clockwise. Under the
            // default winding fill the frame is therefore left as a hole, and only the area around
            // it is darkened.
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (isRect) {
                path.addRect(cropRect, Path.Direction.CCW);
            } else {
                path.addOval(cropRect, Path.Direction.CCW);
            }
            canvas.drawPath(path, maskPaint);
            if (isRect) {
                canvas.drawRect(cropRect, linePaint);
            } else {
                canvas.drawOval(cropRect, linePaint);
            }
        }
    }
}
