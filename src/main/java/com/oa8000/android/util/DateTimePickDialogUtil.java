/*
 * Opens a dialog with a date picker, a time picker, or both, seeded from the text view's current
 * value, and on confirm writes the picked value back. The mode is an index into PATTERNS, used
 * both to parse the existing text and to format the result.
 */
package com.oa8000.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.TextView;

import com.oa8000.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择框：选好后把日期或时间写入文本框
 */
public class DateTimePickDialogUtil {

    /** mode为1时写入"yyyy-MM-dd"，2时写入"HH:mm"，3时写入"yyyy-MM-dd HH:mm" */
    private static final String[] PATTERNS = {null, "yyyy-MM-dd", "HH:mm", "yyyy-MM-dd HH:mm"};

    private final Activity activity;
    private final String initDateTime;

    /**
     * @param initDateTime 初始值，"yyyy-MM-dd HH:mm"；文本框已有合法值时用文本框的值
     */
    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    /** 只选日期，写入"yyyy-MM-dd" */
    public void datePicKDialog(TextView inputText) {
        dateTimePicKDialog(inputText, 1);
    }

    /**
     * Mode 1 shows only the date picker, 2 only the time picker and 3 both; a hidden picker still
     * holds its seeded value.
     */
    public void dateTimePicKDialog(final TextView inputText, final int mode) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(initial(inputText.getText().toString(), mode));
        View view = View.inflate(activity, R.layout.date_time_picker, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        // The 24-hour view matches the HH pattern used for output.
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        // Visibility is the only difference between modes here; both pickers are always
        // initialised.
        datePicker.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
        timePicker.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
        new AlertDialog.Builder(activity)
                .setTitle(inputText.getText())
                .setView(view)
                .setPositiveButton(R.string.date_time_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        // Seconds are set to 0; in mode 2 the date comes from the hidden picker,
                        // and the HH:mm pattern leaves it out of the text.
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getHour(), timePicker.getMinute(), 0);
                        inputText.setText(new SimpleDateFormat(PATTERNS[mode]).format(picked.getTime()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * 文本框里的日期或时间，不合法时用初始值
     */
    private Date initial(String text, int mode) {
        try {
            // Parses with the mode's own pattern, so text in another layout, such as a full
            // date-time in mode 1, counts as invalid unless its leading part matches.
            return new SimpleDateFormat(PATTERNS[mode]).parse(text);
        } catch (ParseException e) {
            try {
                // Falls back to initDateTime in the full pattern and then to the current time, so
                // the dialog always opens on some value.
                return new SimpleDateFormat(PATTERNS[3]).parse(initDateTime);
            } catch (ParseException e2) {
                return new Date();
            }
        }
    }
}
