/*
 * Caches the signed-in user's followings and followers in memory behind a lazily created
 * singleton, and loads a list from FollowService over the network when its cache is empty.
 * Followings live in the inner Following class, which keeps a list for order and a map keyed by id
 * for lookup; followers are a plain list. Successful network responses refresh the caches, and
 * follow and unfollow responses add entries to or remove them from the followings cache. clear()
 * empties both caches and drops the singleton. Search, user lookup and guest queries pass straight
 * through to UserService or FollowService without touching the caches.
 */
package com.dalmelia.zmgm.model.service;

import com.loopj.android.http.RequestHandle;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.protocol.UserProtocol;
import com.dalmelia.zmgm.model.protocol.UsersProtocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineFollowStore {

    private static MineFollowStore instance;
    /**
     * Followings cache; getFollowings treats an empty one as not yet loaded. Package access lets
     * MineInfoStore read its size directly.
     */
    Following followings = new Following();
    /**
     * Followers cache, replaced wholesale by each successful getFollowersByNet; MineInfoStore also
     * reads its size directly.
     */
    List<UserInfo> followers = new ArrayList<UserInfo>();
    private final UserService userService = ServiceFactory.create(UserService.class);
    private final FollowService followService = ServiceFactory.create(FollowService.class);

    private MineFollowStore() {
    }

    public static MineFollowStore getInstance() {
        if (instance == null) {
            instance = new MineFollowStore();
        }
        return instance;
    }

    public void getFollowingsByNet(final CallBack<UsersProtocol> cb) {

        followService.getFollowings(new CallBack<UsersProtocol>() {
            @Override
            public void onSuccess(UsersProtocol response) {
                // When the response has no data, the cache is left as it was and cb gets neither
                // callback.
                if (response.getData() != null) {
                    followings.setFollowings(response.getData());
                    if (cb != null) {
                        cb.onSuccess(response);
                    }
                }
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                if (cb != null) {
                    cb.onFailture(response);
                }
            }
        });
    }

    /**
     * Serves the cached list wrapped in a new UsersProtocol; an empty list counts as not loaded and
     * goes to the network. cb must be non-null here, unlike on the network path.
     */
    public void getFollowings(final CallBack<UsersProtocol> cb){
        if(followings.size() > 0){
            UsersProtocol usersProtocol = new UsersProtocol();
            usersProtocol.setData(followings.getFollowings());
            cb.onSuccess(usersProtocol);
        }else{
            getFollowingsByNet(cb);
        }
    }

    public void getFollowersByNet(final CallBack<UsersProtocol> cb){
        followService.getFollowers(new CallBack<UsersProtocol>() {
            @Override
            public void onSuccess(UsersProtocol response) {
                // cb runs before the cache is replaced, so a callback that calls getFollowers
                // still sees the previous list.
                if (cb != null) {
                    cb.onSuccess(response);
                }
                if(response.getData() != null){
                    // Clear then addAll copies the elements into the store's own list, so later
                    // changes to the response list do not reach the cache.
                    followers.clear();
                    followers.addAll(response.getData());
                }
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                if (cb != null) {
                    cb.onFailture(response);
                }
            }
        });
    }

    public void getFollowers(final CallBack<UsersProtocol> cb) {
        // Uses the same rule as getFollowings: an empty list means not loaded. cb must be non-null
        // on the cached branch.
        if(followers != null && followers.size() > 0){
            UsersProtocol usersProtocol = new UsersProtocol();
            usersProtocol.setData(followers);
            cb.onSuccess(usersProtocol);
        }else{
            getFollowersByNet(cb);
        }
    }

    public RequestHandle getUserInfoById(String id, CallBack<UserProtocol> cb) {
        return userService.getUserInfoById(id, cb);
    }

    public void getSearchedUser(String searchString, CallBack<UsersProtocol> cb) {
        userService.getSearchedUser(searchString, cb);
    }

    public void followTarget(String userId, final CallBack<UserProtocol> cb) {
        followService.followTarget(userId, new CallBack<UserProtocol>() {
            @Override
            public void onSuccess(UserProtocol response) {
                // put replaces an entry with the same id in place or appends a new one. cb is
                // called without a null check, so it must be non-null.
                if (response.getData() != null) {
                    followings.put(response.getData());
                }
                cb.onSuccess(response);
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                cb.onFailture(response);
            }
        });
    }

    public void canclefollowTarget(final String userId, final CallBack<UserProtocol> cb){
        followService.canclefollowTarget(userId, new CallBack<UserProtocol>() {
            @Override
            public void onSuccess(UserProtocol response) {
                // The entry is removed by the id that was requested, whatever the response
                // carries.
                followings.remove(userId);
                if(cb != null){
                    cb.onSuccess(response);
                }

            }

            @Override
            public void onFailture(ResponseProtocol response) {
                if(cb != null){
                    cb.onFailture(response);
                }
            }
        });
    }

    public void clear() {
        followings.clear();
        followers.clear();
        // Dropping the singleton makes the next getInstance build a new store; any reference still
        // held to this one keeps working on the now empty caches.
        instance = null;
    }

    public void setFollowings(List<UserInfo> followings) {
        this.followings.setFollowings(followings);
    }

    public boolean isFollowing(String id){
        return followings.get(id) == null ? false : true;
    }

    public UserInfo findFollowing(String id) {
        return followings.get(id);
    }

    public void getFollowersByGuest(String userId, CallBack<UsersProtocol> cb) {
        followService.getFollowersByGuest(userId, cb);
    }

    public void getFollowingsByGuest(String userId, CallBack<UsersProtocol> cb) {
        followService.getFollowingsByGuest(userId, cb);
    }

    /**
     * Holds the followings twice: a list for order and a map keyed by user id for lookup. Each
     * mutator updates both so that they hold the same users.
     */
    class Following {
        private List<UserInfo> followings = new ArrayList<UserInfo>();
        private Map<String, UserInfo> followingsMap = new HashMap<String, UserInfo>();

        public void add(UserInfo userInfo) {
            // Appends without checking for an existing id; put is the path that avoids duplicate
            // ids.
            followings.add(userInfo);
            followingsMap.put(userInfo.getId(), userInfo);
        }

        public UserInfo get(String id) {
            return followingsMap.get(id) == null ? null : followingsMap.get(id);
        }

        public List<UserInfo> getFollowings() {
            return followings;
        }

        public void setFollowings(List<UserInfo> followings) {
            followingsMap.clear();
            this.followings.clear();
            // A null or empty argument leaves both collections empty. With duplicate ids, the list
            // keeps every entry and the map keeps the last one.
            if (followings == null || followings.size() == 0) {
                return;
            }
            this.followings.addAll(followings);
            for (UserInfo user : this.followings) {
                followingsMap.put(user.getId(), user);
            }
        }

        public void put(UserInfo userInfo) {
            UserInfo oldUserInfo = get(userInfo.getId());
            if (oldUserInfo != null) {
                // The map entry is the same object stored in the list, so indexOf finds its
                // position and the replacement keeps the user's place in the order.
                int index = followings.indexOf(oldUserInfo);
                followings.remove(index);
                followings.add(index, userInfo);

                followingsMap.put(userInfo.getId(), userInfo);
            } else {
                add(userInfo);
            }

        }

        public int size() {
            return followings.size();
        }

        public void clear() {
            followings.clear();
            followingsMap.clear();
        }

        public void remove(String userId) {
            followingsMap.remove(userId);
            int index = -1;
            // Scans the whole list and keeps the last matching index, so only one entry is
            // removed; for example, ids [a, b, a] with remove(a) leave [a, b].
            for(int i=0;i<followings.size();++i) {
                if(followings.get(i).getId().equals(userId)) {
                    index = i;
                }
            }
            if (index != -1) {
                followings.remove(index);
            }
        }
    }
}
