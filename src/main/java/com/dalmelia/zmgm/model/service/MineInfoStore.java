/*
 * Holds the signed-in user's profile in a lazily created singleton, starting from the copy
 * UserService reads from local data. login() records the new user, saves it locally, registers
 * push under the user's id, signals the uploadPushToken counter and seeds MineFollowStore with the
 * returned followings; refreshLogin routes a fresh login response through the same path. Count
 * helpers prefer the follow caches over the profile's own counts. Static validators check form
 * input and show a Toast on the first failure, and the coterie helpers read and edit the profile's
 * coterie list.
 */
package com.dalmelia.zmgm.model.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushManager;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.dto.UpdateUserInfo;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.LoginProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.protocol.UserProtocol;
import com.dalmelia.zmgm.utils.TopicCounter;
import com.dalmelia.zmgm.utils.UIUtils;

public class MineInfoStore{

	private static MineInfoStore instance;
	private final UserService userService = ServiceFactory.create(UserService.class);
	/**
	 * False until the first login completes; it decides which TopicCounter call login makes on the
	 * push-token counter.
	 */
	private boolean relogin = false;
	
	private UserInfo mine;

	private MineInfoStore() {
		setMineInfo(userService.getMineInfoFromLocalData());
	}

	public static MineInfoStore getInstance() {
		if (instance == null) {
			instance = new MineInfoStore();
		}
		return instance;
	}
	
	public boolean isLogined(){
		return userService.isLogined();
	}

	public UserInfo getMineInfo() {
		return mine;
	}
	
	private void setMineInfo(UserInfo userInfo) {
		this.mine = userInfo;
	}

	public void logout() {
		XGPushManager.unregisterPush(UIUtils.getContext());
		// Only push registration and UserService data are cleared here; mine keeps its value and
		// MineFollowStore is not touched.
		userService.clear();
	}

	public UserInfo checkUserId(String userId) {
		// Returns the cached profile only when a user is logged in and the ids match; otherwise it
		// returns null.
		return isLogined() && getMineInfo().getId().equals(userId) ? getMineInfo() : null;
	}

	public void login(final LoginProtocol.Login loginInfo) {
		Intent intent = new Intent();
		intent.setAction("LOGIN_SUCCESS");
		UIUtils.getContext().sendBroadcast(intent);
		
		// The profile is set and saved before push registration and the follow seed, so the later
		// steps and callers see the new user.
		setMineInfo(loginInfo.getUserInfo());
		userService.toLoaclData(mine);
		//以用户ID注册信鸽推送
		XGPushManager.registerPush(UIUtils.getContext(), loginInfo.getUserInfo().getId());
		TopicCounter pushToken = TopicCounter.get("uploadPushToken");
		if(pushToken != null) {
			// The first login reports done("login") to the counter; any later login in this
			// process forces it done instead.
			if(!relogin) {
				pushToken.done("login");
			} else {
				pushToken.forceDone();
			}
		}
		// Seeds the follow cache from the login response, so isFollowing works without a network
		// fetch.
		MineFollowStore.getInstance().setFollowings(loginInfo.getFollowings());
		relogin = true;
	}

    public void refreshLogin(final CallBack<LoginProtocol> cb) {
		userService.refreshLogin(new CallBack<LoginProtocol>(){
			@Override
			public void onSuccess(LoginProtocol response){
				// login runs before cb.onSuccess, so the callback already sees the new profile and
				// followings; on failure, local user data is cleared before cb hears of it.
				login(response.getData());
                cb.onSuccess(response);
			}
			
			@Override
			public void onFailture(ResponseProtocol response){
				userService.clear();
				cb.onFailture(response);
			}
			
			@Override
			public void onFinish() {
			    // The caller's onFinish runs before the base handler's.
			    cb.onFinish();
			    super.onFinish();
			}
			
		});
	}

	public int getFollowerCountProxy() {
		// Prefers the size of the cached list and falls back to the profile count when it is
		// empty; for example, with no followers loaded the size is 0, so getFollowerCount is
		// returned. getInstance creates the follow store if none exists.
		int myFollowerSize = MineFollowStore.getInstance().followers.size();
		return myFollowerSize > 0 ? myFollowerSize : getMineInfo().getFollowerCount();
	}
	
	public int getFollowingCountProxy() {
		int myFollowingSize = MineFollowStore.getInstance().followings.size();
		return myFollowingSize > 0 ? myFollowingSize : getMineInfo().getFollowingCount();
	}
	
	public void getJoin(CallBack<BlogsListProtocol> cb) {
		userService.getJoin(cb);
	}
	
