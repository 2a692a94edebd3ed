/*
 * An AlertDialog subclass whose protected constructors only pass their arguments through to
 * AlertDialog, so only subclasses or same-package code can create it.
 */
package com.dalmelia.zmgm.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class NumPickerDialog extends AlertDialog{

	protected NumPickerDialog(Context context) {
		super(context);
	}
	
	protected NumPickerDialog(Context context, int theme) {
		super(context,theme);
	}

	protected NumPickerDialog(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		super(context,cancelable, cancelListener);
	}

	private void initView(){
		
	}
}
