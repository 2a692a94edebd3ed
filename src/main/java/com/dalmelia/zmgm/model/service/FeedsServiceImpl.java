/*
 * Sends feed requests to the API through GMClient and forwards each JSONHandler result to the
 * caller's CallBack, or, for likes, to the LikeCallBack method chosen by the response status. Most
 * list calls send Constants.PAGE_COUNT as the limit, plus a cursor the caller supplies: a time, an
 * order number or a feed id, where 0 or null asks for the first page. initCoterieFeedsList
 * combines the first page of a channel's feeds with the coterie detail from CoterieService. It
 * uses a CountMechine to wait for both parts and to report only one failure.
 */
package com.dalmelia.zmgm.model.service;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.dto.InitCoterieFeedsList;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.CoterieProtocol;
import com.dalmelia.zmgm.model.protocol.InitCoterieFeedsListProtocol;
import com.dalmelia.zmgm.model.protocol.LikedUserProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.utils.CountMechine;

import java.util.ArrayList;
import java.util.List;

public class FeedsServiceImpl implements FeedsService {
	/**
	 * Obtained from ServiceFactory when this object is created. Only initCoterieFeedsList uses it,
	 * to fetch the coterie detail.
	 */
	private CoterieService coterieService = ServiceFactory.create(CoterieService.class);
	/**
	 * Builds the first-page params and hands them to the params overload, which also serves
	 * getOldHotFeedsByChannel. Both calls therefore reach the same hot endpoint.
	 */
	@Override
	public void getHotFeedsByChannel(String channelId, CallBack cb) {
	    RequestParams params = new RequestParams();
	    params.put("channel_id", channelId);
        params.put("limit", Constants.PAGE_COUNT);
	    getHotFeedsByChannel(params, cb);
	}

	/**
	 * 获取旧的热门新鲜事
	 * @param channelId 频道 id
	 * @param latestCreateTime 最后一条新鲜事发布时间
	 * @param orderNum 排序号
	 * @param cb 回调
	 */
	@Override
	public void getOldHotFeedsByChannel(String channelId, long latestCreateTime, String orderNum, CallBack cb) {
		// Sends the first-page fields plus two cursor values supplied by the caller, so an older
		// page is asked for from the same endpoint.
		RequestParams params = new RequestParams();
		params.put("channel_id", channelId);
		params.put("limit", Constants.PAGE_COUNT);
		params.put("latest_create_time", latestCreateTime);
		params.put("latest_orderNum", orderNum);
		getHotFeedsByChannel(params, cb);
	}

