/*
 * Describes an age row on the raw_select_date layout. It shows the stored user's age and, when
 * tapped, opens a DatePickerDialog set to the stored birthday. The picked date comes back as year,
 * month and day joined by colons. That string is kept in content and returned by getData, and
 * getAge turns it into the age shown.
 */
package com.dalmelia.zmgm.ui.widget.rawgroup.decriptor;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.ui.widget.picker.DatePickerDialog;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.Calendar;

public class SelectDateRawDescriptor extends RawDescriptor {
    public String title;
    public String content;
    /**
     * Defaults to false, so the arrow is hidden unless a caller sets this field.
     */
    public boolean needArrow;
    /**
     * Kept as fields so the picker callback can update the label after getView has returned.
     */
    private TextView tv_title;
    private TextView tv_content;

    public SelectDateRawDescriptor() {
        setLayoutId(ResourcesUtils.layout("raw_select_date"));
    }

    @Override
    public View getView(final Context context) {
        View view = super.getView(context);

        tv_title = (TextView) view.findViewById(ResourcesUtils.id("rawUserSettingTitleLabel"));
        tv_title.setText(title);

        tv_content = (TextView) view
                .findViewById(ResourcesUtils.id("rawUserSettingContentLabelLabel"));
        // The first text is the stored user's age from MineInfoStore, not title or content;
        // content stays null until a date is picked unless a caller sets it.
        tv_content.setText(String.valueOf(MineInfoStore.getInstance().getMineInfo().getAge()));

        tv_content.setClickable(true);
        tv_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("onClick", "treu");
                DatePickerDialog date = new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSelectListener() {

                            @Override
                            public void onDateSelect(String str) {
                                // E.g. "1990:5:20" splits into year 1990, month 5 and day 20; the
                                // label then shows the age as of today, while content keeps the
                                // raw string.
                                String[] dates = str.split(":");
                                content = str;
                                tv_content.setText(""
                                        + getAge(Integer.parseInt(dates[0]),
                                        Integer.parseInt(dates[1]),
                                        Integer.parseInt(dates[2])));
                            }
                        });
                UserInfo info = MineInfoStore.getInstance().getMineInfo();
                // Opens the picker at the stored birthday, written in the same colon-joined form
                // the picker returns.
                date.jumpTo(info.getBirthYear() + ":" + info.getBirthMonth() + ":"
                        + info.getBirthDay());
                date.show();
            }
        });

        ImageView rawUserSettingArrow = (ImageView) view
                .findViewById(ResourcesUtils.id("rawUserSettingArrow"));
        rawUserSettingArrow.setVisibility(needArrow ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public String getData() {
        return content;
    }

    /**
     * 根据生日得到年龄
     *
     * @param birthYear 生日的年份
     * @param birthMonth 生日的月份
     * @param birthDay 生日的号数
     * @return 年龄
     */
    public int getAge(int birthYear, int birthMonth, int birthDay) {
        // Calendar.MONTH is zero-based and the picker's birthMonth runs from 1, so one is added.
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);// 今天几号
        int month = cal.get(Calendar.MONTH) + 1;// 这个月是几月
        int year = cal.get(Calendar.YEAR);

        // Once the birthday has passed this year, the result is year minus birthYear, e.g. 2000
        // gives 24 in 2024; before the birthday it is one less.
        if (month > birthMonth) {
            return (year - birthYear);
        } else if (month == birthMonth) {
            // Within the birth month, the birthday itself counts as passed; for someone born on
            // the 20th, the full difference applies from the 20th on.
            if (day >= birthDay) {
                return (year - birthYear);
            } else {
                return (year - birthYear - 1);
            }
        } else {
            return (year - birthYear - 1);
        }
    }
}
