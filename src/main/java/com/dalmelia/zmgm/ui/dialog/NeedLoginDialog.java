/*
 * An alert dialog whose inflated layout offers a register button and a login button. Either button
 * starts the matching activity and then dismisses the dialog.
 */
package com.dalmelia.zmgm.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalmelia.zmgm.ui.activity.LoginActivity;
import com.dalmelia.zmgm.ui.activity.RegisterActivity;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class NeedLoginDialog extends AlertDialog implements android.view.View.OnClickListener{
	private View v;

	public NeedLoginDialog(Context context) {
		super(context);
		initView();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		// The layout is inflated and the click listeners are attached in the constructor, so the
		// buttons work as soon as the dialog is shown.
		v = View.inflate(getContext(), ResourcesUtils.layout("dialog_show_login"), null);
		setView(v);
		initButton();
	}
	private void initButton(){
        v.findViewById(ResourcesUtils.id("regist")).setOnClickListener(this);
       v.findViewById(ResourcesUtils.id("login")).setOnClickListener(this);
	}
    public void onClick(View v) {
    	Intent i = null;
    	if (v.getId() == ResourcesUtils.id("regist")) {
    		i = new Intent(getContext(), RegisterActivity.class);
    	} else if (v.getId() == ResourcesUtils.id("login")) {
    		i = new Intent(getContext(),LoginActivity.class);
    	}
    	// NEW_TASK lets the activity start even when the dialog's context is not an Activity.
    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	getContext().startActivity(i);
        dismiss();
    }


}
