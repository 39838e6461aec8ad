/*
 * Shows the image messages of one chat as a grid grouped by age, with a floating date label that
 * follows scrolling. initView reads the "userId" and "chatType" extras and loads that chat's image
 * messages from DBClient. It puts each one into a today, this week, this month or older group,
 * using the period start times from FormatTimeUtils. setData then flattens each non-empty group
 * into the list field as a header entry followed by rows of up to four pictures. A scroll listener
 * reads the row at the top of the view to decide whether the floating label shows and what text it
 * holds.
 */
package com.norlario.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.customViews.PictureListView;
import com.norlario.utils.FormatTimeUtils;
import com.db.DBClient;
import com.db.bean.im.MessagePictureBean;
import com.db.bean.im.PictureBean;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBImageMessageBoby;
import com.db.utils.DBChatType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PictureListViewActivity extends ActivityGlobalFrame {
    private View view;
    private PictureListView pictureListView;
    private TextView tv_time;
    private String userId;
    private DBChatType dbChatType;
    private RelativeLayout rl_time_part;
    /**
     * Flat rows for PictureListView: header beans carry only a time label, and picture rows carry
     * up to four PictureBean objects and no time. setData appends to it, and initView reads it
     * only after all four setData calls.
     */
    private List<MessagePictureBean> list;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_picture_listview, null);

        getTitleMain().titleSetTitleText("聊天图片");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        userId = getIntent().getStringExtra("userId");
        // Both extras are read before initView, which passes them to the database query.
        dbChatType = (DBChatType) getIntent().getSerializableExtra("chatType");
        initView();
        return view;
    }

    private void initView() {
        list = new ArrayList<>();
        pictureListView = (PictureListView) view.findViewById(R.id.pictureListView);
        rl_time_part = (RelativeLayout) view.findViewById(R.id.rl_time_part);
        tv_time = (TextView) view.findViewById(R.id.tv_time);

        // A null result leaves the screen with no data and no scroll listener.
        List<DBMessage> dbMessageList = DBClient.getInstance().getChatMessageImageWithUserId(userId, dbChatType);
        if (dbMessageList != null) {
            final List<PictureBean> pictureList = new ArrayList<>();
            Date dayBegin = FormatTimeUtils.getDayBegin();
            final List<PictureBean> dayPictureList = new ArrayList<>();
            Date beginDayOfWeek = FormatTimeUtils.getBeginDayOfWeek();
            final List<PictureBean> weekPictureList = new ArrayList<>();
            Date beginDayOfMonth = FormatTimeUtils.getBeginDayOfMonth();
            final List<PictureBean> monthPictureList = new ArrayList<>();
            for (DBMessage dbMessage : dbMessageList) {
                DBImageMessageBoby dbImageMessageBoby = (DBImageMessageBoby) dbMessage.getDbObjectMessage();
                // Messages whose image body is null are skipped and produce no picture.
                if (dbImageMessageBoby != null) {
                    PictureBean picture = new PictureBean();
                    picture.setOriginalFilePath(dbImageMessageBoby.getOriginalFilePath());
                    picture.setOriginalUrl(dbImageMessageBoby.getOriginalUrl());
                    picture.setThumbnailFilePath(dbImageMessageBoby.getThumbnailFilePath());
                    picture.setThumbnailUrl(dbImageMessageBoby.getThumbnailUrl());
                    picture.setMessageId(dbMessage.getDbObjectMessage().getMessageId());
                    picture.setChatTime(String.valueOf(dbMessage.getChatTime()));
                    long chatTime = dbMessage.getChatTime();
                    // Checks run newest first with strict greater-than, so each picture lands in
                    // the first group whose boundary it passes. A message sent exactly at the
                    // start of today goes to the week group, and anything not after the month
                    // start goes to the older group.
                    if (chatTime > dayBegin.getTime()) {
                        dayPictureList.add(picture);
                    } else if (chatTime > beginDayOfWeek.getTime()) {
                        weekPictureList.add(picture);
                    } else if (chatTime > beginDayOfMonth.getTime()) {
                        monthPictureList.add(picture);
                    } else {
                        pictureList.add(picture);
                    }
                }
            }
            // The order of these calls sets the order on screen: today, this week, this month,
            // then older. Empty groups add nothing, not even a header.
            setData(dayPictureList, 0);
            setData(weekPictureList, 1);
            setData(monthPictureList, 2);
            setData(pictureList, 3);
            if (list.size() > 0) {
                pictureListView.setData(list);
                // Keeps the first header's label so the scroll listener can tell when that header
                // row is at the top, where the floating label would repeat it.
                final String firstTime = list.get(0).getTime();
                tv_time.setText(firstTime);
                pictureListView.getListview().setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        MessagePictureBean messagePictureBean = (MessagePictureBean) pictureListView.getAdapter().getItem(firstVisibleItem);
                        if (messagePictureBean != null) {
                            if (!TextUtils.isEmpty(messagePictureBean.getTime()) && messagePictureBean.getTime().equals(firstTime)) {
                                // Hidden only when the top row is a header labelled like the first
                                // one, which shows the same text itself; every other top row,
                                // picture rows included, shows the floating label.
                                rl_time_part.setVisibility(View.INVISIBLE);
                            } else {
                                rl_time_part.setVisibility(View.VISIBLE);
                            }
                            // A header row shows its own label; otherwise the label comes from
                            // whichever group holds the row's first picture; rows that do not
                            // match any of the first three groups show the date of the first
                            // older picture.
                            if (!TextUtils.isEmpty(messagePictureBean.getTime())) {
                                tv_time.setText(messagePictureBean.getTime());
                            } else if (dayPictureList.contains(messagePictureBean.getPic_1())) {
                                tv_time.setText("今日");
                            } else if (weekPictureList.contains(messagePictureBean.getPic_1())) {
                                tv_time.setText("本周");
                            } else if (monthPictureList.contains(messagePictureBean.getPic_1())) {
                                tv_time.setText("本月");
                            } else if (pictureList.size() > 0) {
                                tv_time.setText(FormatTimeUtils.formatTime(Long.parseLong(pictureList.get(0).getChatTime()), "yyyy-MM-dd"));
                            } else {
                                tv_time.setText("");
                            }
                        }else {
                            // A null item keeps the floating label visible, with whatever text it
                            // last had.
                            rl_time_part.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Appends one group to list. The header label is fixed for types 0 to 2; for type 3 it is the
     * first older picture's chat time formatted as a date, and any other type leaves it unset.
     * Rows of four pictures follow the header.
     */
    private void setData(List<PictureBean> pictureList, int type) {
        int pictureSize = pictureList.size();
        if (pictureSize > 0) {
            MessagePictureBean time = new MessagePictureBean();
            switch (type) {
                case 0:
                    time.setTime("今日");
                    break;
                case 1:
                    time.setTime("本周");
                    break;
                case 2:
                    time.setTime("本月");
                    break;
                case 3:
                    // Parses the chatTime string that initView stored with String.valueOf back
                    // into milliseconds before formatting it as year-month-day.
                    time.setTime(FormatTimeUtils.formatTime(Long.parseLong(pictureList.get(0).getChatTime()), "yyyy-MM-dd"));
                    break;
            }
            list.add(time);
            // 每行显示4张图片
            int num = pictureSize / 4;
            int sy = pictureSize % 4;
            // The row count is the size divided by four, rounded up: 6 pictures give 1 full row
            // plus 1 for the remainder 2, so 2 rows.
            if (sy != 0) {
                num += 1;
            }
            for (int i = 0; i < num; i++) {
                MessagePictureBean messagePictureBean = null;
                // A short last row throws IndexOutOfBoundsException at its first missing index, so
                // the slots already set keep their pictures and later ones stay unset. With 6
                // pictures, row 1 gets pic_1 and pic_2 from indices 4 and 5, then index 6 throws.
                try {
                    messagePictureBean = new MessagePictureBean();
                    messagePictureBean.setPic_1(pictureList.get(i * 4 + 0));
                    messagePictureBean.setPic_2(pictureList.get(i * 4 + 1));
                    messagePictureBean.setPic_3(pictureList.get(i * 4 + 2));
                    messagePictureBean.setPic_4(pictureList.get(i * 4 + 3));
                    list.add(messagePictureBean);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    // Because i stays below the rounded-up row count, index i*4 always exists, so
                    // pic_1 is set on every row that reaches this catch and the partial row is
                    // added.
                    if (messagePictureBean != null && messagePictureBean.getPic_1() != null) {
                        list.add(messagePictureBean);
                    }
                }
            }
        }
    }
}
