package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.dto.InitCoterieFeedsList;

/**
 * 板块的推荐 帖子 获取列表
 */

public class InitCoterieFeedsListProtocol extends
        ResponseProtocol<InitCoterieFeedsList> {
}
