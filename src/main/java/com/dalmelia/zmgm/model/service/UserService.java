/*
 * Declares the user operations: network calls that report through a CallBack (refreshing login,
 * updating the profile and head icon, fetching joined blogs, loading a user by id, searching
 * users) and local ones for the stored own profile, login state and sign-out. UserServiceImpl
 * implements it, and getUserInfoById is the one method that returns a RequestHandle so the caller
 * can cancel that request.
 */
package com.dalmelia.zmgm.model.service;

import com.loopj.android.http.RequestHandle;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.dto.UpdateUserInfo;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.LoginProtocol;
import com.dalmelia.zmgm.model.protocol.UserProtocol;
import com.dalmelia.zmgm.model.protocol.UsersProtocol;

public interface UserService {

    public void refreshLogin(CallBack<LoginProtocol> cb);

    public void updateUserInfo(UpdateUserInfo userInfo, String headIconPath, CallBack<UserProtocol> cb);

    public UserInfo getMineInfoFromLocalData();

    public boolean isLogined();

    public void toLoaclData(UserInfo mine);

    public void getJoin(CallBack<BlogsListProtocol> cb);

    public void clear();

    public RequestHandle getUserInfoById(String id, CallBack<UserProtocol> cb);

    public void getSearchedUser(String text, CallBack<UsersProtocol> cb);

}
