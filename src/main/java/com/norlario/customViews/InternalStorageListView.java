/*
 * Lists one directory's entries, folders first and then files, with an icon picked from each file
 * extension. A tap toggles a file's selection, capped at five files held by the host activity.
 * setData scans the directory on a new thread and posts the adapter to the UI thread. Tapping a
 * folder stacks a new instance of this view on the activity's container, and that instance's back
 * row removes it again. The context must be an InternalStorageListViewActivity, because file
 * sizes, the selection list and the container all come from it; any other context fails at the
 * cast.
 */
package com.norlario.customViews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.activity.BaseActivity;
import com.norlario.activity.InternalStorageListViewActivity;
import com.norlario.bean.FileChatMessgaeBean;
import com.norlario.utils.FormatTimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件列表
 */

public class InternalStorageListView extends RelativeLayout {

    private Context mContext;

    private ListView listview;

    private MyAdapter adapter;

    private List<FileChatMessgaeBean> data;

    private LinearLayout ll_item_back;
    private View divider;

    /**
     * Maps a lowercase extension to an index into fileImage. No key maps to 0, which is kept as
     * the fallback.
     */
    private Map<String, Integer> fileTypeMap;

    /**
     * Holds the nested view made by the most recent folder tap; each tap replaces it.
     */
    private InternalStorageListView internalStorageListView;

    /**
     * The order matters: position n is the icon for type n in setFileType. For example "pdf" maps
     * to 3, which is message_file_pdf. Index 0 is the generic icon for unknown extensions.
     */
    private int[] fileImage = new int[]{
            R.mipmap.message_file_normal,
            R.mipmap.message_file_txt,
            R.mipmap.message_file_zip,
            R.mipmap.message_file_pdf,
            R.mipmap.message_file_word,
            R.mipmap.message_file_excel,
            R.mipmap.message_file_visio,
            R.mipmap.message_file_ppt,
            R.mipmap.message_file_onenote,
            R.mipmap.message_file_psd,
            R.mipmap.message_file_audio,
            R.mipmap.message_file_video,
            R.mipmap.message_file_image,
    };


    public InternalStorageListView(Context context) {
        super(context);
        initView(context);
    }

