/*
 * Shows one page of expression strings as a seven-column grid and forwards taps to the hosting
 * chat screen. newInstance puts the page's strings into the fragment arguments, and onCreateView
 * reads them back so both the adapter and the click handler use the same list. A cell holding the
 * delete marker shows a backspace glyph, and tapping it asks the host to remove text instead of
 * inserting it.
 */
package com.norlario.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.activity.ChatActivity;

import java.util.ArrayList;

/**
 * 表情面板的一页：7列的表情格子，点击把表情插入聊天输入框的光标处，"delete"格删除光标前一个字符。
 * 宿主必须是ChatActivity。
 */
public class ChatInputMenuExpressionContentFragment extends BaseFragment {

    private static final String KEY_EXPRESSIONS = "expressions";
    // 删除键在数据中的标记，见ChatInputMenuExpressionFragment.setData
    private static final String DELETE = "delete";

    /**
     * Filled from the arguments in onCreateView. The click handler indexes it by grid position,
     * which matches the adapter order because the adapter shows this list unchanged.
     */
    private ArrayList<String> expressions;

    public static ChatInputMenuExpressionContentFragment newInstance(ArrayList<String> expressions) {
        ChatInputMenuExpressionContentFragment fragment = new ChatInputMenuExpressionContentFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments rather than only in a field, so the list is still there when the
        // system recreates the fragment.
        bundle.putStringArrayList(KEY_EXPRESSIONS, expressions);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        expressions = getArguments().getStringArrayList(KEY_EXPRESSIONS);

        GridView gridView = new GridView(context);
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER);
        // A transparent selector hides the default highlight when a cell is pressed.
        gridView.setSelector(android.R.color.transparent);
        gridView.setAdapter(new ArrayAdapter<String>(context, 0, expressions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) convertView;
                if (textView == null) {
                    textView = new TextView(context);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(24);
                    // Fixed 48dp height keeps rows even whatever the glyph; -1 fills the column
                    // width.
                    textView.setLayoutParams(new AbsListView.LayoutParams(-1, ConvenientApplication.dpToPx(48)));
                }
                String expression = getItem(position);
                // 删除键显示退格符号
                textView.setText(DELETE.equals(expression) ? "\u232B" : expression);
                return textView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into expressions, the same list the adapter displays.
                String expression = expressions.get(position);
                if (DELETE.equals(expression)) {
                    ((ChatActivity) context).deleteEditTextContent();
                } else {
                    ((ChatActivity) context).setEditTextContent(expression);
                }
            }
        });
        return gridView;
    }
}
