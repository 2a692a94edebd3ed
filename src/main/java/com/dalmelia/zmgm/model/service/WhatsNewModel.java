/*
 * Holds the latest recommendation, inbox-update and notice ids the client has seen, and asks the
 * server whether anything newer exists. The single instance loads the three ids from SpUtils when
 * it is created, and each setter updates both the field and its stored value, so the ids survive
 * restarts. checkNews sends whatever values are current as query parameters.
 */
package com.dalmelia.zmgm.model.service;

import android.text.TextUtils;

import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.utils.SpUtils;

public class WhatsNewModel {
    private static final WhatsNewModel model = new WhatsNewModel();

    private long lastTime = 0;
    private String lastRecommendId = "";
    private String lastUpdatesId = "";
    private String lastNoticeId = "0";

    private WhatsNewModel() {
        lastRecommendId = SpUtils.getStringValueFromSp("lastRecommendId");
        lastUpdatesId = SpUtils.getStringValueFromSp("lastUpdatesId");
        lastNoticeId = SpUtils.getStringValueFromSp("lastNoticeId");

        // Only the notice id falls back to "0"; an empty recommendation or update id is sent as an
        // empty parameter.
        if(TextUtils.isEmpty(lastNoticeId)){
            lastNoticeId = "0";
        }

    }

    public static WhatsNewModel getInstance() {
        return model;
    }

    public void checkNews(final CallBack<ResponseProtocol> callBack) {
        // Records when the latest check started.
        lastTime = System.currentTimeMillis();
        // The ids are appended to the query string as stored, without encoding.
        String url = "/pull/whatsNew?recommendLatestCreated=" + lastRecommendId + "&inboxLatestFeedid=" + lastUpdatesId + "&noticeLatestCreated="+ lastNoticeId;
        GMClient.getInstance().get(Constants.Urls.API.getURL() + url, new JSONHandler<ResponseProtocol>() {
            @Override
            public void onSuccess(ResponseProtocol response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                callBack.onFailture(response);
            }
        });
    }

    public String getLastRecommendId() {
        return lastRecommendId;
    }

    public void setLastRecommendId(String lastRecommendId) {
        // Writing to SpUtils as well lets the constructor restore this value on the next start.
        this.lastRecommendId = lastRecommendId;
        SpUtils.putStringValuetoSp("lastRecommendId", lastRecommendId);
    }

    public String getLastUpdatesId() {
        return lastUpdatesId;
    }

    public void setLastUpdatesId(String lastUpdatesId) {
        this.lastUpdatesId = lastUpdatesId;
        SpUtils.putStringValuetoSp("lastUpdatesId", lastUpdatesId);
    }

    public String getLastNoticeId() {
        return lastNoticeId;
    }

    public void setLastNoticeId(String lastNoticeId) {
        this.lastNoticeId = lastNoticeId;
        SpUtils.putStringValuetoSp("lastNoticeId", lastNoticeId);
    }
}
