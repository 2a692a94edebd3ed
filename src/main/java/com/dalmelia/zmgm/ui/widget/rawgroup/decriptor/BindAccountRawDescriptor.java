/*
 * Describes a bind-account row on the raw_bindaccount layout: getView puts content into the row's
 * text label and iconResId into its icon image.
 */
package com.dalmelia.zmgm.ui.widget.rawgroup.decriptor;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class BindAccountRawDescriptor extends RawDescriptor {
    public String content;
    public int iconResId;

    public BindAccountRawDescriptor() {
        setLayoutId(ResourcesUtils.layout("raw_bindaccount"));
    }

    @Override
    public View getView(Context context) {
        // The public fields are read only here, so they must be set before the group's
        // notifyDataChange builds the row.
        View view = super.getView(context);

        TextView contentLabel = (TextView) view
                .findViewById(ResourcesUtils.id("rawBindContentLabel"));
        contentLabel.setText(content);

        ImageView iconIV = (ImageView) view.findViewById(ResourcesUtils.id("rawBindIcon"));
        Button btn = (Button) view.findViewById(ResourcesUtils.id("rawBindBtn"));
        iconIV.setImageResource(iconResId);
        return view;
    }

}
