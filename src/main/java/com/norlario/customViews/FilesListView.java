/*
 * Wraps a ListView inflated from files_listview and keeps one list of PictureBean items that feeds
 * its adapter. setData has to come first: it empties and refills the list, then builds a new
 * FilesListViewAdapter with the given type. Until then, addData's refresh and
 * setFilesListViewAdapterCallback do nothing, because both skip a null adapter.
 */
package com.norlario.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norlario.R;
import com.norlario.adapter.FilesListViewAdapter;
import com.db.bean.im.PictureBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表
 */

public class FilesListView extends RelativeLayout {

    public static final int TYPE_ALL_FILE = 1;
    public static final int TYPE_LOCAL_FILE = 2;
    public static final int TYPE_CHAT_FILE = 3;

    private Context context;
    private ListView listview;

    private FilesListViewAdapter adapter;

    private List<PictureBean> list;


    public FilesListView(Context context) {
        super(context);
        initView(context);
    }

    public FilesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FilesListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context mContext) {
        this.context = mContext;
        LayoutInflater.from(context).inflate(R.layout.files_listview, this);
        list = new ArrayList<>();
        listview = (ListView) findViewById(R.id.listview);
    }

    /**
     * The list is cleared before the copy, so earlier items are dropped. A new adapter replaces
     * the old one, so a callback set earlier is lost and must be set again after this call.
     */
    public void setData(List<PictureBean> pictureList, int type) {
        clearList();
        list.addAll(pictureList);
        adapter = new FilesListViewAdapter(context, list, type);
        listview.setAdapter(adapter);
    }

    public void clearList() {
        if (list != null) {
            list.clear();
        }
    }

    /**
     * Before the first setData no adapter exists, and the clearList inside setData discards
     * anything added here.
     */
    public void addData(PictureBean pictureBean) {
        list.add(pictureBean);
        setUpdataListView();
    }


    /**
     * Only reaches the adapter that exists now, so call it after setData.
     */
    public void setFilesListViewAdapterCallback(FilesListViewAdapter.FilesListViewAdapterCallback callback) {
        if (adapter != null) {
            adapter.setFilesListViewAdapterCallback(callback);
        }
    }

    public void setUpdataListView() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public List<PictureBean> getData() {
        return list;
    }

    public ListView getListview() {
        return listview;
    }

    public FilesListViewAdapter getAdapter() {
        return adapter;
    }
}
