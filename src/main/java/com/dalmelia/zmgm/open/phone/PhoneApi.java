/*
 * Reads the phone's contacts and asks the server which of them belong to registered users.
 * getPhoneList turns every contact number into an OpenFriends entry. getFormartFriends sends the
 * entries' ids to the server, marks each entry whose hashed id matches a returned record, and
 * fills it with that user's name, id and avatar before handing the list to the callback. The
 * singleton holds no mutable state.
 */
package com.dalmelia.zmgm.open.phone;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.domain.OpenFriends;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;

public class PhoneApi {
    public static final PhoneApi api = new PhoneApi();

    public static PhoneApi getInstance() {
        return api;
    }

    /**
     * The order here fixes the column indexes read in getPhoneList: 1 is the display name and 2
     * the number, so reordering this array breaks those reads.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
    };

    public List<OpenFriends> getPhoneList(Context mContext) {
        // Sorts by the contact sort key using the device locale's collation.
        String sort = " sort_key  COLLATE LOCALIZED  ASC";
        List<OpenFriends> friendses = new ArrayList<OpenFriends>();
        ContentResolver resolver = mContext.getContentResolver();
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION,
                null,
                null,
                sort
        );
        if (phoneCursor != null) {
            // The query returns one row per phone number, so a contact with two numbers yields two
            // entries; no duplicate check is made.
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                String phoneNumber = phoneCursor.getString(2);
                //当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                //得到联系人名称
                String contactName = phoneCursor.getString(1);
                //OpenFriends用来存联系人信息的实体类
                friendses.add(new OpenFriends(contactName, phoneNumber, "f",null));
            }
            // With a null cursor nothing is read and an empty list is returned.
            phoneCursor.close();
        }
        return friendses;
    }


    public void getFormartFriends(final Context context, final GetPhoneApiFriendsCallBack callBack) {
        // The contacts query runs on the calling thread before the request is sent.
        final List<OpenFriends> friends = getPhoneList(context);
        RequestParams params = new RequestParams();
        String[] openids = null;
        if (friends.size() != 0) {
            openids= new String[friends.size()];
            for (int i = 0; i < friends.size(); i++) {
                openids[i] = friends.get(i).getId();
            }
        }
        // An empty contact list still sends a request, carrying an empty JSON array.
        String string = "[]";
        if(openids != null) {
            // For example, two contacts give a JSON string array of their two getId() values, in
            // list order.
            string = JSONObject.toJSONString(openids);
        }
        params.put("openids", string);
        params.put("open_type", "phone");
        GMClient.getInstance().put(Constants.Urls.API.getURL() + "/users/openFriends", params, new JSONHandler<ResponseProtocol>() {
            @Override
            public void onSuccess(ResponseProtocol got) {
                // A null response or null data returns the local list unchanged, with no entry
                // marked local.
                if (got == null) {
                    callBack.onSuccess(friends);
                    return;
                }
                if(got.getData()==null){
                    callBack.onSuccess(friends);
                    return;

                }
                JSONArray array = JSONObject.parseArray(got.getData().toString());
                // Every contact is compared with every returned record. A match needs the
                // lowercased MD5 of the contact id to equal secPhonenum exactly, so an upper-case
                // hash from the server never matches. When several records match, the last one's
                // fields win.
                for (OpenFriends openFriend : friends) {
                    for (int index = 0; index < array.size(); index++) {
                        JSONObject jsonObject=array.getJSONObject(index);
                        Log.e("jsonobject", jsonObject.toString());
                        String localMd5 = MD5Util.MD5(openFriend.getId());
                        String md5 = jsonObject.getString("secPhonenum");
                        if(localMd5.toLowerCase().equals(md5)){
                            openFriend.setName(jsonObject.getString("nickName"));
                            openFriend.setLocalId(jsonObject.getString("userId"));
                            openFriend.setHeaderUrl(jsonObject.getString("header_url"));
                            openFriend.setLocal(true);
                        }
                    }
                }

                // The list built before the request goes back to the caller, changed in place.
                callBack.onSuccess(friends);
            }

            @Override
            public void onFailture(ResponseProtocol got) {
                callBack.onFailed();
            }

            @Override
            public void onNetError() {
                callBack.onNetError();
                // The caller's callback runs before the handler's base network-error behavior.
                super.onNetError();
            }
        });

    }

    public interface GetPhoneApiFriendsCallBack {
        void onSuccess(List<OpenFriends> data);

        void onFailed();

        void onNetError();
    }
}
