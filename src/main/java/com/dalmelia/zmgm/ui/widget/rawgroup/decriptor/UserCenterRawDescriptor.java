/*
 * Describes a user-centre row on the raw_usercenter layout; getView shows iconResId as a drawable
 * and content as text.
 */
package com.dalmelia.zmgm.ui.widget.rawgroup.decriptor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class UserCenterRawDescriptor extends RawDescriptor {
    public String content;
    public int iconResId;

    public UserCenterRawDescriptor() {
        setLayoutId(ResourcesUtils.layout("raw_usercenter"));
        // RawGroupView adds no dividers for this row unless needDivider is set back to true after
        // construction.
        this.needDivider = false;
    }

    @Override
    public View getView(Context context) {
        View view = super.getView(context);

        ImageView icon = (ImageView) view.findViewById(ResourcesUtils.id("rawUserCenterIcon"));
        // getDrawable throws Resources.NotFoundException for an id with no drawable, which
        // includes the default 0.
        icon.setImageDrawable(context.getResources().getDrawable(iconResId));

        TextView contentLabel = (TextView) view.findViewById(ResourcesUtils
                .id("rawUserCenterContentLabel"));
        contentLabel.setText(content);
        return view;
    }

}
