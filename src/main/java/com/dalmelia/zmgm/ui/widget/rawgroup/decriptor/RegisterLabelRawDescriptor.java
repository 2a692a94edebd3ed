/*
 * Describes a read-only register row on the raw_register_label layout, with a title, content text
 * or a hint, and an optional arrow. getData reads back the text of the label built by the latest
 * getView.
 */
package com.dalmelia.zmgm.ui.widget.rawgroup.decriptor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class RegisterLabelRawDescriptor extends RawDescriptor {
    public String title;
    public String content;
    public String hintContent;

    public boolean needArrow = true;

    /**
     * Set by getView, so getData needs getView to have run first.
     */
    private TextView rawRegisterContentLabel;

    public RegisterLabelRawDescriptor() {
        setLayoutId(ResourcesUtils.layout("raw_register_label"));
    }

    @Override
    public View getView(Context context) {
        View view = super.getView(context);

        TextView rawRegisterTitleLabel = (TextView) view
                .findViewById(ResourcesUtils.id("rawRegisterTitleLabel"));
        rawRegisterTitleLabel.setText(title);

        rawRegisterContentLabel = (TextView) view.findViewById(ResourcesUtils
                .id("rawRegisterContentLabel"));
        rawRegisterContentLabel.setHint(hintContent);
        // The hint shows when content is null or empty.
        rawRegisterContentLabel.setText(content);

        ImageView rawRegisterArrow = (ImageView) view.findViewById(ResourcesUtils
                .id("rawRegisterArrow"));
        rawRegisterArrow
                .setVisibility(needArrow ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public String getData() {
        // Reads the text currently shown in the label, not the content field.
        return (String) rawRegisterContentLabel.getText();
    }

}
