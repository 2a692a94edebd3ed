/*
 * Sends the app's feed requests to the server and reports their progress. It covers hot, latest,
 * recommended and inbox feeds, likes, and publishing. Each request goes through the shared
 * GMClient, and a JSONHandler passes success, failure and network-error results on to the caller's
 * CallBack. Hot-feed pages are also kept in an in-memory list. Publishing creates a
 * ProgressListener that stays registered in progressListeners from start until success or failure,
 * and it sends start, progress and end events to an optional ProgressHandler. A post with images
 * runs as a SyncTask chain of three steps: fetch an upload token, upload the images, then PUT the
 * feed.
 */
package com.dalmelia.zmgm.model.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.Constants.Urls;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.http.upload.UpLoadCenter;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol.FeedInList;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.utils.SyncTask;

import java.util.ArrayList;
import java.util.List;

public class ChannelService {
  /**
   * Created on the first getInstance call and kept for the life of the process.
   */
  private static ChannelService instance;
  /**
   * Holds the hot-feed pages loaded so far. A first-page load replaces it and a later page is
   * appended to it.
   */
  private List<FeedInList> feeds = new ArrayList<>();
  private List<FeedInList> waitCallBackfeeds = new ArrayList<>();
  /**
   * Optional receiver of publish events. Every send is guarded by a null check, so publishing
   * works without one.
   */
  private ProgressHandler handler;

  private ChannelService() {
  }

  public static ChannelService getInstance() {
    if(instance==null) {
      instance = new ChannelService();
    }
    return instance;
  }

  /**
   * Clears only the cached hot feeds. Publish listeners and the handler are left untouched.
   */
  public void reset() {
    feeds.clear();
  }

  /**
   * 根据频道获取热博
   * */
  public void initHotFeedsByChannel(String channelId, final CallBack<BlogsListProtocol> cb) {

    // Loads the first page with no cursor. init=true makes the cache get replaced rather than
    // extended.
    RequestParams params =new RequestParams();
    params.put("channel_id", channelId);
    params.put("limit", Constants.PAGE_COUNT);

    getHotFeedsByChannel(true, params, cb);
  }

  /**
   * 获取下个页面热博
   * @param channelId 频道id
   * @param latestCreateTime 上一个下标对应的feed的创建时间
   * @param lastReferenceCount 上一个下标对应的feed的排序值
   */
  public void getHotFeedsByChannel(String channelId, long latestCreateTime, String lastReferenceCount, final CallBack<BlogsListProtocol> cb) {

    // Passes init=false, so this page is appended to the cached feeds.
    RequestParams params =new RequestParams();
    params.put("channel_id", channelId);
    params.put("limit", Constants.PAGE_COUNT);
    params.put("latest_create_time", latestCreateTime);
    params.put("latest_orderNum", lastReferenceCount);

    getHotFeedsByChannel(false, params, cb);
  }

  /**
   * Shared by both hot-feed entry points. The init flag decides whether a successful response
   * clears the cache before its data is added.
   */
  public void getHotFeedsByChannel(final boolean init, RequestParams rp, final CallBack<BlogsListProtocol> cb) {
    GMClient.getInstance().get(Urls.API.getURL() + "/feeds/channelbox/hot", rp, new JSONHandler<BlogsListProtocol>() {
      @Override
      public void onSuccess(BlogsListProtocol response) {
        // The clear happens only on success, so a failed refresh keeps the old list.
        if(init) {
          feeds.clear();
        }
        feeds.addAll(response.getData());
        cb.onSuccess(response);
      }

      @Override
      public void onFailture(ResponseProtocol response) {
        cb.onFailture(response);
      }

      @Override
      public void onNetError() {
        cb.onNetError();
        super.onNetError();
      }
    });
  }


  public void getLatestFeedsByChannel(String channel_id, final CallBack<BlogsListProtocol> cb) {
    RequestParams params =new RequestParams();
    params.put("channel_id", channel_id);
    params.put("limit", Constants.PAGE_COUNT);
    // Passes a null latestFeedId, so no latest_feed_id cursor is sent and the server returns the
    // newest page.
    getLatestFeedsByChannel(channel_id, null, cb);
  }

