/*
 * Binds a list of PictureBean file entries into rows of item_files_listview. Each row shows the
 * file name, a type icon, an optional sender, the chat time and a readable size. The type chosen
 * at construction sets per-row behaviour: the all-files and chat-files modes only mark which
 * entries are local. The local-file mode adds an open/close toggle that shows or hides a delete
 * area and keeps the open state on the bean itself. Rows are recycled through a ViewHolder kept in
 * the view's tag, and getFileSize and colorfulText build the secondary text line.
 */
package com.norlario.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.customViews.FilesListView;
import com.norlario.utils.StringUtils;
import com.db.bean.im.PictureBean;
import com.db.messageEntity.message.DBFileMessageBoby;

import java.util.List;

public class FilesListViewAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and, in colorfulText, to read the highlight colour from resources.
     */
    private Context mContext;
    private FilesListViewAdapterCallback filesListViewAdapterCallback;

    /**
     * Backing list, held by reference; getCount, getItem and getView read it directly, so it must
     * be non-null, and the owner must call notifyDataSetChanged after changing it.
     */
    private List<PictureBean> list = null;

    /**
     * Display mode, compared in getView against FilesListView.TYPE_ALL_FILE, TYPE_LOCAL_FILE and
     * TYPE_CHAT_FILE; any other value leaves the mode-specific views of a recycled row as they
     * were.
     */
    private int type;

    /**
     * Icon table indexed directly by DBFileMessageBoby.getFileType(), so file types must lie in
     * 0..12, the thirteen entries here, with index 0 being message_file_normal.
     */
    private int[] fileImage = {R.mipmap.message_file_normal, R.mipmap.message_file_txt, R.mipmap.message_file_zip, R.mipmap.message_file_pdf,
            R.mipmap.message_file_word, R.mipmap.message_file_excel, R.mipmap.message_file_visio, R.mipmap.message_file_ppt
            , R.mipmap.message_file_onenote, R.mipmap.message_file_psd, R.mipmap.message_file_audio, R.mipmap.message_file_video,
            R.mipmap.message_file_image};

    public FilesListViewAdapter(Context mContext, List<PictureBean> list, int type) {
        this.mContext = mContext;
        this.list = list;
        this.type = type;
    }

    public void setFilesListViewAdapterCallback(FilesListViewAdapterCallback filesListViewAdapterCallback) {
        this.filesListViewAdapterCallback = filesListViewAdapterCallback;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        final PictureBean picture = list.get(position);

        // Inflate and look up child views only for a fresh row; a recycled row carries its
        // ViewHolder in its tag, so findViewById runs once per row view.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_files_listview, null);
            viewHolder.iv_add_file = (ImageView) convertView.findViewById(R.id.iv_add_file);
            viewHolder.iv_file = (ImageView) convertView.findViewById(R.id.iv_file);

            viewHolder.iv_open_file_state = (ImageView) convertView.findViewById(R.id.iv_open_file_state);
            viewHolder.iv_localFile = (ImageView) convertView.findViewById(R.id.iv_localFile);

            viewHolder.tv_fileName = (TextView) convertView.findViewById(R.id.tv_fileName);
            viewHolder.tv_fileSize = (TextView) convertView.findViewById(R.id.tv_fileSize);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.ll_file_delete = (LinearLayout) convertView.findViewById(R.id.ll_file_delete);
            viewHolder.ll_file_information = (LinearLayout) convertView.findViewById(R.id.ll_file_information);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String fileTime = picture.getFileTime();
        // A null or empty time hides the view; otherwise it is set back to VISIBLE because a
        // recycled row may have hidden it.
        if (TextUtils.isEmpty(fileTime)) {
            viewHolder.tv_time.setVisibility(View.GONE);
        } else {
            viewHolder.tv_time.setText(fileTime);
            viewHolder.tv_time.setVisibility(View.VISIBLE);
        }

        DBFileMessageBoby dbFileMessageBoby = picture.getDbFileMessageBoby();

        int fileType = dbFileMessageBoby.getFileType();
        String fileName = dbFileMessageBoby.getFileName();
        long fileSize = dbFileMessageBoby.getFileSize();

        viewHolder.tv_fileName.setText(fileName);

        viewHolder.iv_file.setImageResource(fileImage[fileType]);

        String fromName = picture.getFromName();

        // Without a sender the line is chat time plus size; with one, a fixed three-character
        // prefix and the sender name come first and colorfulText colours the name, e.g. sender abc
        // gets a span over characters 3 to 6.
        if (TextUtils.isEmpty(fromName)) {
            viewHolder.tv_fileSize.setText(picture.getChatTime() + " " + getFileSize(fileSize));
        } else {
            String str = "来自 " + fromName + " " + picture.getChatTime() + " " + getFileSize(fileSize);
            viewHolder.tv_fileSize.setText(colorfulText(str, fromName));
        }

        switch (type) {
            case FilesListView.TYPE_ALL_FILE:

                viewHolder.iv_open_file_state.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the marker's space, so the row keeps its width
                // whether the entry is local or not.
                viewHolder.iv_localFile.setVisibility(picture.isLocalFile() ? View.VISIBLE : View.INVISIBLE);
                break;
            case FilesListView.TYPE_LOCAL_FILE:
                viewHolder.iv_open_file_state.setVisibility(View.VISIBLE);
                // The initial state comes from the bean, so a row that scrolls away and back shows
                // the same open or closed state.
                if (picture.isOpen()) {
                    viewHolder.ll_file_delete.setVisibility(View.VISIBLE);
                    viewHolder.iv_open_file_state.setImageResource(R.mipmap.file_open);
                } else {
                    viewHolder.ll_file_delete.setVisibility(View.GONE);
                    viewHolder.iv_open_file_state.setImageResource(R.mipmap.file_close);
                }


                // Captured as final so the anonymous listener can reach this row's views; a new
                // listener is set on every bind, so it always refers to the bean now shown.
                final ViewHolder holder = viewHolder;

                viewHolder.iv_open_file_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag on the bean and updates the icon and delete area in
                        // place, with no notifyDataSetChanged needed.
                        boolean fileDeleteView = picture.isOpen();
                        if (fileDeleteView) {
                            picture.setOpen(false);
                            holder.iv_open_file_state.setImageResource(R.mipmap.file_close);
                            holder.ll_file_delete.setVisibility(View.GONE);
                        } else {
                            picture.setOpen(true);
                            holder.iv_open_file_state.setImageResource(R.mipmap.file_open);
                            holder.ll_file_delete.setVisibility(View.VISIBLE);

                        }
                    }
                });

                //点击文件详情
                viewHolder.ll_file_information.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                //点击删除文件
                viewHolder.ll_file_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case FilesListView.TYPE_CHAT_FILE:

                viewHolder.iv_open_file_state.setVisibility(View.GONE);
                viewHolder.iv_localFile.setVisibility(picture.isLocalFile() ? View.VISIBLE : View.INVISIBLE);
                break;
            default:
                break;
        }

        // Hides the divider under the last row only: with 5 items, position 4 gives 4 + 1 == 5.
        viewHolder.divider.setVisibility(list.size() == position + 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * Holds the child views of one row; attached with setTag when the row is first inflated.
     */
    static final class ViewHolder {
        ImageView iv_add_file;
        ImageView iv_file;
        ImageView iv_open_file_state;
        ImageView iv_localFile;
        TextView tv_fileName;
        TextView tv_fileSize;
        TextView tv_time;
        LinearLayout ll_file_delete;
        LinearLayout ll_file_information;
        View divider;
    }

    //获取文件大小
    private String getFileSize(long fileSize) {
        // Picks the unit by steps of 1024. Under 1 KB the raw byte count is printed as a double,
        // e.g. 512 gives 512.0B. 2048 is 2.0 KB and below 1 MB, so it goes through
        // StringUtils.getInterceptOne with KB. 3145728 is 3.0 MB and takes the MB branch.
        String fileSizeSrt;
        double fileSizeByte = Double.valueOf(fileSize);
        double fileSizeKB = fileSizeByte / 1024;
        double fileSizeMB = fileSizeKB / 1024;
        if (fileSizeKB < 1) {
            fileSizeSrt = fileSizeByte + "B";
        } else if (fileSizeKB > 0 && fileSizeMB < 1) {
            fileSizeSrt = StringUtils.getInterceptOne(fileSizeKB) + "KB";
        } else {
            fileSizeSrt = StringUtils.getInterceptOne(fileSizeMB) + "MB";
        }
        return fileSizeSrt;
    }


    /**
     * Callback type accepted by setFilesListViewAdapterCallback; deleteFile takes the bean of a
     * single row.
     */
    public interface FilesListViewAdapterCallback {
        void deleteFile(PictureBean picture);
    }

    /**
     * Returns a SpannableString with the first occurrence of colorSpanText in app_main_color, or
     * the plain text when either string is empty or the text lacks it. SPAN_INCLUSIVE_EXCLUSIVE
     * makes characters inserted at the span's start take the colour, but not those inserted at its
     * end.
     */
    private CharSequence colorfulText(String text, String colorSpanText) {
        CharSequence c;
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(colorSpanText) && text.contains(colorSpanText)) {
            c = new SpannableString(text);
            int mStartPosition = text.indexOf(colorSpanText, 0);
            // contains has already confirmed a match, so indexOf cannot return -1 here.
            if (mStartPosition != -1) {
                int mFinishPosition = mStartPosition + colorSpanText.length();
                ((Spannable) c).setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.app_main_color)),
                        mStartPosition, mFinishPosition, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            c = text;
        }

        return c;
    }
}
