/*
 * Defines how "@friend" mentions in linked text are shown and opened. Each mention runs from "|"
 * to ")", with the user id before "@" and the display name after it. replaceUrl shows the name,
 * and getUrlAction opens that user's profile by id.
 */
package com.dalmelia.zmgm.samples.protocals;

import android.content.Context;
import android.content.Intent;

import com.dalmelia.zmgm.ui.activity.UserInfoActivity;
import com.dalmelia.zmgm.ui.widget.EmojiconWithLinkUrlTextView;

public class AtFriendUrlProtocal implements EmojiconWithLinkUrlTextView.UrlTextReplaceProtocal {
    private Context mContext;

    public AtFriendUrlProtocal(Context context) {
        this.mContext = context;
    }

    @Override
    public String getUrlStart() {
        return "|";
    }

    @Override
    public String getUrlEnd() {
        return ")";
    }

    @Override
    public String replaceUrl(String originUrl) {
    	String name = null;
    	// Text with no "@" returns null rather than a display string.
    	if(originUrl.indexOf("@") == -1){
    		return name;
    	}
    	
    	// For "|123@Alice)", removing the "|...@" prefix leaves "Alice)", dropping ")" gives
    	// "Alice", and the method returns "@Alice".
    	name = originUrl.replaceAll("\\|(.*?)@", "");
    	name = name.replace(")", "");
        return "@" + name;
    }

    @Override
    public Runnable getUrlAction(final String urlContent) {
    	return new Runnable() {
			
			@Override
			public void run() {
	            Intent i = new Intent(mContext, UserInfoActivity.class);
	            // For "|123@Alice)", removing "|" gives "123@Alice)", then stripping "@...)"
	            // leaves the id "123".
	            i.putExtra("user_id",  urlContent.replace("|", "").replaceAll("@(.*?)\\)", ""));
	            mContext.startActivity(i);
			}
		};
    }

}