  public void getLatestFeedsByChannel(String channel_id, String latestFeedId, final CallBack<BlogsListProtocol> cb) {
    RequestParams params =new RequestParams();
    params.put("channel_id", channel_id);
    params.put("limit", Constants.PAGE_COUNT);
    // A null or empty id leaves out the cursor, which gives the same request as a first-page load.
    if(!TextUtils.isEmpty(latestFeedId)) {
      params.put("latest_feed_id", latestFeedId);
    }

    GMClient.getInstance().get(Urls.API.getURL() + "/feeds/channelbox", params, new JSONHandler<BlogsListProtocol>() {
      @Override
      public void onSuccess(BlogsListProtocol response) {
        cb.onSuccess(response);
      }

      @Override
      public void onFailture(ResponseProtocol response) {
        cb.onFailture(response);
      }

      @Override
      public void onNetError() {
        cb.onNetError();
        super.onNetError();
      }
    });
  }

  /**
   * The success and failure outcomes each map to a separate method on LikeCallBack.Like rather
   * than to the generic CallBack.
   */
  public void putLike(String feedId, final LikeCallBack.Like cb) {
    RequestParams rp = new RequestParams();
    rp.put("feed_id", feedId);

    GMClient.getInstance().put(Urls.API.getURL() + "/feeds/Like/", rp, new JSONHandler<ResponseProtocol>() {
      @Override
      public void onSuccess(ResponseProtocol response) {
        cb.likeSucc();
      }

      @Override
      public void onFailture(ResponseProtocol response) {
        // Only this exact status string selects isLiked(). Any other status, including null, goes
        // to failture().
        if("duplicate".equals(response.getStatus())) {//本身已经点了赞
          cb.isLiked();
        } else {
          cb.failture();
        }
      }
    });

  }

  /**
   * Sends the feed id in the query string of a GET to the same path that putLike uses.
   */
  public void cancleLike(String feedId, final LikeCallBack.Unlike cb) {
    GMClient.getInstance().get(Urls.API.getURL() + "/feeds/Like/?feed_id=" + feedId, new JSONHandler<ResponseProtocol>() {
      @Override
      public void onSuccess(ResponseProtocol response) {
        cb.unlikeSucc();
      }

      @Override
      public void onFailture(ResponseProtocol response) {
        // Only the status "empty" selects isNotliked(). Every other failure goes to failture().
        if("empty".equals(response.getStatus())) {//本身就没有赞
          cb.isNotliked();
        } else {
          cb.failture();
        }
      }
    });

  }

  public void getRecommendFeeds(final CallBack<BlogsListProtocol> cb) {
    getRecommendFeeds(0, cb);
  }

  /**
   * A value of 0 means no cursor: latest_create_time is then left out and the first page is
   * requested.
   */
  public void getRecommendFeeds(long latest_create_time, final CallBack<BlogsListProtocol> cb) {
    RequestParams params = new RequestParams();
    params.put("limit", Constants.PAGE_COUNT);
    if(latest_create_time!=0) {
      params.put("latest_create_time", latest_create_time);
    }
    GMClient.getInstance().get(Urls.API.getURL() + "/feeds/recommend", params, new JSONHandler<BlogsListProtocol>() {
      @Override
      public void onSuccess(BlogsListProtocol response) {
        cb.onSuccess(response);
      }

      @Override
      public void onFailture(ResponseProtocol response) {
        cb.onFailture(response);
      }

      @Override
      public void onNetError() {
        cb.onNetError();
        super.onNetError();
      }
    });
  }

  /**
   * Requests the inbox with no parameters, so there is no paging cursor.
   */
  public void getUpdateFeeds(final CallBack<BlogsListProtocol> cb) {
    GMClient.getInstance().get(Urls.API.getURL() + "/feeds/inbox" , new JSONHandler<BlogsListProtocol>() {
      @Override
      public void onSuccess(BlogsListProtocol response) {
        cb.onSuccess(response);
      }

      @Override
      public void onFailture(ResponseProtocol response) {
        cb.onFailture(response);
      }

      @Override
      public void onNetError() {
        cb.onNetError();
        super.onNetError();
      }
    });
  }


