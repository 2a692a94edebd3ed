/*
 * Base activity that wraps every content view in a layout supplied by ActionBarHelper, so
 * subclasses get an action bar above their content. getSupportActionBar works only after
 * setContentView has run, because the helper is created there and is null before.
 */
package com.dalmelia.zmgm.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalmelia.zmgm.ui.widget.ActionBarHelper;

public class ActionBarActivity extends BaseActivity implements ActionBarHelper.IActionBarOwner {
    private ActionBarHelper actionBarHelper;

    public void setContentView(int layoutResID) {
        // Layout ids are inflated without a parent and routed through the View overload, so both
        // paths get the wrapper.
        setContentView(View.inflate(this, layoutResID, null));
    }

    public void setContentView(View view) {

        // A new helper is built on every call, so calling setContentView again replaces the action
        // bar along with the content.
        actionBarHelper = new ActionBarHelper();
        ViewGroup parent = actionBarHelper.getView(this);
        actionBarHelper.register(this);
        // The content fills the wrapper's remaining space.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        parent.addView(view);

        super.setContentView(parent);
    }

    @Override
    public ActionBarHelper.ActionBar getSupportActionBar() {
        return actionBarHelper.getActionBar();
    }

    @Override
    public void backClick(View view) {
        finish();
    }
}
