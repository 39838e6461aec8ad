/*
 * A key/value row built from view_my_order_item_child, where the key label can come from the first
 * attribute of the MyOrderItemChildViewAttrs styleable in XML. Both texts can be replaced at run
 * time through setKeyContent and setValueContent.
 */
package com.norlario.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlario.R;

public class MyOrderItemChildView extends LinearLayout {

    private String keyName;

    private TextView tv_value_content, tv_key_name;

    public MyOrderItemChildView(Context context) {
        super(context);
        init(context);
    }

    public MyOrderItemChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute is read before init because init applies keyName. With the one-argument
        // constructor keyName stays null, and the label keeps its text from the layout.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyOrderItemChildViewAttrs);
        keyName = typedArray.getString(0);
        typedArray.recycle();

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_my_order_item_child, this);

        tv_value_content = (TextView) findViewById(R.id.tv_value_content);
        tv_key_name = (TextView) findViewById(R.id.tv_key_name);

        // An empty or missing attribute leaves the layout's own label in place instead of blanking
        // it.
        if (!TextUtils.isEmpty(keyName))
            tv_key_name.setText(keyName);
    }


    public void setValueContent(String str) {
        tv_value_content.setText(str);
    }

    public void setKeyContent(String str){
        tv_key_name.setText(str);
    }

}