	/**
	 * 更新我的基本信息
	 * @param userInfo
	 * @param filePath
	 * @param cb
	 */
	public void updateUserInfo(final UpdateUserInfo userInfo, String filePath, final CallBack<UserProtocol> cb) {
		userService.updateUserInfo(userInfo, filePath, new CallBack<UserProtocol>() {

			@Override
			public void onSuccess(UserProtocol response) {
				if(response.getData() != null){
					// The profile is replaced only when the response carries data; cb is called
					// either way and must be non-null.
					setMineInfo(response.getData());
				}
				cb.onSuccess(response);
			}

			@Override
			public void onFailture(ResponseProtocol response) {
				cb.onFailture(response);
			}
			
		});
	}
	
	public String getCoteriesToString(){
		// Builds a bracketed, comma-separated list of coterie entries without quotes: for entries
		// a and b, the loop yields "[a,b," and the trim gives "[a,b]". No profile or no coteries
		// gives "[]".
		String mCoteries = "[";
		if (mine != null && mine.getCoteries() != null && mine.getCoteries().size() > 0) {
			for (int i = 0; i < mine.getCoteries().size(); i++) {
				mCoteries += mine.getCoteries().get(i) + ",";
			}
		} else {
			mCoteries = "[]";
			return mCoteries;
		}
		mCoteries = mCoteries.substring(0,
				mCoteries.length() - 1)
				+ "]";
		
		return mCoteries;
	}
	
	public static boolean checkMobelNumber(Context context, String mobileNumber) {
        boolean ok = false;
        if (TextUtils.isEmpty(mobileNumber)) {
        	Toast.makeText(context, "电话号不能为空", Toast.LENGTH_SHORT).show();;
        } else {
        	ok = true;
        }
        return ok;
    }
	
	public static boolean checkPassWord(Context context, String passWord) {
        boolean ok = true;
        String msg = "密码不能为空";
        // Checks run in order and only the first failure sets the message; lengths 6 to 20 pass,
        // so a 5-character password fails the minimum.
        if (TextUtils.isEmpty(passWord)) {
            ok = false;
        } else if (passWord.length() < 6) {
        	ok = false;
            msg = "密码长度小于6位";
        } else if (passWord.length() > 20) {
        	ok = false;
            msg = "密码长度大于20位";
        }
        if(!ok){
        	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();;
        }else{
        	ok = true ;
        }
        return ok;
    }
	
	public static boolean checkNickName(Context context, String nickName) {
        boolean ok = true;
        String msg = "昵称不能为空";
        // Rejects an empty name and names containing |, @, ' or \, tested in that order; only the
        // first match is shown.
        if (TextUtils.isEmpty(nickName)) {
            ok = false;
        } else if (nickName.contains("|")) {
        	ok = false;
            msg = "昵称不能包含符号：|";
        } else if (nickName.contains("@")) {
        	ok = false;
            msg = "昵称不能包含符号：@";
        } else if (nickName.contains("'")) {
            ok = false;
            msg = "昵称不能包含符号：'";
        } else if (nickName.contains("\\")) {
            ok = false;
            msg = "昵称不能包含符号：\\";
        }
        if(!ok){
        	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();;
        }else{
        	ok = true ;
        }
        return ok;
    }
	
	public static boolean checkAge(Context context, String age) {
        boolean ok = true;
        String msg = "年龄不能为空";
        // Only emptiness is checked; any non-empty text passes.
        if (TextUtils.isEmpty(age)) {
            ok = false;
        }
        if(!ok){
        	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }else{
        	ok = true ;
        }
        return ok;
    }

	public boolean isFollowedTheCoterie(String coterieId) {
        return isLogined() && getMineInfo().getCoteries().contains(coterieId);
    }

	public void addFollowedCoterie(String coterieId) {
        // These helpers act only for a logged-in user and edit the profile's coterie list in
        // place; adding skips an id that is already present.
        if(isLogined() && (!getMineInfo().getCoteries().contains(coterieId))) {
            getMineInfo().getCoteries().add(coterieId);
        }
    }

	public void delFollowedCoterie(String coterieId) {
        if(isLogined() && (getMineInfo().getCoteries().contains(coterieId))) {
            getMineInfo().getCoteries().remove(coterieId);
        }
    }
	public boolean isRoot(){
        // Returns false when no user is logged in, without reading the profile.
        return  isLogined() ? getMineInfo().isRoot() : false;
    }
	
	public boolean isSupperRoot(){
        return isLogined() ? getMineInfo().isSuperRoot() : false;
    }
}
