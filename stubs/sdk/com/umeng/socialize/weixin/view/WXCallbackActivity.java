/* Stand-in for the Umeng social SDK (not served by any registry): the activity WeChat calls back; here nothing calls it, so it only is an Activity. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
