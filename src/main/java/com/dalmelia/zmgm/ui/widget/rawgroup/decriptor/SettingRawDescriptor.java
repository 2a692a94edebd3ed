/*
 * Describes a setting row on the raw_setting layout with main text, secondary text and either an
 * arrow or a checkbox at the end. When getView runs, mode picks the trailing widget and checked
 * sets the checkbox's starting state.
 */
package com.dalmelia.zmgm.ui.widget.rawgroup.decriptor;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class SettingRawDescriptor extends RawDescriptor {
    /**
     * Values for mode; any value other than MODE_CHECKER shows the arrow.
     */
    public static int MODE_ARROW = 1;
    public static int MODE_CHECKER = 2;
    public String content;
    public String subContent;
    public int iconResId;
    public boolean checked = false;
    public int mode = MODE_ARROW;

    public SettingRawDescriptor() {
        setLayoutId(ResourcesUtils.layout("raw_setting"));
    }

    @Override
    public View getView(Context context) {
        View view = super.getView(context);

        TextView contentLabel = (TextView) view.findViewById(ResourcesUtils.id("rawSettingContentLabel"));
        contentLabel.setText(content);

        TextView subContentLabel = (TextView) view
                .findViewById(ResourcesUtils.id("rawSettingSubContentLabel"));
        subContentLabel.setText(subContent);

        ImageView rawSettingArrow = (ImageView) view.findViewById(ResourcesUtils
                .id("rawSettingArrow"));

        CheckBox rawSettingChecker = (CheckBox) view.findViewById(ResourcesUtils.id
                ("rawSettingChecker"));

        // In checker mode the arrow is hidden and the checkbox gets the checked state. Otherwise
        // the checkbox is hidden and the arrow keeps the visibility the layout gives it.
        if (mode == MODE_CHECKER) {
            rawSettingArrow.setVisibility(View.GONE);
            rawSettingChecker.setChecked(checked);
        } else {
            rawSettingChecker.setVisibility(View.GONE);
        }

        return view;
    }

}
