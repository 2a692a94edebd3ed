/*
 * Describes a circle-topic row on the raw_circle_topic layout; getView fills an icon, a title and
 * a description from the public fields.
 */
package com.dalmelia.zmgm.ui.widget.rawgroup.decriptor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class CirclesRawDescriptor extends RawDescriptor {
    /**
     * Starts as an empty string, so an unset label shows nothing.
     */
    public String title = "";
    public String description = "";
    public int iconResId;

    public CirclesRawDescriptor() {
        setLayoutId(ResourcesUtils.layout("raw_circle_topic"));
    }

    @Override
    public View getView(Context context) {
        View view = super.getView(context);

        ImageView icon = (ImageView) view.findViewById(ResourcesUtils.id("circlesItemIcon"));
        // getDrawable throws Resources.NotFoundException for an id with no drawable, which
        // includes the default 0, so iconResId must be set before the row is built.
        icon.setImageDrawable(context.getResources().getDrawable(iconResId));

        TextView titleLabel = (TextView) view.findViewById(ResourcesUtils.id("circlesItemTitleLabel"));
        titleLabel.setText(title);

        TextView descriptionLabel = (TextView) view
                .findViewById(ResourcesUtils.id("circlesItemDescriptionLabel"));
        descriptionLabel.setText(description);

        return view;
    }
}
