/*
 * A React Native date picker view built on the Android DatePicker, with the calendar view hidden.
 * It starts on the current date and sends a topChange event with year, month and day to JavaScript
 * whenever the shown date differs from the last one it stored. setOptions, fed from the manager's
 * options prop, sets the limits and the date. It stores that date in the same fields first, so its
 * own updateDate is not sent back as a change.
 */
package com.torverex.datepicker;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.DatePicker;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.torverex.base.utils.ReactUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FCTDatePickerComponent extends DatePicker {

    public static final String TAG = "FCTDatePicker";

    /**
     * Last date sent or set. The month is zero-based as in Calendar, so March is 2. All three
     * start at 0, so the first real change always differs.
     */
    private int mYear;

    private int mMonth;

    private int mDay;

    private long mMinDate;

    private long mMaxDate;


    public FCTDatePickerComponent(Context context) {
        super(context);
        setCalendarViewShown(false);
        Calendar calendar = Calendar.getInstance();
        int y   = calendar.get(Calendar.YEAR);
        int m   = calendar.get(Calendar.MONTH);
        int d   = calendar.get(Calendar.DAY_OF_MONTH);
        init(y, m, d, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Skips dates already stored, such as the one setOptions has just applied.
                if (year != mYear || monthOfYear != mMonth || dayOfMonth != mDay) {
                    WritableMap event = new WritableNativeMap();
                    event.putInt("year", year);
                    event.putInt("month", monthOfYear);
                    event.putInt("day", dayOfMonth);

                    mYear   = year;
                    mMonth  = monthOfYear;
                    mDay    = dayOfMonth;

                    // The cast holds because the manager creates this view with a
                    // ThemedReactContext.
                    ReactContext reactContext = (ReactContext) getContext();
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                            getId(),
                            "topChange",
                            event);
                }


            }
        });
    }

    /**
     * A missing key, or a failed conversion, leaves the value at 0, the epoch, in millis; without
     * maxDate the picker keeps its own maximum. The limits are set before updateDate so the date
     * is placed within them.
     */
    public void setOptions(@Nullable ReadableMap options) {

        JSONObject map = new JSONObject();

        try {
            map = ReactUtils.convertMapToJson(options);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long date = map.optLong("date");
        mMinDate = map.optLong("minDate");
        mMaxDate = map.optLong("maxDate");

        Calendar c = Calendar.getInstance();
        // Converted in the device's default time zone, so midnight UTC can fall on the previous
        // day in zones behind UTC.
        c.setTimeInMillis(date);

        setMinDate(mMinDate);
        // optLong cannot tell a missing maxDate from 0, hence the separate has check.
        if (map.has("maxDate")) {
            setMaxDate(mMaxDate);
        }
        // Stored after the limits, which may move the shown date and report that move.
        mYear   = c.get(Calendar.YEAR);
        mMonth  = c.get(Calendar.MONTH);
        mDay    = c.get(Calendar.DAY_OF_MONTH);

        updateDate(mYear, mMonth, mDay);
    }

}
