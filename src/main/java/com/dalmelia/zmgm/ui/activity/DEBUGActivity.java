/*
 * Lists every entry of Constants.Urls.API.APIS as a radio button and makes the checked one the
 * active API URL through setURL. It also shows the UMENG_CHANNEL value from the app's meta-data.
 * Each button's view id is its list index, so onCheckedChanged passes the checked id straight to
 * APIS.get.
 */
package com.dalmelia.zmgm.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.SysInfoUtils;

public class DEBUGActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup urlRG;
    private TextView debugChannelLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
    }

    protected void init(){
        setContentView(ResourcesUtils.layout("activity_debug"));
        initData();
    }

    private void initData() {
    }

    protected void initView() {
        urlRG = (RadioGroup) findViewById(ResourcesUtils.id("debugUrlRG"));
        debugChannelLabel = (TextView) findViewById(ResourcesUtils.id("debugChannelLabel"));
        // Channel name read from the manifest meta-data and shown in the label.
        String UMENG_CHANNEL = SysInfoUtils.getMetaData(this, "UMENG_CHANNEL");
        debugChannelLabel.setText(UMENG_CHANNEL);
        urlRG.setOnCheckedChangeListener(this);
        initUrlRG();
    }

    private void initUrlRG() {
        int index = 0;
        for (String url : Constants.Urls.API.APIS) {
            RadioButton radioButton = new RadioButton(this);
            // The view id equals the list index, so onCheckedChanged can use checkedId as the
            // index.
            radioButton.setId(index);
            radioButton.setText(url);
            urlRG.addView(radioButton);
            index++;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Nothing is checked at first, so the URL stays unchanged until a button is picked.
        Constants.Urls.API.setURL(Constants.Urls.API.APIS.get(checkedId));
    }

}