    public InternalStorageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InternalStorageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context mContext) {
        this.mContext = mContext;
        LayoutInflater.from(mContext).inflate(R.layout.files_listview, this);
        data = new ArrayList<FileChatMessgaeBean>();
        // Must run before any setData, because the scan reads fileTypeMap.
        setFileType();
        listview = (ListView) findViewById(R.id.listview);
        ll_item_back = (LinearLayout) findViewById(R.id.ll_item_back);
        divider = findViewById(R.id.divider);
    }

    /**
     * Appends to data without clearing it, so a second call on the same view adds the entries
     * again.
     */
    public void setData(String path) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // A missing path is created as a directory. listFiles on it then gives an empty
                // array, and the list stays empty.
                if (!file.exists()) {
                    file.mkdir();
                }
                File[] files = file.listFiles();
                // listFiles() returns null when the directory can't be read
                if (files == null) {
                    return;
                }
                List<FileChatMessgaeBean> listFolder = new ArrayList<FileChatMessgaeBean>();
                List<FileChatMessgaeBean> listFile = new ArrayList<FileChatMessgaeBean>();

                for (File myFile : files) {
                    // Keeps folders and files whose size is above zero, so empty files are never
                    // listed.
                    if (((InternalStorageListViewActivity) mContext).getFileSize(myFile) > 0 || myFile.isDirectory()) {
                        FileChatMessgaeBean fileChatMessgaeBean = new FileChatMessgaeBean();
                        fileChatMessgaeBean.setFileSize(((InternalStorageListViewActivity) mContext).getFileSize(myFile));
                        String fileName = myFile.getName();
                        fileChatMessgaeBean.setFileName(fileName);
                        // lastIndexOf returns -1 when there is no dot, so the whole name becomes
                        // the prefix. "README" gives "readme", which is not in the map, so the
                        // type is 0. "a.PDF" gives "pdf", so the type is 3. A name ending in a dot
                        // gives "", which is also type 0.
                        String prefix = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                        if (TextUtils.isEmpty(prefix) || fileTypeMap.get(prefix) == null || fileTypeMap.get(prefix) <= 0) {
                            fileChatMessgaeBean.setFileType(0);
                        } else {
                            fileChatMessgaeBean.setFileType(fileTypeMap.get(prefix));
                            fileChatMessgaeBean.setFileType(fileTypeMap.get(prefix));

                        }
                        fileChatMessgaeBean.setDirectory(myFile.isDirectory());
                        fileChatMessgaeBean.setFile(myFile);
                        if (fileChatMessgaeBean.isDirectory()) {
                            listFolder.add(fileChatMessgaeBean);
                        } else {
                            listFile.add(fileChatMessgaeBean);
                        }
                    }
                }

                // Folders go ahead of files; within each group the order is whatever listFiles
                // returned.
                data.addAll(listFolder);
                data.addAll(listFile);


                // When nothing qualifies, no adapter is set and the list shows nothing new.
                if (data.size() > 0) {
                    adapter = new MyAdapter(data);
                    // setAdapter must run on the UI thread, so it is posted from the worker
                    // thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listview.setAdapter(adapter);
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                }
                            });
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Reads the outer data list passed in, one row per entry.
     */
    class MyAdapter extends BaseAdapter {

        private List<FileChatMessgaeBean> data;

        public MyAdapter(List<FileChatMessgaeBean> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are recycled; the holder stored as the tag avoids repeating findViewById
            // for a reused row.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_internal_storage_listview, null);
                holder = new ViewHolder();
                holder.tv_fileName = (TextView) convertView.findViewById(R.id.tv_fileName);
                holder.tv_fileTime = (TextView) convertView.findViewById(R.id.tv_fileTime);
                holder.iv_add_file = (ImageView) convertView.findViewById(R.id.iv_add_file);
                holder.iv_folder = (ImageView) convertView.findViewById(R.id.iv_folder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final FileChatMessgaeBean fileChatMessgaeBean = data.get(position);

            boolean isFolder = fileChatMessgaeBean.isDirectory();
            String fileName = fileChatMessgaeBean.getFileName();
            String fileTime = FormatTimeUtils.formatTime(fileChatMessgaeBean.getFile().lastModified(), "yyyy-MM-dd");
            // Uses the activity's size-to-text formatting; an empty result leaves only the date in
            // the row.
            String fileSize = ((InternalStorageListViewActivity) mContext).getFileSize(fileChatMessgaeBean.getFileSize());
            // Set from the bean on every bind, so a recycled row shows this entry's selection and
            // not the previous one's.
            holder.iv_add_file.setImageResource(fileChatMessgaeBean.isSelected() ? R.mipmap.add_chat_group_friends_true : R.mipmap.add_chat_group_friends_false);

            if (isFolder) {
                holder.iv_add_file.setVisibility(View.GONE);
                holder.iv_folder.setImageResource(R.mipmap.folder);
                holder.tv_fileTime.setText(fileTime);
            } else {
                holder.iv_add_file.setVisibility(View.VISIBLE);
                holder.tv_fileTime.setText(fileTime + " " + (TextUtils.isEmpty(fileSize) ? "" : fileSize));
                String prefix = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                // Recomputes the icon from the name with the same prefix rule as the scan, so
                // unknown or missing extensions get fileImage[0].
                if (TextUtils.isEmpty(prefix) || fileTypeMap.get(prefix) == null || fileTypeMap.get(prefix) <= 0) {
                    holder.iv_folder.setImageResource(fileImage[0]);
                } else {
                    holder.iv_folder.setImageResource(fileImage[fileTypeMap.get(prefix)]);
                }
            }
            holder.tv_fileName.setText(fileName);
            final ViewHolder finalholder = holder;
            // Set again on every bind, so the listener captures this position's bean and holder.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isFolder = fileChatMessgaeBean.isDirectory();
                    final File file = fileChatMessgaeBean.getFile();
                    if (isFolder) {
                        // Opening a folder adds a new view with a back row on top of the
                        // activity's container. Going back removes it and shows the view
                        // underneath again.
                        internalStorageListView = new InternalStorageListView(mContext);
                        internalStorageListView.setData(file.getPath());
                        internalStorageListView.showBackView();
                        ((InternalStorageListViewActivity) mContext).getView().addView(internalStorageListView);
                    } else {
                        boolean result = fileChatMessgaeBean.isSelected();
                        if (result) {
                            fileChatMessgaeBean.setSelected(false);
                            ((InternalStorageListViewActivity) mContext).removeMessageFileList(fileChatMessgaeBean);
                        } else {
                            // The limit applies only when selecting; deselecting is always
                            // allowed. The count comes from the activity's list, so the five-file
                            // cap covers selections made in every nested view.
                            if (((InternalStorageListViewActivity) mContext).getMessageFileList().size() >= 5) {
                                ((BaseActivity) mContext).showToast("最多只能选择五个文件");
                                return;
                            }
                            fileChatMessgaeBean.setSelected(true);
                            ((InternalStorageListViewActivity) mContext).addMessageFileList(fileChatMessgaeBean);
                        }

                        // Updates just this row's icon through the holder instead of refreshing
                        // the whole list, then has the activity refresh its size text.
                        finalholder.iv_add_file.setImageResource(fileChatMessgaeBean.isSelected() ? R.mipmap.add_chat_group_friends_true : R.mipmap.add_chat_group_friends_false);
                        ((InternalStorageListViewActivity) mContext).setFileSizeText();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Needed for nested views only. The back row removes this instance from the activity
     * container, revealing the view beneath it.
     */
    public void showBackView() {
        ll_item_back.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        ll_item_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InternalStorageListViewActivity) mContext).getView().removeView(InternalStorageListView.this);
            }
        });
    }

    public ListView getListview() {
        return listview;
    }

    class ViewHolder {
        TextView tv_fileName;
        TextView tv_fileTime;
        ImageView iv_add_file;
        ImageView iv_folder;
    }

    /**
     * Returns "--" for non-positive times. If the full "yyyy-MM-dd HH:mm" string contains today's
     * date, it returns only the time; otherwise it returns "MM-dd". For example, today at 09:30
     * gives "09:30", and an earlier day gives something like "03-14".
     */
    private String getTime(long time) {
        if (time <= 0) {
            return "--";
        }
        String rightDate = FormatTimeUtils.formatTime(time, "yyyy-MM-dd HH:mm");
        String date = FormatTimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        String mmdd = FormatTimeUtils.formatTime(time, "MM-dd");
        String hhmm = FormatTimeUtils.formatTime(time, "HH:mm");
        if (rightDate.contains(date)) {
            date = hhmm;
        } else {
            date = mmdd;
        }
        return date;
    }

    /**
     * Keys are lowercase because the extension is lowercased before lookup. Each value must be a
     * valid index into fileImage.
     */
    private void setFileType() {
        fileTypeMap = new HashMap<>();
        fileTypeMap.put("txt", 1);
        fileTypeMap.put("doc", 4);
        fileTypeMap.put("docx", 4);
        fileTypeMap.put("dot", 4);
        fileTypeMap.put("dotx", 4);
        fileTypeMap.put("zip", 2);
        fileTypeMap.put("rar", 2);
        fileTypeMap.put("gzip", 2);
        fileTypeMap.put("7z", 2);
        fileTypeMap.put("tar", 2);
        fileTypeMap.put("gz", 2);
        fileTypeMap.put("xls", 5);
        fileTypeMap.put("xlsx", 5);
        fileTypeMap.put("xlsm", 5);
        fileTypeMap.put("vsd", 6);
        fileTypeMap.put("vss", 6);
        fileTypeMap.put("vst", 6);
        fileTypeMap.put("vdx", 6);
        fileTypeMap.put("vsx", 6);
        fileTypeMap.put("vtx", 6);
        fileTypeMap.put("ppt", 7);
        fileTypeMap.put("pptx", 7);
        fileTypeMap.put("ppsx", 7);
        fileTypeMap.put("pdf", 3);
        fileTypeMap.put("one", 8);
        fileTypeMap.put("mp3", 10);
        fileTypeMap.put("mp4", 11);
        fileTypeMap.put("psd", 9);
        fileTypeMap.put("bmp", 12);
        fileTypeMap.put("jpg", 12);
        fileTypeMap.put("jpeg", 12);
        fileTypeMap.put("png", 12);
        fileTypeMap.put("gif", 12);
    }
}