	/**
	 * Every hot-feed request ends here. Success and failure go straight to cb; on a network error
	 * cb is told first, and then the base handler's onNetError runs.
	 */
	@Override
    public void getHotFeedsByChannel(RequestParams params, final CallBack cb) {
		GMClient.getInstance().get(
				Constants.Urls.API.getURL() + "/feeds/channelbox/hot", params,
				new JSONHandler<BlogsListProtocol>() {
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

	@Override
	public void getLatestFeedsByChannel(String channelId, CallBack cb) {
		RequestParams params = new RequestParams();
		params.put("channel_id", channelId);
		params.put("limit", Constants.PAGE_COUNT);
		// Passes 0 as updated, which the two-argument overload turns into Long.MAX_VALUE to
		// request the newest page.
		getLatestFeedsByChannel(channelId, 0, cb);
	}

	@Override
	public void getLatestFeedsByChannel(String channelId, long updated, CallBack cb) {
		RequestParams params = new RequestParams();
		params.put("channel_id", channelId);
		params.put("limit", Constants.PAGE_COUNT);
		// An updated value of zero or less becomes Long.MAX_VALUE; for example, 0 sends
		// 9223372036854775807. A positive time, such as the time of the oldest loaded feed, is
		// sent unchanged.
		params.put("updated", updated <= 0 ? Long.MAX_VALUE : updated);

		GMClient.getInstance().get(
				Constants.Urls.API.getURL() + "/feeds/channelbox", params,
				new JSONHandler<BlogsListProtocol>() {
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
	 * PUT with feed_id. Success calls likeSucc. A failure with status "duplicate" calls isLiked,
	 * and any other failure status calls failture.
	 */
	@Override
	public void putLike(String feedId, final LikeCallBack.Like cb) {
		RequestParams params = new RequestParams();
		params.put("feed_id", feedId);
		GMClient.getInstance().put(
				Constants.Urls.API.getURL() + "/feeds/Like/", params,
				new JSONHandler<ResponseProtocol>() {
					@Override
					public void onSuccess(ResponseProtocol response) {
						cb.likeSucc();
					}

					@Override
					public void onFailture(ResponseProtocol response) {
						if ("duplicate".equals(response.getStatus())) {
							cb.isLiked();
						} else {
							cb.failture();
						}
					}
				});
	}

	@Override
	@Deprecated
	public void cancleLike(String feedId, final LikeCallBack.Unlike cb) {
		GMClient.getInstance().get(
				Constants.Urls.API.getURL() + "/feeds/Like/?feed_id=" + feedId,
				new JSONHandler<ResponseProtocol>() {
					@Override
					public void onSuccess(ResponseProtocol response) {
						cb.unlikeSucc();
					}

					@Override
					public void onFailture(ResponseProtocol response) {
						if ("empty".equals(response.getStatus())) {
							cb.isNotliked();
						} else {
							cb.failture();
						}
					}
				});
	}

	/**
	 * Passes 0, so the overload sends no latest_create_time and the first page is requested.
	 */
	@Override
	@Deprecated
	public void getRecommendFeeds(CallBack cb) {
		getRecommendFeeds(0, cb);
	}

	// 爬楼加载功能支持
	@Override
	@Deprecated
	public void getRecommendFeeds(long latestCreateTime, final CallBack cb) {
		RequestParams params = new RequestParams();
		params.put("limit", Constants.PAGE_COUNT);
		// latest_create_time is sent only when it is not 0, so any non-zero value, including a
		// negative one, is sent as a cursor.
		if (latestCreateTime != 0) {
			params.put("latest_create_time", latestCreateTime);
		}

		GMClient.getInstance().get(
				Constants.Urls.API.getURL() + "/feeds/recommend", params,
				new JSONHandler<BlogsListProtocol>() {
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

	@Override
	public void getUpdateFeeds(CallBack cb) {
		getUpdateFeeds(null, cb);
	}

    /**
     * Reads the inbox endpoint. latest_feed_id is added only when it is not null, and the
     * one-argument overload passes null to get the first page.
     */
    @Override
	public void getUpdateFeeds(String latestFeedId, final CallBack cb) {
		RequestParams params = new RequestParams();
		params.put("limit", Constants.PAGE_COUNT);
		if (latestFeedId != null) {
			params.put("latest_feed_id", latestFeedId);
		}

		GMClient.getInstance().get(
				Constants.Urls.API.getURL() + "/feeds/inbox", params,
				new JSONHandler<BlogsListProtocol>() {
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
     * Unlike the other list calls, start and limit come from the caller rather than from
     * PAGE_COUNT. For example, start=20 with limit=20 asks for the third block of twenty.
     */
    @Override
	public void getLikedUsers(String feedId, final CallBack cb, int start,
			int limit) {
		RequestParams params = new RequestParams();
		params.put("feed_id", feedId);
		params.put("start", start);
		params.put("limit", limit);
		GMClient.getInstance().get(
				Constants.Urls.API.getURL() + "/feeds/like/list", params,
				new JSONHandler<LikedUserProtocol>() {
					@Override
					public void onSuccess(LikedUserProtocol response) {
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

    @Override
    public void getAllFeeds(final long updated, final CallBack<BlogsListProtocol> cb) {
        RequestParams params = new RequestParams();
        // Only exactly 0 maps to Long.MAX_VALUE here, which the one-argument overload passes;
        // negative values are sent unchanged. No limit parameter is sent.
        params.put("updated", updated == 0 ? Long.MAX_VALUE : updated);
        GMClient.getInstance().get(Constants.Urls.API.getURL() + "/feeds/all/", params,
                new JSONHandler<BlogsListProtocol>() {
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

    @Override
    public void getAllFeeds(CallBack<BlogsListProtocol> cb) {
        getAllFeeds(0, cb);
    }

    /**
     * latestFeedId is put without a null check, whereas getUpdateFeeds leaves out its feed id when
     * it is null.
     */
    @Override
    public void getFeedsByMyCoteries(String latestFeedId, final CallBack<BlogsListProtocol> cb) {
        RequestParams params = new RequestParams();
        params.put("latestFeedId", latestFeedId);
        params.put("limit", Constants.PAGE_COUNT);
        GMClient.getInstance().get(Constants.Urls.API.getURL() + "/feeds/coterie/", params,
                new JSONHandler<BlogsListProtocol>() {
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
     * Issues the channel-feed request and the coterie-detail request one after the other without
     * waiting between them. Their results are joined through countMechine, and cb gets either one
     * combined success or a single failure.
     */
    @Override
    public void initCoterieFeedsList(final String coterieId, final CallBack<InitCoterieFeedsListProtocol> cb) {
        // feeds and the one-element coterie array are final so that the anonymous callbacks can
        // fill them. The array lets the coterie be assigned later from inside a callback.
        final List<BlogsListProtocol.FeedInList> feeds = new ArrayList<BlogsListProtocol.FeedInList>();
        final Coterie[] coterie = new Coterie[1];
        // 两个请求都成功后才回调
        final CountMechine countMechine = new CountMechine(2,
                new Runnable() {
                    @Override
                    public void run() {
                        // Packs the coterie and feeds that the two success callbacks stored into
                        // an InitCoterieFeedsList and wraps it with the message "ok".
                        InitCoterieFeedsList initCoterieFeedsList = new InitCoterieFeedsList();
                        initCoterieFeedsList.setCoterie(coterie[0]);
                        initCoterieFeedsList.setFeeds(feeds);
                        InitCoterieFeedsListProtocol succResponse = ResponseProtocol.createSuccResponse(InitCoterieFeedsListProtocol.class,
                                initCoterieFeedsList, "ok");
                        cb.onSuccess(succResponse);
                    }
                });
        getLatestFeedsByChannel(coterieId, new CallBack<BlogsListProtocol>() {
            @Override
            public void onSuccess(BlogsListProtocol response) {
                // Adds the first page, which is requested with updated 0 and therefore sent as
                // Long.MAX_VALUE, before counting this request as done.
                feeds.addAll(response.getData());
                countMechine.count();
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                // Only the first failure of the two requests, server failure or net error, is
                // passed on to cb.
                if (countMechine.failed()) {
                    cb.onFailture(response);
                }
            }

            @Override
            public void onNetError() {
                if (countMechine.failed()) {
                    cb.onNetError();
                }
            }
        });
        coterieService.queryCoterieDetail(coterieId, new CallBack<CoterieProtocol>() {
            @Override
            public void onSuccess(CoterieProtocol response) {
                // Stores the detail in the shared array before counting, so the completion
                // runnable can read it.
                coterie[0] = response.getData();
                countMechine.count();
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                if (countMechine.failed()) {
                    cb.onFailture(response);
                }
            }

            @Override
            public void onNetError() {
                if (countMechine.failed()) {
                    cb.onNetError();
                }
            }
        });
    }
}
