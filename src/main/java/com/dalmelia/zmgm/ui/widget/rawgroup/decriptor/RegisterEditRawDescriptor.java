/*
 * Describes an editable register row on the raw_register_edit layout. getView shows a title, a
 * hint and any preset data, and getData later reads back what the user typed. The EditText
 * reference is kept from the latest getView call.
 */
package com.dalmelia.zmgm.ui.widget.rawgroup.decriptor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class RegisterEditRawDescriptor extends RawDescriptor {
    public String title;
    public String hintContent;

    public boolean needArrow = true;

    /**
     * Set by getView and read by getData, so getData needs getView to have run first.
     */
    private EditText rawRegisterEditLabel;

    private String data;

    public RegisterEditRawDescriptor() {
        setLayoutId(ResourcesUtils.layout("raw_register_edit"));
    }

    @Override
    public View getView(Context context) {
        View view = super.getView(context);

        TextView rawRegisterTitleLabel = (TextView) view.findViewById(ResourcesUtils.id("rawRegisterTitleLabel"));
        rawRegisterTitleLabel.setText(title);

        rawRegisterEditLabel = (EditText) view.findViewById(ResourcesUtils.id("rawRegisterEditLabel"));
        rawRegisterEditLabel.setHint(hintContent);

        // Null or empty data leaves the field blank, so the hint shows.
        if (!TextUtils.isEmpty(data)) {
            rawRegisterEditLabel.setText(data);
        }

        ImageView rawRegisterArrow = (ImageView) view.findViewById(ResourcesUtils.id("rawRegisterArrow"));
        rawRegisterArrow.setVisibility(needArrow ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public String getData() {
        return rawRegisterEditLabel.getText().toString();
    }

    /**
     * Only affects views built after this call; it does not change a field that already exists.
     */
    public void setData(String data) {
        this.data = data;
    }
}
