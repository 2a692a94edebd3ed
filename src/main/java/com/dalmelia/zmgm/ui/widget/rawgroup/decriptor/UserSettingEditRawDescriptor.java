/*
 * Describes an editable user-setting row on the raw_usersetting_edit layout, with a title, preset
 * content or a hint, and an optional arrow. getData reads the live text of the field built by the
 * latest getView.
 */
package com.dalmelia.zmgm.ui.widget.rawgroup.decriptor;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class UserSettingEditRawDescriptor extends RawDescriptor {
    public String title;
    public String content;
    public String hintContent;

    public boolean needArrow = true;

    /**
     * Set by getView, so getData needs getView to have run first.
     */
    private EditText rawUserSettingContentLabel;

    public UserSettingEditRawDescriptor() {
        setLayoutId(ResourcesUtils.layout("raw_usersetting_edit"));
    }

    @Override
    public View getView(Context context) {
        View view = super.getView(context);

        TextView rawUserSettingTitleLabel = (TextView) view
                .findViewById(ResourcesUtils.id("rawUserSettingTitleLabel"));
        rawUserSettingTitleLabel.setText(title);

        rawUserSettingContentLabel = (EditText) view.findViewById(
                ResourcesUtils.id("rawUserSettingContentLabel"));
        rawUserSettingContentLabel.setHint(hintContent);
        rawUserSettingContentLabel.setText(content);
        // Focusing the field selects all of its text, so typing replaces the preset content.
        rawUserSettingContentLabel.setSelectAllOnFocus(true);

        ImageView rawUserSettingArrow = (ImageView) view
                .findViewById(ResourcesUtils.id("rawUserSettingArrow"));
        rawUserSettingArrow.setVisibility(needArrow ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public String getData() {
        // Returns the field's current text; typing never updates the content field.
        return rawUserSettingContentLabel.getText().toString();
    }

}
