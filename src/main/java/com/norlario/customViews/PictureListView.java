/*
 * Wraps a ListView whose PictureAdapter shows MessagePictureBean items from an internal list. The
 * adapter is built once in initView over that list. setData appends items to the list and
 * refreshes the adapter, and setItemClickListener forwards a PictureAdapter.TimeClickListener to
 * the adapter while keeping a reference to it.
 */
package com.norlario.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norlario.R;
import com.norlario.adapter.PictureAdapter;
import com.db.bean.im.MessagePictureBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片Item
 */
public class PictureListView extends RelativeLayout {

    private List<MessagePictureBean> list; //数据

    private ListView listview;
    private PictureAdapter adapter;
    private Context context;

    private PictureAdapter.TimeClickListener timeClickListener;

    public PictureListView(Context context) {
        super(context);
        initView(context);
    }

    public PictureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PictureListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context=context;

        LayoutInflater.from(context).inflate(R.layout.picture_listview,this,true);

        listview=(ListView)findViewById(R.id.listview);

        // The list is created before the adapter because the adapter is built over this same list,
        // and setData relies on that.
        list=new ArrayList<>();

        adapter=new PictureAdapter(context,list);
        listview.setAdapter(adapter);

    }

    public ListView getListview(){
        return listview;
    }

    /**
     * Appends without clearing or checking for duplicates, so repeated calls add to the items
     * already shown.
     */
    public void setData(List<MessagePictureBean> messagePictureBeanList){
        list.addAll(messagePictureBeanList);
        adapter.notifyDataSetChanged();
    }


    public PictureAdapter getAdapter(){
        return adapter;
    }

    /**
     * The listener is kept in a field and passed to the current adapter, which initView always
     * creates.
     */
    public void setItemClickListener(PictureAdapter.TimeClickListener timeClickListener){
        this.timeClickListener=timeClickListener;
        adapter.setItemClickListener(timeClickListener);
    }

}
