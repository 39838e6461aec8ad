/*
 * Builds a dialog anchored to the bottom with five NumberPicker columns (year, month, day, hour,
 * minute) and keeps each column bounded so the chosen moment stays between the start and end times
 * given to the constructor. The constructor parses both bounds and builds the views once. show()
 * or show(String) then fills the columns top-down through showAt, and each change on year, month,
 * day or hour recomputes the ranges of the later columns through updateRanges. Confirming reads
 * the five values into a Calendar and passes the Date to the ResultHandler. If the bounds failed
 * to parse, or start is after end, showing never opens the dialog and hands null to the handler
 * instead.
 */
package com.norlario.customViews.datePicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norlario.ConvenientApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间选择器：底部弹出，年/月/日(/时/分)滚轮，只能选择构造时给出的起止时间之间的时间
 */
public class CustomDatePicker {

    /**
     * 确定后回调所选时间，起止时间无法解析时回调null
     */
    public interface ResultHandler {
        void handle(Date date);
    }

    /**
     * Both bounds must use this pattern; show(String) also accepts a date-only string of ten
     * characters or fewer.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private Context context;
    private ResultHandler handler;
    private Dialog datePickerDialog;
    private NumberPicker year_pv, month_pv, day_pv, hour_pv, minute_pv;
    private Calendar startCalendar, endCalendar;
    /**
     * True only when both bounds parsed and start is not after end; both show methods check it
     * before touching any picker.
     */
    private boolean canAccess;
    /**
     * Applied to each column again in setRange, so later range changes keep the wrap setting
     * chosen in setIsLoop.
     */
    private boolean isLoop = true;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.CHINA);
        try {
            startCalendar = Calendar.getInstance();
            startCalendar.setTime(sdf.parse(startDate));
            endCalendar = Calendar.getInstance();
            endCalendar.setTime(sdf.parse(endDate));
            // Equal bounds are allowed and give every column a single value.
            canAccess = startCalendar.getTimeInMillis() <= endCalendar.getTimeInMillis();
        } catch (ParseException e) {
            // A parse failure on either bound lands here. The calendars are then never read,
            // because both show methods return before reaching showAt.
            canAccess = false;
        }
        initDialog();
    }

    private void initDialog() {
        datePickerDialog = new Dialog(context);
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setCancelable(true);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // 标题栏：取消 / 选择时间 / 确定
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = ConvenientApplication.dpToPx(15);
        titleBar.setPadding(padding, 0, padding, 0);
        TextView tv_cancel = createText("取消", Color.parseColor("#999999"), Gravity.LEFT);
        TextView tv_title = createText("选择时间", Color.parseColor("#333333"), Gravity.CENTER);
        TextView tv_select = createText("确定", Color.parseColor("#333333"), Gravity.RIGHT);
        // Three cells of equal weight and 48dp height, so the title stays centered whatever the
        // widths of the button texts.
        titleBar.addView(tv_cancel, new LinearLayout.LayoutParams(0, ConvenientApplication.dpToPx(48), 1));
        titleBar.addView(tv_title, new LinearLayout.LayoutParams(0, ConvenientApplication.dpToPx(48), 1));
        titleBar.addView(tv_select, new LinearLayout.LayoutParams(0, ConvenientApplication.dpToPx(48), 1));
        root.addView(titleBar);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        year_pv = createPicker(pickers, "年");
        month_pv = createPicker(pickers, "月");
        day_pv = createPicker(pickers, "日");
        hour_pv = createPicker(pickers, "时");
        minute_pv = createPicker(pickers, "分");
        root.addView(pickers);

        datePickerDialog.setContentView(root);
        Window window = datePickerDialog.getWindow();
        // Bottom gravity plus full width makes the dialog sit like a sheet along the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
            }
        });
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar selected = Calendar.getInstance();
                // clear() drops the seconds and milliseconds left over from getInstance, so the
                // returned Date falls exactly on the minute.
                selected.clear();
                // The month picker holds 1 to 12 while Calendar months start at 0, hence the minus
                // one.
                selected.set(year_pv.getValue(), month_pv.getValue() - 1, day_pv.getValue(),
                        hour_pv.getValue(), minute_pv.getValue());
                handler.handle(selected.getTime());
                datePickerDialog.dismiss();
            }
        });

        NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // 改动某一列后，后面各列的可选范围随之改变
                updateRanges();
            }
        };
        year_pv.setOnValueChangedListener(onValueChangeListener);
        month_pv.setOnValueChangedListener(onValueChangeListener);
        day_pv.setOnValueChangedListener(onValueChangeListener);
        // The minute column gets no listener because no other column depends on it.
        hour_pv.setOnValueChangedListener(onValueChangeListener);
    }

    private TextView createText(String text, int color, int gravity) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(16);
        textView.setTextColor(color);
        textView.setGravity(gravity | Gravity.CENTER_VERTICAL);
        return textView;
    }

    private NumberPicker createPicker(LinearLayout parent, final String unit) {
        NumberPicker numberPicker = new NumberPicker(context);
        // Blocks the picker's inner text field from taking focus, so values change only by
        // scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Years show as plain numbers and the other columns pad to two digits; for
                // example, month 5 shows as 05月.
                return ("年".equals(unit) ? String.valueOf(value) : String.format(Locale.CHINA, "%02d", value)) + unit;
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        parent.addView(numberPicker, lp);
        return numberPicker;
    }

    /**
     * 按已选的年、月、日、时，把后面各列限制在起止时间之内
     */
    private void updateRanges() {
        // Each column is bound by the start or end time only while every earlier column sits
        // exactly on that bound; otherwise it gets its full natural range.
        int year = year_pv.getValue();
        boolean isStartYear = year == startCalendar.get(Calendar.YEAR);
        boolean isEndYear = year == endCalendar.get(Calendar.YEAR);
        setRange(month_pv, isStartYear ? startCalendar.get(Calendar.MONTH) + 1 : 1,
                isEndYear ? endCalendar.get(Calendar.MONTH) + 1 : 12);

        // Read after the month range is applied, so a value clamped by the new range is the one
        // used for the day bounds; the same order holds for day and hour below.
        int month = month_pv.getValue();
        boolean isStartMonth = isStartYear && month == startCalendar.get(Calendar.MONTH) + 1;
        boolean isEndMonth = isEndYear && month == endCalendar.get(Calendar.MONTH) + 1;
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.clear();
        monthCalendar.set(year, month - 1, 1);
        // Days come from the real length of the month, so February 2024 gives 29 and February 2023
        // gives 28.
        int daysOfMonth = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Example: with start 2023-03-15 10:30, end 2024-02-10 08:00, year 2023 and month 3,
        // months span 3 to 12 and days 15 to 31. Hours span 0 to 23 unless day 15 is picked, and
        // then they span 10 to 23.
        setRange(day_pv, isStartMonth ? startCalendar.get(Calendar.DAY_OF_MONTH) : 1,
                isEndMonth ? endCalendar.get(Calendar.DAY_OF_MONTH) : daysOfMonth);

        int day = day_pv.getValue();
        boolean isStartDay = isStartMonth && day == startCalendar.get(Calendar.DAY_OF_MONTH);
        boolean isEndDay = isEndMonth && day == endCalendar.get(Calendar.DAY_OF_MONTH);
        setRange(hour_pv, isStartDay ? startCalendar.get(Calendar.HOUR_OF_DAY) : 0,
                isEndDay ? endCalendar.get(Calendar.HOUR_OF_DAY) : 23);

        int hour = hour_pv.getValue();
        boolean isStartHour = isStartDay && hour == startCalendar.get(Calendar.HOUR_OF_DAY);
        boolean isEndHour = isEndDay && hour == endCalendar.get(Calendar.HOUR_OF_DAY);
        setRange(minute_pv, isStartHour ? startCalendar.get(Calendar.MINUTE) : 0,
                isEndHour ? endCalendar.get(Calendar.MINUTE) : 59);
    }

    /**
     * The minimum is set before the maximum for every column, and callers read a column's value
     * only after its range is set.
     */
    private void setRange(NumberPicker numberPicker, int min, int max) {
        // setMinValue/setMaxValue会把当前值收进新范围
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        // Re-applied after each range change, so the isLoop choice follows the new bounds.
        numberPicker.setWrapSelectorWheel(isLoop);
    }

    /**
     * 是否显示时和分
     */
    public void showSpecificTime(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        // Hidden columns still keep their values: confirming still reads hour and minute, which
        // hold whatever showAt set.
        hour_pv.setVisibility(visibility);
        minute_pv.setVisibility(visibility);
    }

    /**
     * 是否允许循环滚动
     */
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
        year_pv.setWrapSelectorWheel(isLoop);
        month_pv.setWrapSelectorWheel(isLoop);
        day_pv.setWrapSelectorWheel(isLoop);
        hour_pv.setWrapSelectorWheel(isLoop);
        minute_pv.setWrapSelectorWheel(isLoop);
    }

    /**
     * 显示选择器，停在结束时间
     */
    public void show() {
        if (!canAccess) {
            // Failure is reported through the same handler as a null date rather than by an
            // exception.
            handler.handle(null);
            return;
        }
        showAt(endCalendar);
    }

    /**
     * 显示选择器，停在给定的时间
     *
     * @param time "yyyy-MM-dd"，或带时分的"yyyy-MM-dd HH:mm"
     */
    public void show(String time) {
        if (!canAccess) {
            handler.handle(null);
            return;
        }
        Calendar selected = Calendar.getInstance();
        try {
            // Strings longer than ten characters are parsed with hours and minutes; shorter ones
            // are parsed as a date only, which gives midnight.
            String format = time.length() > 10 ? FORMAT : "yyyy-MM-dd";
            selected.setTime(new SimpleDateFormat(format, Locale.CHINA).parse(time));
        } catch (ParseException e) {
            handler.handle(null);
            return;
        }
        // 超出范围时停在最近的边界
        if (selected.before(startCalendar)) selected = startCalendar;
        // Checked after the start clamp. Because canAccess guarantees start is not after end, at
        // most one of the two assignments takes effect, and showAt only reads the bound it is
        // given.
        if (selected.after(endCalendar)) selected = endCalendar;
        showAt(selected);
    }

    private void showAt(Calendar calendar) {
        // Columns are filled top-down, and each setValue is followed by updateRanges so the next
        // column's bounds already match the chosen prefix before its own value is set. setValue
        // does not fire the change listener, which is why updateRanges is called explicitly each
        // time.
        setRange(year_pv, startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR));
        year_pv.setValue(calendar.get(Calendar.YEAR));
        updateRanges();
        month_pv.setValue(calendar.get(Calendar.MONTH) + 1);
        updateRanges();
        day_pv.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        updateRanges();
        hour_pv.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        updateRanges();
        // Minute needs no updateRanges afterwards because no column depends on it.
        minute_pv.setValue(calendar.get(Calendar.MINUTE));
        datePickerDialog.show();
    }
}
