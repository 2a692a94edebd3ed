/*
 * An alert dialog that wraps a DatePicker from the date_picker layout, with cancel and OK buttons.
 * OK passes the picker's colon-joined date to the OnDateSelectListener and then closes the dialog;
 * cancel only closes it. jumpTo forwards a date in the same form to preset the picker.
 */
package com.dalmelia.zmgm.ui.widget.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class DatePickerDialog extends AlertDialog implements View.OnClickListener{
    
    public interface OnDateSelectListener{
        public void onDateSelect(String date);
    }
    
    private OnDateSelectListener listener;

    private DatePicker date_picker;

    
    public DatePickerDialog(Context context, OnDateSelectListener listener) {
        super(context);
        this.listener = listener;
        initLayout();
    }
    
    protected DatePickerDialog(Context context, int theme) {
        super(context, theme);
        initLayout();
    }
    
    protected DatePickerDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initLayout();
    }
    
    @Override
    public void show() {
        super.show();
    }
    
    private void initLayout(){
        View v = View.inflate(getContext(), ResourcesUtils.layout("date_picker"), null);
        // The view is set before the dialog is shown, and the picker and both buttons are then
        // looked up in it by resource ID.
        setView(v);
        date_picker = (DatePicker) v.findViewById(ResourcesUtils.id("datePicker"));
        v.findViewById(ResourcesUtils.id("button_cancle")).setOnClickListener(this);
        v.findViewById(ResourcesUtils.id("button_ok")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by view ID.
        if(v.getId() == ResourcesUtils.id("button_cancle")){
            dismiss();
        }else if(v.getId() == ResourcesUtils.id("button_ok")){
            listener.onDateSelect(date_picker.getDate());
            dismiss();
        }
    }
    
    public void jumpTo(String date){
        date_picker.JumpTo(date);
    }
}
