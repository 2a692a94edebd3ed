/*
 * Describes a read-only user-setting row on the raw_usersetting_label layout, with a title,
 * content or a hint, and an optional arrow. getData reads the text of the label built by the
 * latest getView.
 */
package com.dalmelia.zmgm.ui.widget.rawgroup.decriptor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class UserSettingLabelRawDescriptor extends RawDescriptor {
    public String title;
    public String content;
    public String hintContent;

    public boolean needArrow = true;

    /**
     * Set by getView, so getData needs getView to have run first.
     */
    private TextView rawUserSettingContentLabel;

    public UserSettingLabelRawDescriptor() {
        setLayoutId(ResourcesUtils.layout("raw_usersetting_label"));
    }

    @Override
    public View getView(Context context) {
        View view = super.getView(context);

        TextView rawUserSettingTitleLabel = (TextView) view
                .findViewById(ResourcesUtils.id("rawUserSettingTitleLabel"));
        rawUserSettingTitleLabel.setText(title);

        rawUserSettingContentLabel = (TextView) view.findViewById(ResourcesUtils
                .id("rawUserSettingContentLabel"));
        rawUserSettingContentLabel.setHint(hintContent);
        // The hint shows when content is null or empty.
        rawUserSettingContentLabel.setText(content);

        ImageView rawUserSettingArrow = (ImageView) view.findViewById(ResourcesUtils
                .id("rawUserSettingArrow"));
        rawUserSettingArrow
                .setVisibility(needArrow ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public String getData() {
        // Reads the label's current text rather than the content field.
        return (String) rawUserSettingContentLabel.getText();
    }

}
