/*
 * Implements CoterieService without any network access. Some methods build a success response
 * locally and call onSuccess at once, on the calling thread. The others have empty bodies and
 * never call their callback, so callers waiting on those get no result.
 */
package com.dalmelia.zmgm.model.service;

import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol.FeedInList;
import com.dalmelia.zmgm.model.protocol.CoterieProtocol;
import com.dalmelia.zmgm.model.protocol.CoteriesProtocol;
import com.dalmelia.zmgm.model.protocol.LikedCoterieUserProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;

import java.util.ArrayList;
import java.util.List;

public class CoterieServiceFake implements CoterieService {

  public CoterieServiceFake() {

  }

  @Override
  public void queryMyFollowingCoteries(CallBack<CoteriesProtocol> cb) {
    List<Coterie> coteries = new ArrayList<Coterie>();
    // Builds ten default-constructed Coterie objects and wraps them with an empty message string.
    for(int i=0;i<10;i++) {
      Coterie coterie = new Coterie();
      coteries.add(coterie);
    }
    cb.onSuccess(ResponseProtocol.createSuccResponse(CoteriesProtocol.class, coteries, ""));
  }

  @Override
  public void queryMyFollowingCoteries(long latestCreated, CallBack<CoteriesProtocol> cb) {

  }

  @Override
  public void updateCoterie(Coterie changedCoterie, CallBack<CoterieProtocol> cb) {

  }

  /**
   * The raw CallBack parameter still overrides the interface method, which lets it deliver a plain
   * ResponseProtocol with null data where the interface names CoterieProtocol.
   */
  @Override
  public void createCoterie(Coterie newCoterie, CallBack cb) {
    cb.onSuccess(ResponseProtocol.createSuccResponse(ResponseProtocol.class, null, ""));
  }

  @Override
  public void queryCoterieDetail(String coterieId, CallBack<CoterieProtocol> cb) {
    // The returned detail is a newly constructed Coterie, whatever coterieId is passed.
    cb.onSuccess(ResponseProtocol.createSuccResponse(CoterieProtocol.class, new Coterie(), ""));
  }

  @Override
  public void queryFeedByCoteries(CallBack<BlogsListProtocol> cb) {
    // Returns ten default-constructed feeds as a BlogsListProtocol response.
    List<FeedInList> feeds = new ArrayList<FeedInList>();
    for(int i=0;i<10;i++) {
      FeedInList feed = new FeedInList();
      feeds.add(feed);
    }
    cb.onSuccess(ResponseProtocol.createSuccResponse(BlogsListProtocol.class, feeds, ""));
  }

  @Override
  public void queryFeedByCoteries(long orderNum, CallBack<BlogsListProtocol> cb) {

  }

  @Override
  public void queryCotereis(CallBack<CoteriesProtocol> cb) {
  }

  @Override
  public void queryCoteriesSPCache(CallBack<CoteriesProtocol> cb) {

  }

  @Override
  public void queryCoteriesFollower(String coterieId, CallBack<LikedCoterieUserProtocol> cb) {

  }

  @Override
  public void followCoterie(String coterieId, CallBack cb) {
    // Follow and unfollow both report success with null data, whatever coterieId is passed.
    cb.onSuccess(ResponseProtocol.createSuccResponse(ResponseProtocol.class, null, ""));
  }

  @Override
  public void cancleFollowCoterie(String coterieId, CallBack cb) {
    cb.onSuccess(ResponseProtocol.createSuccResponse(ResponseProtocol.class, null, ""));
  }

  @Override
  public void queryCoteriesFollower(String coterieId, long latestCreated, CallBack<LikedCoterieUserProtocol> cb) {

  }

  @Override
  public void delCoterieById(String coterieId, CallBack cb) {

  }

  @Override
  public void queryDeletedCoterie(CallBack<CoteriesProtocol> cb) {

  }

  @Override
  public void reCoverCoterie(String coterieId, CallBack cb) {

  }
}
