/*
 * Collects the signed-in user's Sina friends page by page into one list held by a singleton, then
 * asks the server which of those friends are registered users and fills in their local details.
 * initSinaFriends clears the list and starts at page 0 with 200 per page. getSinaApiFriends
 * recurses on each full page and hands off to filterUserInfos once a page comes back short.
 * filterUserInfos then reports the enriched list through GetSinaApiFriendsCallBack, which wraps
 * the caller's optional CallBack.
 */
package com.dalmelia.zmgm.model.service;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.domain.OpenFriends;
import com.dalmelia.zmgm.model.protocol.OpenFriendsProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.open.sina.SinaOpenApi;
import com.dalmelia.zmgm.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SinaService {
    private static final SinaService model = new SinaService();
    /**
     * Shared by every caller of the singleton, and only initSinaFriends clears it, so calling
     * getSinaApiFriends directly appends to whatever earlier runs left here.
     */
    private List<OpenFriends> friends = new ArrayList<OpenFriends>();
    private Map<String, OpenFriends> friendsMap = new HashMap<String, OpenFriends>();

    public static SinaService getInstance() {
        return model;
    }

    public void initSinaFriends(final BaseActivity context) {
        initSinaFriends(context, null);
    }

    public void initSinaFriends(final BaseActivity context, final CallBack<OpenFriendsProtocol> cb) {
        friends.clear();
        getSinaApiFriends(context, 200, 0, new GetSinaApiFriendsCallBack(cb));
    }

    // Pages through the Sina friend list until a page comes back short, then matches the friends against local users
    public void getSinaApiFriends(final BaseActivity context, final int num, final int pageNum, final GetSinaApiFriendsCallBack getSinaApiFriendsCallBack) {
        SinaOpenApi.getFriends(context, new SinaOpenApi.SinaGetFriendsCallBack() {
            @Override
            public void onSucceed(List<OpenFriends> friendsList) {
                friends.addAll(friendsList);
                // A page shorter than num ends paging. With num 200 and 450 friends, pages 0 and 1
                // return 200 each and page 2 returns 50, which triggers the server lookup; with
                // exactly 400 friends, a third page returns 0 and ends it.
                if (friendsList.size() != num) {
                    filterUserInfos(context, getSinaApiFriendsCallBack);
                } else {
                    getSinaApiFriends(context, num, pageNum + 1, getSinaApiFriendsCallBack);
                }
            }

            @Override
            public void onFailed() {
                // A failed page reports failure without running the lookup, and friends already
                // fetched stay in the list.
                getSinaApiFriendsCallBack.onFailed();
            }
        }, num, pageNum);
    }

    public void isLocalUser(String openId) {

    }

    public void filterUserInfos(final BaseActivity activity, final GetSinaApiFriendsCallBack callBack) {
        RequestParams params = new RequestParams();
        StringBuilder builder = new StringBuilder();
        // Ids are joined unquoted between brackets, so ids 11 and 22 give "[11,22]" and an empty
        // list gives "[]".
        builder.append("[");
        for (int i = 0; i < friends.size(); i++) {
            if (i != friends.size() - 1) {
                builder.append(friends.get(i).getId() + ",");
            } else {
                builder.append(friends.get(i).getId());
            }
        }
        builder.append("]");


        params.put("openids", builder.toString());
        params.put("open_type", "sina");
        GMClient.getInstance().put(Constants.Urls.API.getURL() + "/users/openFriends", params, new JSONHandler<ResponseProtocol>() {
            @Override
            public void onStart() {
                Log.e("onStart", "onStart");
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseProtocol response) {
                // Each returned entry is compared with every friend by sina_open_id. A match
                // copies nickName, userId and header_url into the friend and marks it local, while
                // unmatched friends keep their Sina data.
                JSONArray array = JSONObject.parseArray(response.getData().toString());
                for (OpenFriends friend : friends) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        if (friend.getId().equals(object.getString("sina_open_id"))) {
                            friend.setName(object.getString("nickName"));
                            friend.setLocalId(object.getString("userId"));
                            Log.e("userinfo", object.getString("nickName") + ":" + object.getString("header_url"));
                            friend.setHeaderUrl(object.getString("header_url"));
                            friend.setLocal(true);
                        }
                    }
                }
                callBack.onSuccess();
            }

            @Override
            public void onFailture(ResponseProtocol response) {
            }
        });

    }

    /**
     * A non-static inner class, so onSuccess reads the outer friends list at call time; a null cb
     * makes both methods do nothing.
     */
    private class GetSinaApiFriendsCallBack {
        private CallBack<OpenFriendsProtocol> cb;

        public GetSinaApiFriendsCallBack(CallBack<OpenFriendsProtocol> cb) {
            this.cb = cb;
        }

        public void onSuccess() {
            OpenFriendsProtocol protocal = new OpenFriendsProtocol();
            protocal.setStatus("ok");
            protocal.setData(friends);
            if (cb != null) {
                cb.onSuccess(protocal);
            }
        }

        public void onFailed() {
            if (cb != null) {
                cb.onFailture(null);
            }
        }
    }
}
