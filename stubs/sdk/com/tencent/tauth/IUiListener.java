/* Stand-in for the Tencent QQ connect SDK (not served by any registry): answer of a QQ call. */
package com.tencent.tauth;

public interface IUiListener {

	/** response is an org.json.JSONObject. */
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
