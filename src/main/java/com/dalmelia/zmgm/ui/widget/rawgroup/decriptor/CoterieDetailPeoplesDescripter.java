/*
 * Describes a people-count row on the raw_coterie_peoples layout. getView picks an icon
 * background, a value colour and a fixed caption by type, and shows value as the count text. type
 * and value are set through the setters before the row is built.
 */
package com.dalmelia.zmgm.ui.widget.rawgroup.decriptor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class CoterieDetailPeoplesDescripter extends RawDescriptor {
    public static final int TYPE_OWNER = 1;
    public static final int TYPE_FANS = 2;

    private int type = TYPE_OWNER;

    private String value;

    public CoterieDetailPeoplesDescripter() {
        setLayoutId(ResourcesUtils.layout("raw_coterie_peoples"));
    }

    @Override
    public View getView(Context context) {
        View view = super.getView(context);

        ImageView ivPeopleType = (ImageView) view.findViewById(ResourcesUtils.id("iv_coterie_people_type"));
        TextView tvPeopleValue = (TextView) view.findViewById(ResourcesUtils.id("tv_coterie_people_value"));
        TextView tvPeopleType = (TextView) view.findViewById(ResourcesUtils.id("tv_coterie_people_type"));

        // Only TYPE_FANS takes this branch; TYPE_OWNER and any other value get the owner icon, the
        // other value colour and the owner caption.
        if (type == TYPE_FANS) {
            // The icon goes in as the view's background, not its image source.
            ivPeopleType.setBackgroundResource(ResourcesUtils.drawable("icon_coterie_fans"));
            tvPeopleValue.setTextColor(Color.parseColor("#111111"));

            tvPeopleValue.setText(value);
            // The caption is fixed text and does not come from any field.
            tvPeopleType.setText("粉丝");
        } else {
            ivPeopleType.setBackgroundResource(ResourcesUtils.drawable("icon_coterie_owner"));
            tvPeopleValue.setTextColor(Color.parseColor("#fe6986"));

            tvPeopleValue.setText(value);
            tvPeopleType.setText("主人");
        }
        return view;
    }

    @Override
    public String getData() {
        return super.getData();
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the string last set, which may differ from what an already built view shows.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