  /**
   * 发一个么
   * @param blogInfo feed的详情
   * @param callBack 回调
   */
  public void publishFeed(final FeedInList blogInfo, final CallBack<ResponseProtocol> callBack) {
    RequestParams params = new RequestParams();
    String s = JSON.toJSONString(blogInfo);
    params.put("feed", s);
    // A feed with at least one image URL takes the three-step upload path. Otherwise the feed is
    // sent in one PUT.
    if(blogInfo.getImageUrls()!=null && blogInfo.getImageUrls().size()>0) {    //含有图片的
      publishFeedWithPic(blogInfo, callBack);
    } else {
      // onStart registers the listener, so isUpLoading returns true until onSuccess or onFailture
      // removes it.
      final ProgressListener listenerProxy = new ProgressListener(blogInfo);
      listenerProxy.onStart();
      //进度显示  发布中0%
      listenerProxy.onProgress(1, 0);
      GMClient.getInstance().put(Urls.API.getURL() + "/feeds/", params, new JSONHandler<ResponseProtocol>() {
        @Override
        public void onStart() {

          super.onStart();
        }

        @Override
        public void onSuccess(ResponseProtocol response) {
          //进度显示  发布完成
          listenerProxy.onProgress(1, 1);
          listenerProxy.onSuccess();
          callBack.onSuccess(response);
        }
        @Override
        public void onFailture(ResponseProtocol response) {
          listenerProxy.onFailture();
          callBack.onFailture(response);
        }

        @Override
        public void onNetError() {
          listenerProxy.onFailture();
          callBack.onNetError();
          super.onNetError();
        }

        // The caller's onFinish comes from the handler here, while the image path calls onFinish
        // itself in each of its final branches.
        @Override
        public void onFinish() {
          callBack.onFinish();
          super.onFinish();
        }
      });
    }

  }

  /**
   * Each step calls next only on success. On failure a step reports to the listener and callBack,
   * then calls onFinish, so the later steps are not reached from that step.
   */
  public void publishFeedWithPic(final FeedInList blogInfo, final CallBack<ResponseProtocol> callBack) {
    SyncTask syncTask = SyncTask.create();
    // The progress scale counts one step for the token, one per image and one for the final PUT.
    // For example, 3 images give 5: 0 at start, 1 after the token, and 5 after the feed is
    // published.
    final int totalAll = blogInfo.getImageUrls().size() + 2;
    final ProgressListener listenerProxy = new ProgressListener(blogInfo);
    listenerProxy.onStart();
    listenerProxy.onProgress(totalAll, 0);
    //获取token
    syncTask.add(new SyncTask.Task() {
      @Override
      protected void run(Object... objs) {
        GMClient.getInstance().get(Urls.API.getURL() + "/feeds/getuploadtoken/", new JSONHandler<ResponseProtocol>() {
          @Override
          public void onSuccess(ResponseProtocol response) {
            // The token is read from the response data as a JSON object. next(token) hands it to
            // the upload step, which reads it as objs[0].
            String token = ((JSONObject)response.getData()).getString("token");
            listenerProxy.onProgress(totalAll, 1);
            next(token);
          }

          @Override
          public void onFailture(ResponseProtocol response) {
            listenerProxy.onFailture();
            callBack.onFailture(response);
            callBack.onFinish();
          }

          @Override
          public void onNetError() {
            listenerProxy.onFailture();
            callBack.onNetError();
            callBack.onFinish();
            super.onNetError();
          }
        });
      }
    });

    //上传图片
    syncTask.add(new SyncTask.Task() {
      @Override
      protected void run(Object... objs) {
        String token =(String) objs[0];
        UpLoadCenter.startUploadMission(token, blogInfo.getImageUrls(), new UpLoadCenter.UpLoadCallBack() {
          @Override
          public void onSuccess(ArrayList<String> keyList) {
            // Swaps the local image paths for the keys returned by the upload, so the feed JSON
            // built in the next step refers to the uploaded files.
            blogInfo.setImageUrls(keyList);
            next();
          }

          @Override
          public void onFailed() {
            listenerProxy.onFailture();
            // UpLoadCenter gives no server response on failure, so an error response with status
            // "failed" is built here for the caller.
            callBack.onFailture(ResponseProtocol.createErrorResponse("failed"));
            callBack.onFinish();
          }

          @Override
          public void onProgress(int total, int current) {
            // Adds one to the upload count so that the token step keeps the first progress unit.
            listenerProxy.onProgress(totalAll, current+1);
          }
        });
      }
    });
    //发布博客
    syncTask.add(new SyncTask.Task() {
      @Override
      protected void run(Object... objs) {
        RequestParams params = new RequestParams();
        // Serializing happens here rather than at the start, so the JSON includes the keys set by
        // the upload step.
        String s = JSON.toJSONString(blogInfo);
        params.put("feed", s);
        GMClient.getInstance().put(Urls.API.getURL() + "/feeds/", params, new JSONHandler<ResponseProtocol>() {
          @Override
          public void onSuccess(ResponseProtocol response) {
            listenerProxy.onProgress(totalAll, totalAll);  //全部成功
            listenerProxy.onSuccess();
            callBack.onSuccess(response);
            callBack.onFinish();
          }

          @Override
          public void onFailture(ResponseProtocol response) {
            listenerProxy.onFailture();
            callBack.onFailture(response);
            callBack.onFinish();
          }

          @Override
          public void onNetError() {
            listenerProxy.onFailture();
            callBack.onNetError();
            callBack.onFinish();
            super.onNetError();
          }
        });
      }
    });
    syncTask.execute();
  }

