/*
 * Caches the list of feeds fetched from the outbox endpoint and serves later requests from that
 * cache. getGallery fetches through initGallery the first time and, once a list is stored, replays
 * it to the callback after a one-second delay on the main thread. getGalleryByPosition reads the
 * same cached list and stamps each returned item with the UserInfo given by setUserInfo. reset
 * drops the cache and the singleton so the next getInstance starts empty.
 */
package com.dalmelia.zmgm.model.service;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.domain.FeedInfo;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.List;

public class GalleryService {
	private static GalleryService instance;
	private List<BlogsListProtocol.FeedInList> gallery;
	private UserInfo userInfo;

	private GalleryService() {

	}

	public static GalleryService getInstance() {
		if (instance == null) {
			instance = new GalleryService();
		}
		return instance;
	}

	public void getGallery(String userId, CallBack<BlogsListProtocol> cb) {
		// The cache is not keyed by userId, so once filled, any userId gets the same list until
		// reset.
		if (gallery != null) {
			final BlogsListProtocol blogsProtocal = new BlogsListProtocol();
			blogsProtocal.setData(gallery);
			UIUtils.runInMainThreadDelayed(1000, new Runnable() {

				@Override
				public void run() {
					cb.onSuccess(blogsProtocal);
				}
			});
		} else {
			initGallery(userId, cb);
		}
	}

	public void reset() {
		instance.gallery = null;
		instance = null;

	}

	public void initGallery(String userId, final CallBack<BlogsListProtocol> cb) {
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		GMClient.getInstance().get(
				Constants.Urls.API.getURL() + "/feeds/outbox/", params,
				new JSONHandler<BlogsListProtocol>() {

					@Override
					public void onSuccess(BlogsListProtocol response) {
						// Stored before cb runs, so a getGallery call made from inside the
						// callback already hits the cache.
						gallery = response.getData();
						cb.onSuccess(response);

					}

					@Override
					public void onFailture(ResponseProtocol response) {
						cb.onFailture(response);
					}
				});
	}

	public BlogsListProtocol.FeedInList getGalleryByPosition(int position) {
		// Returns null before any successful fetch; an out-of-range position throws from List.get.
		if (gallery == null) {
			return null;
		} else {
			BlogsListProtocol.FeedInList blogInList = gallery.get(position);
			blogInList.setOwner(userInfo);// 把用户信息赋值
			return blogInList;
		}
	}

	public void delGallery(FeedInfo feed) {
		gallery.remove(feed);
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
