/*
 * Shows the `activity_picker_test` layout and does nothing else.
 */
package com.dalmelia.zmgm.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class PickerTestActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtils.layout("activity_picker_test"));
	}
}
