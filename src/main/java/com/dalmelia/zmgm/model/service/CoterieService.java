/*
 * Describes the operations on coteries: listing the followed ones, creating and updating, details
 * and their feeds, followers, following, deleting and recovering. Results arrive through a
 * CallBack typed by the response protocol. Overloads with a long argument pass a position value
 * along with the request.
 */
package com.dalmelia.zmgm.model.service;

import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.CoterieProtocol;
import com.dalmelia.zmgm.model.protocol.CoteriesProtocol;
import com.dalmelia.zmgm.model.protocol.LikedCoterieUserProtocol;

public interface CoterieService {

  /**
   * 获取我关注的圈子列表
   * @param cb 回调
   */
  public void queryMyFollowingCoteries(CallBack<CoteriesProtocol> cb);

  /**
   * Same query as above, with the latestCreated value sent along.
   */
  public void queryMyFollowingCoteries(long latestCreated, CallBack<CoteriesProtocol> cb);

  public void updateCoterie(Coterie changedCoterie, CallBack<CoterieProtocol> cb);

  public void createCoterie(Coterie newCoterie, CallBack<CoterieProtocol> cb);

  public void queryCoterieDetail(String coterieId, CallBack<CoterieProtocol> cb);

  public void queryFeedByCoteries(CallBack<BlogsListProtocol> cb);

  /**
   * Same as the no-argument version, with an orderNum value passed along.
   */
  public void queryFeedByCoteries(long orderNum, CallBack<BlogsListProtocol> cb);

  public void queryCotereis(CallBack<CoteriesProtocol> cb);

  public void queryCoteriesSPCache(CallBack<CoteriesProtocol> cb);

  public void queryCoteriesFollower(String coterieId, CallBack<LikedCoterieUserProtocol> cb);

  /**
   * Uses a raw CallBack, so no response type is fixed for follow, unfollow, delete or recover.
   */
  public void followCoterie(String coterieId, CallBack cb);

  public void cancleFollowCoterie(String coterieId, CallBack cb);

  public void queryCoteriesFollower(String coterieId, long latestCreated, CallBack<LikedCoterieUserProtocol> cb);

  public void delCoterieById(String coterieId, CallBack cb);

  /**
   * 获取删除的圈子
   * @param cb 回调
   */
  public void queryDeletedCoterie(CallBack<CoteriesProtocol> cb);

  public void reCoverCoterie(String coterieId, CallBack cb);
}
