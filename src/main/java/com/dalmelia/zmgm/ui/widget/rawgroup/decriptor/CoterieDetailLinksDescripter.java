/*
 * Describes a link row on the raw_coterie_links layout. getView picks one of three icons by type
 * and shows value as text. Callers set type and value with the setters before the row is built,
 * because both are read only in getView.
 */
package com.dalmelia.zmgm.ui.widget.rawgroup.decriptor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class CoterieDetailLinksDescripter extends RawDescriptor {
    public static final int TYPE_READ = 1;
    public static final int TYPE_PIC_TXT = 2;
    public static final int TYPE_TXT = 3;

    private int type = TYPE_READ;

    private String value;

    public CoterieDetailLinksDescripter() {
        setLayoutId(ResourcesUtils.layout("raw_coterie_links"));
    }

    @Override
    public View getView(Context context) {
        View view = super.getView(context);

        ImageView ivLinkType = (ImageView) view.findViewById(ResourcesUtils.id("iv_coterie_people_type"));
        TextView tvLinkValue = (TextView) view.findViewById(ResourcesUtils.id("tv_coterie_people_type"));

        // Any type other than TYPE_READ and TYPE_PIC_TXT, including TYPE_TXT and unknown values,
        // falls through to the plain text icon.
        if (type == TYPE_READ) {
            ivLinkType.setImageResource(ResourcesUtils.drawable("icon_coterie_read"));
        } else if (type == TYPE_PIC_TXT) {
            ivLinkType.setImageResource(ResourcesUtils.drawable("icon_coterie_text_pic"));
        } else {
            ivLinkType.setImageResource(ResourcesUtils.drawable("icon_coterie_text"));
        }

        tvLinkValue.setText(value);
        return view;
    }

    @Override
    public String getData() {
        // Adds nothing to the base getData; the value shown in the row is not returned here.
        return super.getData();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
