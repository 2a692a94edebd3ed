/*
 * Sends coterie requests to the API through GMClient; each method builds RequestParams and passes
 * a JSONHandler tied to the caller's CallBack. Follow and unfollow also update MineInfoStore when
 * they succeed, and queryFeedByCoteries reads its coterie string back from that store.
 * createCoterie and updateCoterie run their steps in order through a SyncTask. When a local icon
 * is present, they fetch an upload token, upload the file and write the returned key into the
 * shared params, and only then send the coterie request. queryCotereis saves the fetched list with
 * SpUtils, and queryCoteriesSPCache later reads that list back without a network call.
 */
package com.dalmelia.zmgm.model.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.http.upload.UpLoadCenter;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.CoterieProtocol;
import com.dalmelia.zmgm.model.protocol.CoteriesProtocol;
import com.dalmelia.zmgm.model.protocol.LikedCoterieUserProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.protocol.UserProtocol;
import com.dalmelia.zmgm.utils.SpUtils;
import com.dalmelia.zmgm.utils.SyncTask;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CoterieServiceImpl implements CoterieService {
    /**
     * Follows the coterie with a PUT whose only parameter is channelId. On success the id is added
     * to MineInfoStore before super.onSuccess runs, so the local follow list already holds the id
     * when the base handler finishes.
     */
    @Override
    public void followCoterie(final String id, final CallBack cb) {
        RequestParams params = new RequestParams();
        params.put("channelId", id);
        GMClient.getInstance().put(
                Constants.Urls.API.getURL() + "/follows/followCoterie",
                params, new JSONHandler<CoterieProtocol>(cb) {
                    @Override
                    public void onSuccess(CoterieProtocol response) {
                        MineInfoStore.getInstance().addFollowedCoterie(id);
                        super.onSuccess(response);
                    }
                });
    }

    /**
     * Mirrors followCoterie but uses POST on the cancel path and removes the id from
     * MineInfoStore. Only onSuccess is overridden, so a failed request leaves the store unchanged.
     */
    @Override
    public void cancleFollowCoterie(final String id, final CallBack cb) {
        RequestParams params = new RequestParams();
        params.put("channelId", id);
        GMClient.getInstance().post(
                Constants.Urls.API.getURL() + "/follows/cancelFollowCoterie",
                params, new JSONHandler<ResponseProtocol>(cb) {
                    @Override
                    public void onSuccess(ResponseProtocol response) {
                        MineInfoStore.getInstance().delFollowedCoterie(id);
                        super.onSuccess(response);
                    }
                });

    }

    /**
     * Both public overloads pass a null id, so the request is sent without a userId. This overload
     * also passes 0, which leaves out latestCreated.
     */
    @Override
    public void queryMyFollowingCoteries(CallBack<CoteriesProtocol> cb) {
        queryMyFollowingCoteries(null, 0, cb);
    }

    @Override
    public void queryMyFollowingCoteries(long latestCreated,
            CallBack<CoteriesProtocol> cb) {
        queryMyFollowingCoteries(null, latestCreated, cb);
    }

    /**
     * An empty or null id leaves out userId, and latestCreated is sent only when it is positive.
     * For example, latestCreated=1500 sends latestCreated=1500 with limit=PAGE_COUNT, while 0 or
     * -1 send only the limit.
     */
    public void queryMyFollowingCoteries(String id, long latestCreated,
            CallBack<CoteriesProtocol> cb) {
        RequestParams params = new RequestParams();

        if (!TextUtils.isEmpty(id)) {
            params.put("userId", id);
        }
        if (latestCreated > 0) {
            params.put("latestCreated", latestCreated);
        }
        params.put("limit", Constants.PAGE_COUNT);
        GMClient.getInstance().get(
                Constants.Urls.API.getURL() + "/follows/followingCoteries",
                params, new JSONHandler<CoteriesProtocol>(cb) {
                });

    }

    /**
     * The name, description and type go into one params object that every step can see. The steps
     * run in the order they are added, with the PUT always last.
     */
    @Override
    public void createCoterie(final Coterie newCoterie,
            final CallBack<CoterieProtocol> cb) {
        final RequestParams params = new RequestParams();
        params.put("name", newCoterie.getName());
        params.put("description", newCoterie.getDescription());
        params.put("type", newCoterie.getType());

        SyncTask task = new SyncTask();
        // An empty or null icon skips both upload steps, so the task holds only the final PUT and
        // no icon field is sent.
        if (!TextUtils.isEmpty(newCoterie.getIcon())) {
            // 获取 Token
            task.add(new SyncTask.Task() {
                @Override
                protected void run(Object... objs) {
                    // The array passed to next carries the token, and the upload step reads it
                    // back as objs[0]. The two steps therefore depend on this order.
                    GMClient.getInstance().get(
                            Constants.Urls.API.getURL()
                                    + "/channels/getuploadtoken/",
                            new JSONHandler<ResponseProtocol>() {
                                @Override
                                public void onSuccess(ResponseProtocol response) {
                                    String uploadToken = ((JSONObject) response
                                            .getData()).getString("token");
                                    Object[] os = new Object[] { uploadToken };
                                    next(os);
                                }

                                // On a failed token request next is not called here. Instead cb
                                // receives an error response with the message "failed".
                                @Override
                                public void onFailture(ResponseProtocol response) {
                                    cb.onFailture(UserProtocol
                                            .createErrorResponse("failed"));
                                }
                            });
                }
            });
            // 上传照片
            task.add(new SyncTask.Task() {
                @Override
                protected void run(Object... objs) {
                    String uploadToken = (String) objs[0];
                    UIUtils.sendBrocast(Constants.BroCast_START_LOADING_ACTIVITY);
                    UpLoadCenter.startUploadMission(uploadToken,
                            newCoterie.getIcon(),
                            new UpLoadCenter.UpLoadCallBack() {
                                @Override
                                public void onSuccess(ArrayList<String> keyList) {
                                    // Only the first returned key is used because one icon file is
                                    // uploaded. It is written into the shared params so that the
                                    // later PUT carries it.
                                    String key = keyList.get(0);
                                    params.put("icon", key);

                                    // The icon key already travels through params, so an empty
                                    // array is passed to the last step.
                                    Object[] os = new Object[0];
                                    next(os);
                                }

                                @Override
                                public void onFailed() {
                                    cb.onFailture(UserProtocol
                                            .createErrorResponse("failed"));
                                }

                                @Override
                                public void onProgress(int total,
                                        int completed) {

                                }
                            });
                }
            });
        }
        // 请求网络
        task.add(new SyncTask.Task() {

            // Reads params only when this step runs, so any icon key added by the upload step is
            // included.
            @Override
            protected void run(Object... objs) {
                GMClient.getInstance().put(
                        Constants.Urls.API.getURL() + "/channels/channel",
                        params, new JSONHandler<CoterieProtocol>(cb) {
                        });
            }
        });

        task.execute();

    }

    /**
     * Works like createCoterie but also sends channelId and ends with a POST. The icon is either
     * uploaded again or passed through, depending on its value.
     */
    @Override
    public void updateCoterie(final Coterie changedCoterie,
            final CallBack<CoterieProtocol> cb) {
        // All Coterie Fields
        final RequestParams params = new RequestParams();
        params.put("name", changedCoterie.getName());
        params.put("description", changedCoterie.getDescription());
        params.put("type", changedCoterie.getType());
        params.put("channelId", changedCoterie.getId());

        SyncTask task = new SyncTask();
        if (!TextUtils.isEmpty(changedCoterie.getIcon())
                && !changedCoterie.getIcon().startsWith("http://")) { // 如果修改了
            task.add(new SyncTask.Task() {
                @Override
                protected void run(Object... objs) {
                    GMClient.getInstance().get(
                            Constants.Urls.API.getURL()
                                    + "/channels/getuploadtoken/",
                            new JSONHandler<ResponseProtocol>() {
                                @Override
                                public void onSuccess(ResponseProtocol response) {
                                    String uploadToken = ((JSONObject) response
                                            .getData()).getString("token");
                                    Object[] os = new Object[] { uploadToken };
                                    next(os);
                                }

                                @Override
                                public void onFailture(ResponseProtocol response) {
                                    cb.onFailture(UserProtocol
                                            .createErrorResponse("failed"));
                                }
                            });
                }
            });
            task.add(new SyncTask.Task() {
                @Override
                protected void run(Object... objs) {
                    String uploadToken = (String) objs[0];
                    UIUtils.sendBrocast(Constants.BroCast_START_LOADING_ACTIVITY);
                    UpLoadCenter.startUploadMission(uploadToken,
                            changedCoterie.getIcon(),
                            new UpLoadCenter.UpLoadCallBack() {
                                @Override
                                public void onSuccess(ArrayList<String> keyList) {
                                    String key = keyList.get(0);
                                    params.put("icon", key);

                                    Object[] os = new Object[0];
                                    next(os);
                                }

                                @Override
                                public void onFailed() {
                                    cb.onFailture(UserProtocol
                                            .createErrorResponse("failed"));
                                }

                                @Override
                                public void onProgress(int total, int current) {

                                }
                            });
                }
            });
        } else {
            params.put("icon", changedCoterie.getIcon());
        }

        task.add(new SyncTask.Task() {

            @Override
            protected void run(Object... objs) {
                // Uses the same path as createCoterie, but with POST instead of PUT; channelId in
                // params names the coterie being changed.
                GMClient.getInstance().post(
                        Constants.Urls.API.getURL() + "/channels/channel",
                        params, new JSONHandler<CoterieProtocol>(cb) {
                        });
            }
        });

        // send network request

        task.execute();

    }

    /**
     * Uses the same path as create and update, but with GET and only channelId.
     */
    @Override
    public void queryCoterieDetail(String id, CallBack<CoterieProtocol> cb) {
        RequestParams params = new RequestParams();
        params.put("channelId", id);
        GMClient.getInstance().get(
                Constants.Urls.API.getURL() + "/channels/channel", params,
                new JSONHandler<CoterieProtocol>(cb) {
                });
    }

    @Override
    public void queryFeedByCoteries(CallBack<BlogsListProtocol> cb) {
        queryFeedByCoteries(0, cb);
    }

    /**
     * Takes the coteries string kept by MineInfoStore, which followCoterie and cancleFollowCoterie
     * update. A null string from the store leaves out the channels parameter.
     */
    @Override
    public void queryFeedByCoteries(long updated, CallBack<BlogsListProtocol> cb) {
        queryFeedByCotereis(
                MineInfoStore.getInstance().getCoteriesToString(),
                updated, cb);
    }

    /**
     * An updated value of zero or less becomes Long.MAX_VALUE; for example, 0 sends
     * 9223372036854775807. A positive time is sent unchanged. Only a null coteries value leaves
     * out channels; an empty string is still sent.
     */
    public void queryFeedByCotereis(String coteries, long updated,
            CallBack<BlogsListProtocol> cb) {
        RequestParams params = new RequestParams();
        params.put("limit", Constants.PAGE_COUNT);
        params.put("updated", updated <= 0 ? Long.MAX_VALUE : updated);
        if (coteries != null) {
            params.put("channels", coteries);
        }

        GMClient.getInstance().get(
                Constants.Urls.API.getURL() + "/feeds/coterie", params,
                new JSONHandler<BlogsListProtocol>(cb) {
                });

    }

    /**
     * Stores the response data with SpUtils under "values"/"channels" before passing the response
     * on. queryCoteriesSPCache reads the list from that same place.
     */
    @Override
    public void queryCotereis(CallBack<CoteriesProtocol> cb) {
        RequestParams params = new RequestParams();
        GMClient.getInstance().get(
                Constants.Urls.API.getURL() + "/channels/", params,
                new JSONHandler<CoteriesProtocol>(cb) {
                    @Override
                    public void onSuccess(CoteriesProtocol response) {
                        SpUtils.addJsonObjToSp(
                                "values",
                                "channels",
                                response.getData());
                        super.onSuccess(response);
                    }
                });
    }

    /**
     * Builds no request. It reads the list that queryCotereis stored; a null result means nothing
     * is cached and becomes an error response. Otherwise the list is wrapped as a CoteriesProtocol
     * with the message "ok".
     */
    @Override
    public void queryCoteriesSPCache(final CallBack<CoteriesProtocol> cb) {
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                List<Coterie> coteries = SpUtils.getObjListFromSp(
                        "values", "channels",
                        Coterie.class);
                if (coteries != null) {
                    cb.onSuccess(ResponseProtocol.createSuccResponse(
                            CoteriesProtocol.class, coteries, "ok"));
                } else {
                    cb.onFailture(ResponseProtocol.createErrorResponse());
                }
            }

        });
    }

    @Override
    public void queryCoteriesFollower(String id,
            CallBack<LikedCoterieUserProtocol> cb) {
        queryCoteriesFollower(id, 0, cb);
    }

    /**
     * latestCreated is always sent, including 0, whereas queryMyFollowingCoteries leaves out
     * values that are not positive.
     */
    @Override
    public void queryCoteriesFollower(String id, long latestCreated,
            CallBack<LikedCoterieUserProtocol> cb) {
        RequestParams params = new RequestParams();
        params.put("limit", Constants.PAGE_COUNT);
        params.put("latestCreated", latestCreated);
        params.put("channelId", id);
        GMClient.getInstance().get(
                Constants.Urls.API.getURL() + "/channels/channelFollows",
                params, new JSONHandler<LikedCoterieUserProtocol>(cb) {
                });

    }

    /**
     * The channel id goes directly into the URL query because this delete call takes no
     * RequestParams.
     */
    @Override
    public void delCoterieById(final String id, CallBack cb) {
        GMClient.getInstance().delete(
                Constants.Urls.API.getURL() + "/channels/channel/?channelId="
                        + id, new JSONHandler<LikedCoterieUserProtocol>(cb) {
                });
        
    }

    /**
     * GET with no parameters; it lists the coteries that delCoterieById removed and that
     * reCoverCoterie can restore.
     */
    @Override
    public void queryDeletedCoterie(CallBack<CoteriesProtocol> cb) {
        GMClient.getInstance().get(
                Constants.Urls.API.getURL() + "/channels/deleteList/",
                new JSONHandler<CoteriesProtocol>(cb) {
                });
    }

    /**
     * Reverses delCoterieById by sending the same channelId in a POST body instead of the URL.
     */
    @Override
    public void reCoverCoterie(String id, CallBack cb) {
        RequestParams params = new RequestParams();
        params.put("channelId", id);
        GMClient.getInstance().post(
                Constants.Urls.API.getURL() + "/channels/recover/", params,
                new JSONHandler<ResponseProtocol>(cb) {
                });
        
    }
}
