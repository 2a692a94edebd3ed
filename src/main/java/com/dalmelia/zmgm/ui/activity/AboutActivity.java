/*
 * Shows the About screen with the app version filled into the label's format text. The right
 * action-bar button is a hidden trigger: rapid taps feed a CountMechine built with 5 and a
 * Runnable that opens DEBUGActivity. Any gap over 500 ms between taps resets the count.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.utils.CountMechine;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.SysInfoUtils;

public class AboutActivity extends ActionBarActivity implements View.OnClickListener {

    private CountMechine countMechine;
    long currentTime = 0l;

    @Override
    protected void init() {
        setContentView(ResourcesUtils.layout("activity_about"));
        super.init();
    }

    @Override
    protected void initView() {
        TextView textView = (TextView) findViewById(ResourcesUtils.id("aboutVersionCodeLabel"));
        // The label's layout text acts as a format string, and the cast assumes getText returns a
        // plain String.
        textView.setText(String.format((String) textView.getText(), SysInfoUtils.getVersionName(this)));
        // The count is only read in onClick, so it must exist before the action bar button can be
        // tapped.
        countMechine = new CountMechine(5,new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(AboutActivity.this,DEBUGActivity.class);
                AboutActivity.this.startActivity(i);
            }
        });
        super.initView();
    }

    @Override
    protected void initActionBar() {
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        actionBar.needBack();
        actionBar.setActionBarLayout(this, ResourcesUtils.layout("actionbar_2"));
        TextView tv = (TextView) actionBar.findViewById(ResourcesUtils.id("actionBarRightBtn"));
        // Blank text keeps the button tappable without showing anything.
        tv.setText("    ");
        tv.setOnClickListener(this);
        actionBar.setTitle("关于");
        super.initActionBar();
    }

    @Override
    public void onClick(View v) {
        // currentTime starts at 0, so the first tap always resets. Taps at 0, 300 and 900 ms reset
        // before the third tap because 600 ms passed.
        if (System.currentTimeMillis() - currentTime > 500){
            countMechine.reset();
        }
        countMechine.count();
        currentTime = System.currentTimeMillis();
    }
}