  /**
   * Returns true while any publish has started and not yet reached onSuccess or onFailture.
   */
  public synchronized boolean isUpLoading() {
    return progressListeners.size()>0;
  }

  /**
   * An inner class, so it shares the service's progressListeners list and reads handler at each
   * event. A handler set while a publish is running therefore receives the events that follow.
   */
  public class ProgressListener {
    private final FeedInList blog;

    public ProgressListener(FeedInList blog) {
      this.blog = blog;
    }

    public void onSuccess() {
      // Unregistering before notifying means isUpLoading already returns false by the time the
      // handler sees the end event.
      progressListeners.remove(this);
      if(handler!=null) {
        handler.sendSuccess(blog);
      }
    }
    public void onFailture() {
      progressListeners.remove(this);
      if(handler!=null) {
        handler.sendFailture(blog);
      }
    }

    public void onProgress(int total, int current) {
      if(handler!=null) {
        handler.sendProgress(blog, total, current);
      }
    }

    public void onStart() {
      progressListeners.add(this);
      if(handler!=null) {
        handler.sendStart(blog);
      }
    }
  }

  /**
   * Holds the listeners of publishes that are in progress. It is filled by onStart and emptied by
   * onSuccess and onFailture.
   */
  private List<ProgressListener> progressListeners = new ArrayList<>();

  /**
   * Carries publish events as Messages so that handleProgress runs on this Handler's looper
   * thread. The blog travels in the Bundle, so FeedInList must be Serializable.
   */
  public abstract static class ProgressHandler extends Handler {
    public static final int PROGRESS = 1;
    public static final int FAILED = 2;
    public static final int SUCC = 3;
    public static final int START = 0;
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // START, SUCC and FAILED messages carry no total or current, so Bundle.getInt returns 0 for
      // them.
      FeedInList blog = (FeedInList) msg.getData().getSerializable("blog");
      int total = msg.getData().getInt("total");
      int current = msg.getData().getInt("current");
      handleProgress(msg.what, blog, total, current);
    }

    void sendProgress(FeedInList blog, int total, int current) {
      // Message.obtain takes a Message from Android's pool instead of allocating a new one.
      Message message = Message.obtain();
      Bundle data = new Bundle();
      data.putSerializable("blog", blog);
      data.putInt("total", total);
      data.putInt("current", current);
      message.setData(data);
      message.what = PROGRESS;
      this.sendMessage(message);
    }

    void sendSuccess(FeedInList blog) {
      Message message = Message.obtain();
      Bundle data = new Bundle();
      data.putSerializable("blog", blog);
      message.setData(data);
      message.what = SUCC;
      this.sendMessage(message);
    }

    void sendFailture(FeedInList blog) {
      Message message = Message.obtain();
      Bundle data = new Bundle();
      data.putSerializable("blog", blog);
      message.setData(data);
      message.what = FAILED;
      this.sendMessage(message);
    }

    void sendStart(FeedInList blog) {
      Message message = Message.obtain();
      Bundle data = new Bundle();
      data.putSerializable("blog", blog);
      message.setData(data);
      message.what = START;
      this.sendMessage(message);
    }


    /**
     * Receives one of the four what codes together with the blog. total and current matter only
     * for PROGRESS.
     */
    public abstract void handleProgress(int what, FeedInList blog, int total, int current);

  }

  /**
   * Passing null stops event delivery, because each listener checks the field before sending.
   */
  public void setProgressHandler(ProgressHandler handler) {
    this.handler = handler;
  }
}
