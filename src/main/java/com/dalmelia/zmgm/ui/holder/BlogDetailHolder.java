/*
 * Shows one feed in full: owner header, text, city, time, pictures, likes and a delete action, and
 * sends like and delete requests. refreshView reads the FeedInfo from getData and fills paths and
 * sidelength for the inner ThumbnailAdapter. It then calls notifyDataSetChanged so the grid
 * rebuilds from them. A successful like updates the same FeedInfo in place and calls refreshView
 * again, which swaps the icon and drops the like listener. Click handlers call getData when they
 * fire, so they act on the item the holder holds at that moment.
 */
package com.dalmelia.zmgm.ui.holder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.domain.FeedInfo;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.BlogCtrlService;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.model.service.ShowPicService;
import com.dalmelia.zmgm.ui.activity.BaseActivity;
import com.dalmelia.zmgm.ui.activity.LikedUsersActivity;
import com.dalmelia.zmgm.ui.activity.ShareActivity;
import com.dalmelia.zmgm.ui.activity.ShowPicActivity;
import com.dalmelia.zmgm.ui.spanable.AtFriendImageSpanHelper;
import com.dalmelia.zmgm.ui.widget.HeadIconView;
import com.dalmelia.zmgm.ui.widget.LikeUserIconLayout;
import com.dalmelia.zmgm.ui.widget.NameTextView;
import com.dalmelia.zmgm.utils.DateUtils;
import com.dalmelia.zmgm.utils.ImageUrlsUtil;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.SpUtils;
import com.dalmelia.zmgm.utils.TextFormat;
import com.dalmelia.zmgm.utils.UIUtils;
import com.dalmelia.zmgm.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class BlogDetailHolder extends BaseHolder<FeedInfo> implements
		View.OnClickListener {
	private GridView gridView;
	/**
	 * Feed text and first image url, saved by refreshView for the share intent; image_url is empty
	 * when the feed has no pictures.
	 */
	private String content;
	private ThumbnailAdapter adapter;
	private ImageView iv_pic;
	private ImageUtils imageUtils;

	private HeadIconView blogDetailUserHeaderIcon;
	private NameTextView blogDetailUserNameLabel;
	private TextView blogDetailLocalCityLabel;
	private TextView blogDetailContentLabel;
	private TextView blogDetailLikeCountLabel;
	private TextView blogDetailCommentCountLabel;
	private TextView largePicCardBlogTime;
	private RelativeLayout blogDetailLikeRoot;
	private LikeUserIconLayout blogDetailLikeContainer;
	private String image_url;
	private TextView tv_like_count;
	private TextView tv_delete;
	private View rl_like;
	private ImageView iv_like;
	private int resId;
	private TextView tv_isInHomePage;
	/**
	 * Picture urls backing ThumbnailAdapter and the grid's viewer intent, cleared and refilled on
	 * each refreshView. The adapter is built in initView while this is still null, which is why
	 * its getCount checks for null.
	 */
	private ArrayList<String> paths = new ArrayList<String>();

	public BlogDetailHolder(Context context) {
		super(context);
	}



	@Override
	protected View initView(Context context) {
		// Runs from the BaseHolder constructor before this class's field initializers. The views
		// found here survive because their fields have no initializers, but a field given one
		// would be reset after this returns.
		View view = View.inflate(context, ResourcesUtils.layout("view_blog_detail"), null);
		gridView = (GridView) view.findViewById(ResourcesUtils.id("gridView"));
		iv_pic = (ImageView) view.findViewById(ResourcesUtils.id("iv_pic"));
		blogDetailUserHeaderIcon = (HeadIconView) view.findViewById(ResourcesUtils.id("blogDetailUserHeaderIcon"));
		blogDetailUserNameLabel = (NameTextView) view.findViewById(ResourcesUtils.id("blogDetailUserNameTV"));
		blogDetailLocalCityLabel = (TextView) view.findViewById(ResourcesUtils.id("blogDetailLocalCityLabel"));
		blogDetailContentLabel = (TextView) view.findViewById(ResourcesUtils.id("blogDetailContentLabel"));
		blogDetailLikeCountLabel = (TextView) view.findViewById(ResourcesUtils.id("blogDetailLikeCountLabel"));
		blogDetailCommentCountLabel = (TextView) view.findViewById(ResourcesUtils.id("blogDetailCommentCountLabel"));
		largePicCardBlogTime = (TextView) view.findViewById(ResourcesUtils.id("largePicCardBlogTime"));
		blogDetailLikeRoot = (RelativeLayout) view.findViewById(ResourcesUtils.id("blogDetailLikeRoot"));
		blogDetailLikeContainer = (LikeUserIconLayout) view.findViewById(ResourcesUtils.id("blogDetailLikeContainer"));
		tv_like_count = (TextView) view.findViewById(ResourcesUtils.id("tv_like_count"));
		tv_delete = (TextView) view.findViewById(ResourcesUtils.id("tv_delete_blog"));
		tv_isInHomePage = (TextView) view.findViewById(ResourcesUtils.id("tv_isInHomePage"));

		rl_like = view.findViewById(ResourcesUtils.id("ll_like"));
		iv_like = (ImageView) view.findViewById(ResourcesUtils.id("iv_like"));
		imageUtils = ImageUtils.getInstance();

		adapter = new ThumbnailAdapter(context);
		gridView.setAdapter(adapter);

		//分享按钮
		view.findViewById(ResourcesUtils.id("ibt_share")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContenxt(), ShareActivity.class);
				intent.putExtra("content", content);
				intent.putExtra("image_url", image_url);
				intent.putExtra("blog_id", getData().getId());
				getContenxt().startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Edge length in pixels of one grid thumbnail, derived from the stored screen width in
	 * refreshView and read by ThumbnailAdapter and the grid click handler.
	 */
	private int sidelength = 0;

	@Override
	public void refreshView() {
		if (getData() != null) {
            FeedInfo data = getData();
			gridView.setVisibility(View.VISIBLE);

			iv_pic.setVisibility(View.GONE);

			// Reset from the stored width on every refresh so the divisions below do not compound
			// across calls.
			sidelength = SpUtils.getIntValueFromSP("screenWidth");

			paths.clear();
			paths.addAll(getData().getImageUrls());

			content = getData().getContent();
			// Any failure to get the first url, such as an empty list, leaves image_url empty.
			try {
				image_url = getData().getImageUrls().get(0);
			} catch (Exception e) {
				image_url = "";
			}
			// With a stored width of 1080: one picture keeps 1080 (the grid is hidden then), two
			// or four give 540 for a two-column grid, and any other count, including zero or
			// three, gives 360 for three columns.
			if (paths.size() != 1) {
				if (paths.size() == 2 || paths.size() == 4) {
					sidelength /= 2;
				} else {
					sidelength /= 3;
				}
			}

			// Set to the feed id here and replaced by the owner id inside the try block below; the
			// feed id stays only if that block throws first.
			blogDetailUserHeaderIcon.setIntentId(getData().getId());
			blogDetailUserNameLabel.setIntentId(getData().getId());

			/*** 信息绑定 ***/
			try {
				// Cached full user info, when found by owner id, replaces the owner on the
				// FeedInfo itself, so later reads use it.
				UserInfo fullUserInfo = UserInfoUtil.getFullUserInfo(getData().getOwner().getId());

				if (fullUserInfo != null) {
					getData().setOwner(fullUserInfo);
				}
				blogDetailUserNameLabel.setText(getData().getOwner().getName());
				blogDetailContentLabel.setText(AtFriendImageSpanHelper.getTextUseATString(getData().getContent()));
				// 设置城市
				if (TextUtils.isEmpty(getData().getLocalCity())) {
					blogDetailLocalCityLabel.setVisibility(View.GONE);
				} else {
					blogDetailLocalCityLabel.setVisibility(View.VISIBLE);
					blogDetailLocalCityLabel.setText(getData().getLocalCity() + ", ");
				}
				blogDetailLikeCountLabel.setText(String.valueOf(getData().getLikeCount()));
				blogDetailCommentCountLabel.setText(String.valueOf(getData()
						.getCommentCount()));
				// 设置用户头像
				imageUtils.load(getData().getOwner().getHeaderUrl())
						.setSquareSize(blogDetailUserHeaderIcon.getLayoutParams().width)
						.placeholder(ResourcesUtils.drawable("icon_header_default"))
						.roundCorner(UIUtils.dip2px(45) / 2)
						.error(ResourcesUtils.drawable("icon_header_default"))
						.into(blogDetailUserHeaderIcon);

				blogDetailUserHeaderIcon.setIntentId(getData().getOwner().getId());
				blogDetailUserNameLabel.setIntentId(getData().getOwner().getId());

				largePicCardBlogTime
						.setText(DateUtils.getFormatTimestamp(getData()
								.getCreateTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A single picture is shown full width in iv_pic instead of the grid; its viewer gets
			// the same full urls for both the picture list and smallUrls.
			if (getData().getImageUrls().size() == 1) {
				gridView.setVisibility(View.GONE);
				iv_pic.setVisibility(View.VISIBLE);
				iv_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContenxt(),
								ShowPicActivity.class);

						// The shared picture list is reset before filling so pictures from a
						// previously opened feed do not remain.
						ShowPicService.getInstance().reset();
						ShowPicService.getInstance().addPiclist(
								getData().getImageUrls());
						ArrayList<String> smallUrls = new ArrayList<String>();
						smallUrls.addAll(getData().getImageUrls());
						intent.putExtra("smallUrls", smallUrls);
						getContenxt().startActivity(intent);
					}
				});
				imageUtils.load(getData().getImageUrls().get(0))
						.screenWidth()
						.into(iv_pic);
			} else {
				// Column count follows the same two-or-four versus other split used for
				// sidelength, so each thumbnail fills one column.
				if (getData().getImageUrls().size() == 2) {
					gridView.setNumColumns(2);
				} else if (getData().getImageUrls().size() == 4) {
					gridView.setNumColumns(2);
				} else {
					gridView.setNumColumns(3);
				}
			}

			// Opens the viewer at the tapped position, passing thumbnail urls rebuilt for the
			// current sidelength alongside the full urls in ShowPicService.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent it = new Intent(getContenxt(), ShowPicActivity.class);

					ShowPicService.getInstance().reset();
					ShowPicService.getInstance().addPiclist(paths);

					it.putExtra("index", position);
					it.putExtra("sidelength", sidelength);
					ArrayList<String> smallUrls = new ArrayList<String>();
					for (int i = 0; i < getData().getImageUrls().size(); i++) {
						String url = ImageUrlsUtil.getUrlForGridViewItem(sidelength, paths.get(i));
						smallUrls.add(url);
					}
					it.putExtra("smallUrls", smallUrls);
					getContenxt().startActivity(it);
				}
			});
			// Must come after paths and sidelength are filled, since the adapter reads both.
			adapter.notifyDataSetChanged();

			String feedOwnerId = getData().getOwner().getId();
			// The delete action appears only when logged in and the current user is root or
			// checkUserId finds the feed owner.
			if (MineInfoStore.getInstance().isLogined() && (MineInfoStore.getInstance().getMineInfo().isRoot() || MineInfoStore.getInstance().checkUserId(feedOwnerId) != null)) {
				tv_delete.setVisibility(View.VISIBLE);
				tv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(getContenxt()).setTitle("删除").setMessage("确定要删除这条状态吗？")
								.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										BlogCtrlService.getInstance().deleteFeed(getData().getId(), new CallBack<ResponseProtocol>() {
											@Override
											public void onSuccess(ResponseProtocol responseProtocol) {
												Toast.makeText(getContenxt(), "删除成功", Toast.LENGTH_SHORT).show();
												((BaseActivity) getContenxt()).finish();
											}

											@Override
											public void onFailture(ResponseProtocol responseProtocol) {
												Toast.makeText(getContenxt(), "删除失败", Toast.LENGTH_SHORT).show();
											}
										});
									}
								}).setNeutralButton("取消", null).create().show();
					}
				});
			}

			// An already liked feed gets the filled icon and no like listener, so only an unliked
			// feed can send a like.
			if (getData().isIsliked()) {
				resId = ResourcesUtils.drawable("icon_liked");
				rl_like.setOnClickListener(null);
			} else {
				resId = ResourcesUtils.drawable("icon_like");
				rl_like.setOnClickListener(this);
			}
			// Set again outside the try block so the count shows even if binding above failed.
			blogDetailLikeCountLabel.setText("" + getData().getLikeCount());
			iv_like.setImageResource(resId);


			/*** 赞区域代码 ***/
			if (data.getLikeUserList() == null || data.getLikeUserList().size() <= 0) {
				blogDetailLikeContainer.setVisibility(View.GONE);
				blogDetailLikeRoot.setVisibility(View.GONE);
				tv_like_count.setVisibility(View.GONE);
			} else {
				blogDetailLikeRoot.setVisibility(View.VISIBLE);
				// Cleared first so each refresh rebuilds one icon per liker rather than adding to
				// old ones.
				blogDetailLikeContainer.removeAllViews();
				blogDetailLikeContainer.setVisibility(View.VISIBLE);
				tv_like_count.setVisibility(View.VISIBLE);
				List<UserInfo> userList = data.getLikeUserList();
				for (UserInfo userInfo : userList) {
					UserInfo full = UserInfoUtil.getFullUserInfo(userInfo.getId());
					if (full != null) {
						userInfo = full;
					}
					View image = View.inflate(blogDetailLikeContainer.getContext(),
							ResourcesUtils.layout("view_reply_header_icon_item"), null);
					HeadIconView largePicCardCommentUserIcon = (HeadIconView) image
							.findViewById(ResourcesUtils.id("largePicCardCommentUserIcon"));
					if (!TextUtils.isEmpty(userInfo.getHeaderUrl())) {
						imageUtils.load((userInfo.getHeaderUrl()))
								.setSquareSize(largePicCardCommentUserIcon.getLayoutParams().width)
								.error(ResourcesUtils.drawable("icon_header_default"))
								.roundCorner(largePicCardCommentUserIcon.getLayoutParams().width / 2)
								.into(largePicCardCommentUserIcon);
					}
					largePicCardCommentUserIcon.setIntentId(userInfo.getId());

					blogDetailLikeContainer.addView(image);
				}

				tv_like_count.setText(TextFormat.formatLikeCount(data.getLikeCount()));

				// Tapping the count opens the full liker list for this feed id.
				tv_like_count.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContenxt(), LikedUsersActivity.class);
						intent.putExtra("feed_id", getData().getId());
						getContenxt().startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Channel 1 shows the recommended-to-home-page note; any other value clears the text.
	 */
	public void setChannl(int channel) {
		if (channel == 1) {
			tv_isInHomePage.setText("已经被推荐到首页");
		} else {
			tv_isInHomePage.setText("");
		}
	}

	/**
	 * Grid adapter over the outer paths list, drawing each url as a square of the outer
	 * sidelength, so it reflects the latest refreshView.
	 */
	class ThumbnailAdapter extends BaseAdapter {

		private Context context;

		public ThumbnailAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return paths == null ? 0 : paths.size();
		}

		@Override
		public Object getItem(int position) {
			// Cells are drawn straight from paths by position, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, ResourcesUtils.layout("view_square_pic"),
						null);
			}

			ImageView pic = (ImageView) convertView.findViewById(ResourcesUtils.id("pic"));

			imageUtils.load(paths.get(position))
					.placeholder(ResourcesUtils.drawable("pic_loading"))
					.setSquareSize(sidelength)
					.error(ResourcesUtils.drawable("pic_loading"))
					.into(pic);
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the like area is handled, and it is registered only while the feed is unliked.
		if (v.getId() == ResourcesUtils.id("ll_like")) {
			final RequestParams params = new RequestParams();
			params.put("feed_id", getData().getId());
			// Sends a PUT with the feed id. On success the FeedInfo is marked liked, the current
			// user is added to its like list when known, and the count goes up by one before
			// refreshView redraws; a count of 4 becomes 5 and one more icon shows.
			GMClient.getInstance().put(Constants.Urls.API.getURL() + "/feeds/Like/", params, new JSONHandler<ResponseProtocol>() {
				@Override
				public void onSuccess(ResponseProtocol responseProtocol) {
					getData().setIsliked(true);
					UserInfo mineInfo = MineInfoStore.getInstance().getMineInfo();
					if (mineInfo != null) {
						// A feed with no likes yet may come without a like-user list.
						if (getData().getLikeUserList() == null) {
							getData().setLikeUserList(new ArrayList<UserInfo>());
						}
						getData().getLikeUserList().add(mineInfo);
					}
					getData().setLikeCount(getData().getLikeCount() + 1);
					refreshView();
					UIUtils.showToastSafe("赞+1！");
				}

				@Override
				public void onFailture(ResponseProtocol responseProtocol) {
					// Only a duplicate status gives feedback; any other failure is silent and
					// leaves the view unchanged.
					if ("duplicate".equals(responseProtocol.getStatus())) { //重复
						UIUtils.showToastSafe("已点赞！");
					}
				}
			});
		}
	}
}
