/*
 * Full-screen viewer for an image that comes from either a file path or a chat message, with
 * tap-to-close and, for messages, a long-press menu to forward or save. onCreate shows a loading
 * dialog and resolves the source on a worker thread. With no messageId it uses the "path" extra.
 * Otherwise it uses the message's original file, or shows a thumbnail file or thumbnail URL while
 * the original downloads. setPhotoView loads the image on the UI thread, attaches the gesture
 * listeners and dismisses the loading dialog; an empty path, or an unknown message with no
 * favoritesBean extra, shows a 文件损坏 dialog that closes the viewer.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.norlario.R;
import com.norlario.dialog.ListViewBottomDialog;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.FileUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.db.bean.im.FavoritesBean;
import com.db.listener.HttpDownloaBack;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBImageMessageBoby;
import com.db.utils.GetFilePathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImageActivity extends BaseActivity {

    /**
     * Values of the "type" extra. In this code only TYPE_MEEAGE changes behaviour: it adds the
     * save option and enables the long-press menu.
     */
    public static final int TYPE_COLLECTION = 0x0001;
    public static final int TYPE_MEEAGE = 0x0002;
    private PhotoView iv_photo; //控件: 显示图片
    private String messageId;
    private DBMessage dbMessage;
    private DBImageMessageBoby dbImageMessageBoby;
    private DBUserBean dbUserBean;
    private LodingDialog dialog;
    private PhotoViewAttacher mAttacher;
    /**
     * Remains -1 when the extra is absent, which behaves like any type other than TYPE_MEEAGE.
     */
    private int type = -1;
    private List<String> dialogData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        dbUserBean = DBClient.getInstance().getCurrentUser();
        dialog = DialogUtils.createLodingDialog(context);
        dialog.show();
        iv_photo = (PhotoView) findViewById(R.id.iv_photo);
        messageId = getIntent().getStringExtra("messageId");
        type = getIntent().getIntExtra("type", -1);
        // The click handler matches menu items by their text, so these labels must match the
        // strings compared there.
        dialogData = new ArrayList<>();
        dialogData.add("发送给联系人");
        if (type == TYPE_MEEAGE) {
            dialogData.add("保存到手机");
        }
        // The database lookup runs off the UI thread; the dialogs and the Glide call in this
        // runnable are posted back with runOnUiThread, and setPhotoView does its own posting.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(messageId)) {
                    String path = getIntent().getStringExtra("path");
                    if (TextUtils.isEmpty(path)) {

                        ShowImageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.createSingleDialog(context, "", "文件损坏!", new DialogUtils.SingleClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        finish();
                                    }
                                });
                            }
                        });
                    } else {
                        setPhotoView(path);
                    }

                } else {
                    dbMessage = DBClient.getInstance().getDBMessage(messageId);
                    // An unknown messageId gives a null body, which sends control to the favorites
                    // branch below; a found message is assumed to carry an image body.
                    dbImageMessageBoby = dbMessage == null ? null : (DBImageMessageBoby) dbMessage.getDbObjectMessage();
                    if (dbImageMessageBoby != null) {

                        //是否有原图,没有原图走查收原图方法
                        if (!TextUtils.isEmpty(dbImageMessageBoby.getOriginalFilePath()) && FileUtils.fileIsExists(dbImageMessageBoby.getOriginalFilePath())) {
                            // When the original file exists locally, no download is started.
                            setPhotoView(dbImageMessageBoby.getOriginalFilePath());
                        } else {
                            //是否有缩略图片
                            if (TextUtils.isEmpty(dbImageMessageBoby.getThumbnailFilePath())) {
                                //根据传递过来的 url 显示图片
                                final String thumbnailImageUrl = getIntent().getStringExtra("thumbnailImageUrl");
                                // This URL load attaches no listeners and leaves the loading
                                // dialog up; both happen only when the downloaded original goes
                                // through setPhotoView.
                                if (!TextUtils.isEmpty(thumbnailImageUrl)) {
                                    ShowImageActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.with(context).load(thumbnailImageUrl).into(iv_photo);
                                        }
                                    });
                                }
                            } else {
                                setPhotoView(dbImageMessageBoby.getThumbnailFilePath());
                            }


                            // Runs whether or not a thumbnail was shown; on success the original
                            // replaces it through setPhotoView.
                            messageDownload();
                        }
                    } else {
                        //拿到 favoritesBean 实体
                        FavoritesBean favoritesBean = (FavoritesBean) getIntent().getSerializableExtra("favoritesBean");
                        // With neither a message nor a favoritesBean extra there is nothing to
                        // show, so the damaged-file dialog appears and confirming it finishes the
                        // activity.
                        if (favoritesBean == null) {
                            ShowImageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //文件损坏

                                    DialogUtils.createSingleDialog(context, "", "文件损坏!", new DialogUtils.SingleClickListener() {
                                        @Override
                                        public void onConfirm() {
                                            finish();
                                        }
                                    });
                                }
                            });
                        }

                    }

                }
            }
        }).start();
    }

    /**
     * Callable from the worker thread or the UI thread, because all view work is posted with
     * runOnUiThread, which runs at once when already on the UI thread. Each call re-attaches the
     * listeners, so a thumbnail followed by the downloaded original leaves the original's
     * listeners in place.
     */
    private void setPhotoView(final String Path) {

        if (iv_photo != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Nothing is loaded, and the loading dialog stays, when the PhotoView has no
                    // implementation attached or the viewer is already closing.
                    if (iv_photo.getIPhotoViewImplementation() != null && !isFinishing()) {
                        Glide.with(context).load(Path).dontAnimate().into(iv_photo);
                        // A tap inside or outside the image closes the viewer.
                        iv_photo.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                            @Override
                            public void onPhotoTap(View view, float x, float y) {
                                finish();

                            }

                            @Override
                            public void onOutsidePhotoTap() {
                                finish();
                            }
                        });
                        iv_photo.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                // For other types the long press is still consumed by returning
                                // true, but no menu opens.
                                if (type == TYPE_MEEAGE) {
                                    DialogUtils.createListViewBottomDialog(context, dialogData, new ListViewBottomDialog.OnItemClickListener() {
                                        @Override
                                        public void onItemClickListener(int position, String str) {
                                            if (str.equals("发送给联系人")) {
                                                // dbMessage is null when the viewer was opened from
                                                // a plain path, so forwarding then does nothing.
                                                if (dbMessage != null) {
                                                    startActivity(new Intent(ShowImageActivity.this, SendCardToChatActivity.class).putExtra("type", SendCardToChatActivity.MESSAGE_TYPE_FORWARD).putExtra("messageId", dbMessage.getDbObjectMessage().getMessageId()));

                                                }
                                            } else if (str.equals("保存到手机")) {
                                                /**
                                                 * 复制文件,成功后返回目录地址
                                                 */
                                                if(dbImageMessageBoby!=null&&!TextUtils.isEmpty(dbImageMessageBoby.getOriginalFilePath())){
                                                    //保存图片
                                                    File file = GetFilePathUtil.cretaeCollectionFile("collection", dbImageMessageBoby.getMessageId());
                                                    // The copy is written to the collection file's path
                                                    // with ".png" appended; a null file or a failed copy
                                                    // both show 保存失败.
                                                    if (file != null && FileUtils.copyFile(dbImageMessageBoby.getOriginalFilePath(), file.getPath() + ".png")) {
                                                        showToast(file.getPath());
                                                    } else {
                                                        showToast("保存失败");
                                                    }
                                                }else{
                                                    showToast("保存失败");
                                                }


                                            }
                                        }
                                    });
                                }
                                return true;
                            }
                        });
                        // The dismissal only happens once the image has been handed to Glide and
                        // the listeners are set, so it is skipped whenever the check above fails.
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Only called from the branch where the message and its image body were found, so dbMessage is
     * non-null here.
     */
    private void messageDownload() {
        dbMessage.downLoadMessageFile(false, new HttpDownloaBack() {
            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onDownloadSuccesson(final File file) {
                ShowImageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback already posts to the UI thread, and setPhotoView posts once
                        // more before it touches the view.
                        setPhotoView(file.getPath());
                    }
                });

            }

            @Override
            public void onDownloadfail(String error) {
                ShowImageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure any thumbnail already shown stays on screen; only the loading
                        // dialog is removed.
                        dialog.dismiss();
                        showToast("网络异常,请重试");

                    }
                });

            }
        });
    }
}
