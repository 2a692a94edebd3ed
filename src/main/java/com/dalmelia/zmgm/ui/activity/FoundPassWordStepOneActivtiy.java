/*
 * Shows the first step of password recovery: init() sets this screen's layout and then runs the
 * base setup, initActionBar() adds a title and a back button, and nextStep() sends a GET request
 * for a recovery captcha.
 */
package com.dalmelia.zmgm.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.utils.ResourcesUtils;

@Deprecated
public class FoundPassWordStepOneActivtiy extends ActionBarActivity {
	
	EditText ed_phoneNumber;
	
	@Override
	protected void init() {
		// The layout is set before super.init(), so the base setup runs against this screen's
		// views.
		setContentView(ResourcesUtils.layout("activity_found_password_step_one"));
		super.init();
	}
	
	@Override
	protected void initView() {
		super.initView();
	}
	
	@Override
	protected void initActionBar() {
		ActionBarHelper.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("找回密码");
		actionBar.needBack();
		super.initActionBar();
	}
	
	/**
	 * Requests the forgetPwdCaptcha endpoint under the API base URL with no phone number or other
	 * parameters attached, and hands the reply to the JSON handler's two callbacks.
	 */
	public void nextStep(View v){
		GMClient.getInstance().get(Constants.Urls.API.getURL() + "/users/forgetPwdCaptcha", new JSONHandler<ResponseProtocol>() {

			@Override
			public void onSuccess(ResponseProtocol response) {
				
			}

			@Override
			public void onFailture(ResponseProtocol response) {
				
			}
		
		});
		
	}
	
}
