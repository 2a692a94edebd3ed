/*
 * Deletes a comment by sending the feed id and comment id as query parameters of a DELETE request.
 * The server's success or failure response is passed unchanged to the caller's CallBack.
 */
package com.dalmelia.zmgm.model.service;

import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;

public class CommentCtrlService {
  private CommentCtrlService() {};

  /**
   * Created once when the class loads, so getInstance always returns the same object.
   */
  private static final CommentCtrlService model = new CommentCtrlService();

  public static CommentCtrlService getInstance() { return model;}


  public void deleteComment(String feedId, String CommentId, final CallBack callBack) {
    GMClient.getInstance().delete(Constants.Urls.API.getURL()+"/comments/?feed_id=" + feedId + "&comment_id=" + CommentId, new JSONHandler<ResponseProtocol>() {
      @Override
      public void onSuccess(ResponseProtocol response) {
        callBack.onSuccess(response);
      }

      @Override
      public void onFailture(ResponseProtocol response) {
        callBack.onFailture(response);
      }

    });
  }

}
