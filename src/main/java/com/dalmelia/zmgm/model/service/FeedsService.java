package com.dalmelia.zmgm.model.service;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.InitCoterieFeedsListProtocol;

/**
 * Class FeedsService
 * Function 封装对Feed的请求
 */
public interface FeedsService {
    /**
     * 获取热门新鲜事 分频道
     * @param channelId 频道 id
     * @param cb        回调
     */
    void getHotFeedsByChannel(String channelId, CallBack cb);

    /**
     * 获取旧的热门新鲜事 分频道
     * @param channelId 频道 id
     * @param latestCreateTime 最后一条新鲜事的创建时间
     * @param orderNum 排序号
     * @param cb 回调
     */
    void getOldHotFeedsByChannel(String channelId, long latestCreateTime, String orderNum, CallBack cb);

    /**
     * 获取热门的新鲜事
     */
    void getHotFeedsByChannel(RequestParams params, CallBack cb);

    /**
     * 分频道
     * 获取最新的新鲜事
     * @param channelId 频道id
     * @param cb cb
     */
    void getLatestFeedsByChannel(String channelId, CallBack cb);

    /**
     * 获取老的新鲜事
     * @param channelId 频道id
     * @param updated 当前最老的一条数据的时间
     * @param cb      回调
     */
    void getLatestFeedsByChannel(String channelId, long updated, CallBack cb);

    /**
     * 赞一个新鲜事
     * @param feedId 新鲜事id
     * @param cb cb
     */
    void putLike(String feedId, LikeCallBack.Like cb);

    /**
     * 取消赞
     */
    @Deprecated
    void cancleLike(String feedId, LikeCallBack.Unlike cb);

    /**
     * 获取推荐的新鲜事
     */
    void getRecommendFeeds(CallBack<BlogsListProtocol> cb);

    /**
     * 获取更多的推荐Feeds
     * @param latestCreateTime 最近的一条Feed创建时间
     */
    void getRecommendFeeds(long latestCreateTime, CallBack<BlogsListProtocol> cb);

    /**
     * 获取系统推送的新鲜事
     */
    void getUpdateFeeds(CallBack cb);

    /**
     * 获取系统推送的新鲜事
     * @param latestFeedId 最后一条新鲜事的id
     */
    void getUpdateFeeds(String latestFeedId, CallBack cb);

    /**
     * 获取赞列表
     * @param feedId 新鲜事id
     * @param cb 回调
     * @param start 开始位置
     * @param limit 限制
     */
    void getLikedUsers(String feedId, CallBack cb, int start, int limit);

    /**
     * 获取所有 Feeds 包括用户所有频道下的 Feeds 以及其推荐的 Feeds
     */
    void getAllFeeds(CallBack<BlogsListProtocol> cb);

    /**
     * 获取所有 Feeds
     * @param updated 最后的时间
     * @param cb cb
     */
    void getAllFeeds(long updated, CallBack<BlogsListProtocol> cb);

    /**
     * 获取我关注的圈子下的 Feeds
     */
    void getFeedsByMyCoteries(String latestFeedId, CallBack<BlogsListProtocol> cb);

    /**
     * 初始化圈子活动页数据
     * @param coterieId 圈子 id
     * @param cb cb
     */
    void initCoterieFeedsList(String coterieId, CallBack<InitCoterieFeedsListProtocol> cb);
}
