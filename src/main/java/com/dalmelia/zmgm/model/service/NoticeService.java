/*
 * Fetches the user's notice list from the /notice/ endpoint through a lazily created singleton and
 * passes the result to the caller's CallBack. A flag set by needRefrushNotice marks that notices
 * should be reloaded; isNeedRefrush reports it and each fetch clears it.
 */
package com.dalmelia.zmgm.model.service;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.protocol.NoticeProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;

/**
 * 我的Notice列表
 */

public class NoticeService {
    private static NoticeService instance;
	private boolean needRefrushNotice = false;
    
    public static NoticeService getInstance(){
    	if(instance == null){
    		instance = new NoticeService();
    	}
    	return instance;
    }
    
    public void needRefrushNotice(){
    	needRefrushNotice = true;
    }
    
    public void getNotice(CallBack<NoticeProtocol> cb){
    	// 0 means no start time, so the request carries no time bound and only the fixed order and
    	// limit.
    	getNoticeLatest(0L, cb);
    }
    
    /**
	 * 获取通知
	 * 
	 * @param latestCreateTime
	 *            起始创建时间，为0时不传
	 * @param cb
	 */
	public void getNoticeLatest(long latestCreateTime, final CallBack<NoticeProtocol> cb) {
		RequestParams params = new RequestParams();
		if(latestCreateTime != 0L){
			params.put("latest_create_time", latestCreateTime);
		}
		params.put("order", -1);
		params.put("limit", 300);
		// The flag is cleared as soon as the request is issued, not on success, so a failed fetch
		// also leaves it false.
		needRefrushNotice = false;
		String url = Constants.Urls.API.getURL() + "/notice/";
		GMClient.getInstance().get(url, params, new JSONHandler<NoticeProtocol>() {
            @Override
            public void onSuccess(NoticeProtocol response) {
                cb.onSuccess(response);
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                cb.onFailture(response);
            }

            @Override
            public void onNetError() {
                // Network errors go to cb first, then to the handler's default handling.
                cb.onNetError();
                super.onNetError();
            }
            
        });
	}

	public boolean isNeedRefrush() {
		return needRefrushNotice;
	}
}
