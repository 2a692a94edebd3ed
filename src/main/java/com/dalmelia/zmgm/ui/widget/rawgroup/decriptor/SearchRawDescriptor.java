/*
 * Describes a search row on the raw_search layout; getView shows content as text and iconResId as
 * the icon image.
 */
package com.dalmelia.zmgm.ui.widget.rawgroup.decriptor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class SearchRawDescriptor extends RawDescriptor {
    /**
     * Both fields are read only when getView runs.
     */
    public String content;
    public int iconResId;

    public SearchRawDescriptor() {
        setLayoutId(ResourcesUtils.layout("raw_search"));
    }

    @Override
    public View getView(Context context) {
        View view = super.getView(context);

        TextView contentLabel = (TextView) view
                .findViewById(ResourcesUtils.id("rawSearchContentLabel"));
        contentLabel.setText(content);

        ImageView iconIV = (ImageView) view.findViewById(ResourcesUtils.id("rawSearchIcon"));
        iconIV.setImageResource(iconResId);
        return view;
    }

}
