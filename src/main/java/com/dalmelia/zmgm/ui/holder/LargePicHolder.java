/*
 * Shows one feed as a card: its first image with an image count, the owner's icon and name, the
 * text, city and time, up to two brief comments, the icons of users who liked it, and like, follow
 * and share controls. initView inflates the layout once, finds the views and wires the listeners
 * that do not depend on the data. refreshView rebinds the views from the current feed, and it runs
 * again after a like succeeds. Because a card can be rebound to another feed, refreshView clears
 * and rebuilds its dynamic rows and resets visibility, checked state and listeners each time. Taps
 * on the like and follow buttons reach onClick, which sends the request and updates the feed or
 * the button when the answer arrives; other taps open the detail, liked-users or share screens
 * with the feed id.
 */
package com.dalmelia.zmgm.ui.holder;

import static com.dalmelia.zmgm.utils.ResourcesUtils.drawable;
import static com.dalmelia.zmgm.utils.ResourcesUtils.id;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.domain.Comment;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol.FeedInList;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.protocol.UserProtocol;
import com.dalmelia.zmgm.model.service.MineFollowStore;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.ui.activity.FeedDetailActivity;
import com.dalmelia.zmgm.ui.activity.LikedUsersActivity;
import com.dalmelia.zmgm.ui.activity.ShareActivity;
import com.dalmelia.zmgm.ui.spanable.AtFriendImageSpanHelper;
import com.dalmelia.zmgm.ui.widget.HeadIconView;
import com.dalmelia.zmgm.ui.widget.LikeUserIconLayout;
import com.dalmelia.zmgm.ui.widget.NameTextView;
import com.dalmelia.zmgm.utils.DateUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.TextFormat;
import com.dalmelia.zmgm.utils.UIUtils;
import com.dalmelia.zmgm.utils.UserInfoUtil;
import com.bravilor.wmemoji.emoji.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener so that the like and follow buttons share one onClick, which
 * tells them apart by view id.
 */
public class LargePicHolder extends BaseHolder<FeedInList> implements
		OnClickListener, OnCheckedChangeListener {

    // 大图
    private ImageView largePicCardPic;
    /**
     * Its checked state and text come from the owner's following flag on each bind; it is made
     * invisible when the owner is the signed-in user.
     */
    private CheckBox largePicFollowBtn;
    /**
     * Shows the liked or not-liked icon, chosen at the end of refreshView from the feed's liked
     * flag.
     */
    private ImageView largePicCardBlogIsLikedIV;
    // 用户头像
    private HeadIconView largePicCardUserIcon;
    // 动态内容
    private TextView largePicCardBlogContentLabel;


    // 评论
    private TextView largePicCardBlogCommentCountLabel;
    private LinearLayout largePicCardBlogCommentCountRoot;
    private LinearLayout largePicCardBlogCommentContainer;
    /**
     * Opens the feed detail, like the image, text and comment rows do.
     */
    private LinearLayout largePicCardBlogCommentCountBtn;

    // 喜欢
    private TextView largePicCardBlogLikeCountLabel;
    private RelativeLayout largePicCardBlogLikeRoot;
    private TextView largePicCardBlogLocalCity;
    private TextView largePicCardBlogTime;
    private LikeUserIconLayout largePicCardBlogLikeContainer;
    /**
     * Its listener is this holder only while the feed is not yet liked; once liked, refreshView
     * removes it.
     */
    private LinearLayout largePicCardBlogLikeCountBtn;
    private View ll_intoBlogDetal;

    // 分享
    private LinearLayout largePicCardBlogShareBtn;

    private NameTextView largePicCardUserName;
    private TextView largePicCountLabel;
    private RelativeLayout largePicCardPicRoot;

    // 分享内容准备
    private String content;
    /**
     * Set with content on each refreshView and read by the share button; it is "" when the feed
     * has no first image.
     */
    private String image_url;
    /**
     * Shows the formatted like count and opens the liked-users screen when tapped; hidden when the
     * feed has no like users.
     */
    private TextView tv_like_count;

    public LargePicHolder(Context context) {
        super(context);
    }

    @Override
    protected View initView(final Context context) {
        // Inflated without a parent, so the returned root's layout params come from whoever adds
        // it.
        View root =  View.inflate(context, ResourcesUtils.layout("view_largepic_card"), null);
        root.setClickable(true);
        root.setBackgroundResource(ResourcesUtils.drawable("pull_list_selector"));

        largePicCardPic = (ImageView)root .findViewById(id("largePicCardPic"));
		largePicCardBlogIsLikedIV = (ImageView)root .findViewById(id("largePicCardBlogIsLikedIV"));
		largePicCardUserIcon = (HeadIconView)root .findViewById(id("largePicCardUserIcon"));
		largePicCardBlogContentLabel = (TextView)root .findViewById(id("largePicCardBlogContentLabel"));
		largePicCardBlogCommentCountLabel = (TextView)root .findViewById(id("largePicCardBlogCommentCountLabel"));
		largePicCardBlogLikeCountLabel = (TextView)root .findViewById(id("largePicCardBlogLikeCountLabel"));
		largePicCardUserName = (NameTextView) root.findViewById(id("largePicCardUserName"));
		largePicCardBlogLocalCity = (TextView)root .findViewById(id("largePicCardBlogLocalCity"));
		largePicCardBlogCommentCountRoot = (LinearLayout)root .findViewById(id("largePicCardBlogCommentCountRoot"));
		largePicCardBlogTime = (TextView) root.findViewById(id("largePicCardBlogTime"));
		largePicCountLabel = (TextView) root.findViewById(id("largePicCountLabel"));
		largePicCardPicRoot = (RelativeLayout) root.findViewById(id("largePicCardPicRoot"));
		largePicCardBlogCommentCountBtn = (LinearLayout) root.findViewById(id("largePicCardBlogCommentCountBtn"));
		largePicCardBlogLikeCountBtn = (LinearLayout) root.findViewById(id("largePicCardBlogLikeCountBtn"));
		largePicCardBlogLikeRoot = (RelativeLayout) root.findViewById(id("largePicCardBlogLikeRoot"));
		largePicCardBlogCommentContainer = (LinearLayout) root.findViewById(id("largePicCardBlogCommentContainer"));
		largePicCardBlogLikeContainer = (LikeUserIconLayout) root.findViewById(id("largePicCardBlogLikeContainer"));
		largePicCardBlogShareBtn = (LinearLayout) root.findViewById(id("largePicCardBlogShareBtn"));

		largePicFollowBtn = (CheckBox)root.findViewById(id("largePicFollowBtn"));
        ll_intoBlogDetal = root.findViewById(ResourcesUtils.id("ll_into_blog_detal"));
        tv_like_count = (TextView) root.findViewById(ResourcesUtils.id("tv_like_count"));

		// Reads getData() at tap time, so it always opens the feed bound at that moment;
		// refreshView also attaches it to each comment row's text.
		goToDetail = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, FeedDetailActivity.class);
				i.putExtra("blog_id", getData().getId());
				context.startActivity(i);
			}
		};
		// content and image_url are read when tapped, so they hold whatever the last refreshView
		// stored.
		largePicCardBlogShareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(getContenxt(), ShareActivity.class);
				i.putExtra("content", content);
				i.putExtra("image_url", image_url);
				i.putExtra("blog_id", getData().getId());
				getContenxt().startActivity(i);
			}
		});
		
        ll_intoBlogDetal.setOnClickListener(goToDetail);
        largePicCardBlogContentLabel.setOnClickListener(goToDetail);
        largePicCardBlogCommentCountLabel.setOnClickListener(goToDetail);
        largePicCardPic.setOnClickListener(goToDetail);
        largePicCardBlogCommentContainer.setOnClickListener(goToDetail);
        largePicCardBlogCommentCountBtn.setOnClickListener(goToDetail);
		return root;
	}

    /**
     * Assigned in initView and reused by refreshView, so refreshView relies on initView having run
     * first.
     */
    private View.OnClickListener goToDetail;

    /**
     * Rebinds the card from getData() and does nothing when it is null; the whole binding sits in
     * one try block, so any exception is printed and the views after the failing step keep their
     * earlier state.
     */
    @Override
    public void refreshView() {
        FeedInList data = getData();
        if (data != null) {
        	content = getData().getContent();
        	// A null or empty image list makes get(0) throw, and the catch stores "" instead, for
        	// example an empty list gives image_url "".
        	try {
				image_url = getData().getImageUrls().get(0);
			} catch (Exception e) {
				image_url = "";
			}
        	
            try {
                if (data.getImageUrls() == null || data.getImageUrls().size() == 0) {
                    largePicCardPicRoot.setVisibility(View.GONE);
                }else {
                    largePicCardPicRoot.setVisibility(View.VISIBLE);
                	imageUtils.load(data.getImageUrls().get(0)).setShortSizeByNumerator(1).into(largePicCardPic);
                	
                	// The label shows the list size with a counter suffix, for example three urls
                	// give "3张".
                	largePicCountLabel.setText(data.getImageUrls().size() + "张");
                }
                
                if (data.getOwner() != null) {
                	UserInfo info = data.getOwner();
					// A cached full profile replaces the feed's owner in the model itself, so
					// later steps and later binds of the same feed use it.
					UserInfo fullUserInfo = UserInfoUtil.getFullUserInfo(info.getId());
					if (fullUserInfo != null) {
						data.setOwner(fullUserInfo);
					}
					
                    // The corner radius is half the icon width, which makes the square image
                    // round, for example width 80 gives radius 40.
                    imageUtils.load(data.getOwner().getHeaderUrl()).setSquareSize(largePicCardUserIcon.getLayoutParams().width).error(drawable("icon_header_default")).roundCorner(largePicCardUserIcon.getLayoutParams().width / 2).into(largePicCardUserIcon);
                    largePicCardUserName.setText(data.getOwner().getName());
                }
                largePicCardBlogContentLabel.setText(AtFriendImageSpanHelper.getTextUseATString(data.getContent()));
                if (TextUtils.isEmpty(data.getLocalCity())) {
                    // An empty city is replaced in the model by a fixed placeholder, so the label
                    // always shows a city followed by ", ".
                    data.setLocalCity("保密");
                }
                largePicCardBlogLocalCity.setText(data.getLocalCity()+", ");
                largePicCardBlogTime.setText(DateUtils.getFormatTimestamp(data.getCreateTime()));
                if (data.getLikeUserList() != null && data.getLikeUserList().size() > 0) {
                    largePicCardBlogLikeRoot.setVisibility(View.VISIBLE);
                    // Clearing first keeps icons from an earlier binding from piling up, since one
                    // icon row is added per like user.
                    largePicCardBlogLikeContainer.removeAllViews();
                    largePicCardBlogLikeContainer.setVisibility(View.VISIBLE);
                    tv_like_count.setVisibility(View.VISIBLE);
                    List<UserInfo> userList = data.getLikeUserList();
                    // Every like user gets an icon row here; the list is not capped, and each
                    // entry is swapped for a cached full profile when one exists.
                    for (UserInfo userInfo : userList) {
                    	UserInfo fullUserInfo2 = UserInfoUtil.getFullUserInfo(userInfo.getId());
                    	if (fullUserInfo2 != null) {
							userInfo = fullUserInfo2;
						}
                        View view = View.inflate(largePicCardBlogLikeContainer.getContext(), ResourcesUtils.layout("view_reply_header_icon_item"), null);
                        HeadIconView largePicCardCommentUserIcon = (HeadIconView) view.findViewById(ResourcesUtils.id("largePicCardCommentUserIcon"));
                        // With no header url no load is started, so the freshly inflated icon
                        // keeps its layout default.
                        if (!TextUtils.isEmpty(userInfo.getHeaderUrl())) {
                            imageUtils.load(userInfo.getHeaderUrl()).setSquareSize(largePicCardCommentUserIcon.getLayoutParams().width).error(drawable("icon_header_default")).roundCorner(largePicCardCommentUserIcon.getLayoutParams().width / 2).into(largePicCardCommentUserIcon);
                        }
                        largePicCardCommentUserIcon.setIntentId(userInfo.getId());
                        largePicCardBlogLikeContainer.addView(view);
                    }
                    // The text comes from the feed's like count, not from the size of the like
                    // user list.
                    tv_like_count.setText(TextFormat.formatLikeCount(data.getLikeCount()));
                    tv_like_count.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getContenxt(), LikedUsersActivity.class);
	                        i.putExtra("feed_id", getData().getId());
	                        getContenxt().startActivity(i);
						}
					});
                } else {
                    largePicCardBlogLikeContainer.setVisibility(View.GONE);
                    largePicCardBlogLikeRoot.setVisibility(View.GONE);
                    tv_like_count.setVisibility(View.GONE);
                }
                if (data.getCommentCount() > 0) {
                    largePicCardBlogCommentCountRoot.setVisibility(View.VISIBLE);
                    // For example a count of 5 gives "查看全部5条评论".
                    largePicCardBlogCommentCountLabel.setText("查看全部" + data.getCommentCount() + "条评论");
                    largePicCardBlogCommentContainer.removeAllViews();
                    if (data.getBriefComments() != null && data.getBriefComments().size() > 0) {
                        largePicCardBlogCommentContainer.setVisibility(View.VISIBLE);
                        int i = 0;
                        for (Comment comment : data.getBriefComments()) {
                            // i counts the rows added, so the break at i == 2 shows at most the
                            // first two brief comments.
                            if (i > 1) {
                                break;
                            }
                            View view = View.inflate(largePicCardBlogCommentCountLabel.getContext(), ResourcesUtils.layout("view_reply_common_item"), null);
                            HeadIconView commentHeaderIV = (HeadIconView) view.findViewById(ResourcesUtils.id("commentHeaderIV"));
                            // A comment with no owner throws here, which ends the whole binding
                            // through the outer catch.
                            commentHeaderIV.setIntentId(comment.getOwner().getId());
                            EmojiconTextView commentContentLabel = (EmojiconTextView) view.findViewById(ResourcesUtils.id("commentContentLabel"));
                            TextView commentTitleLabel = (TextView) view.findViewById(ResourcesUtils.id("commentTitleLabel"));
                            commentTitleLabel.setText(comment.getOwner().getName());
                            commentContentLabel.setText(AtFriendImageSpanHelper.getTextUseATString(comment.getContent()));
                            commentContentLabel.setOnClickListener(goToDetail);
                            largePicCardBlogCommentContainer.addView(view);
                            ++i;
                        }
                    } else {
                        // A positive count with no brief comments shows only the count label.
                        largePicCardBlogCommentContainer.setVisibility(View.GONE);
                    }
                } else {
                    largePicCardBlogCommentCountRoot.setVisibility(View.GONE);
                }
                // A non-null result means the owner is the signed-in user; INVISIBLE keeps the
                // button's space so the header layout does not shift.
                if (MineInfoStore.getInstance().checkUserId(data.getOwner().getId()) != null) {
                    largePicFollowBtn.setVisibility(View.INVISIBLE);
                } else {
                    largePicFollowBtn.setVisibility(View.VISIBLE);
                    largePicFollowBtn.setOnClickListener(this);
                    // Both the checked state and the text are set each time, since the button may
                    // still show the state of another feed's owner.
                    if (getData().getOwner().isFollowing()) {
                        largePicFollowBtn.setChecked(true);
                        largePicFollowBtn.setText("已关注");
                    } else {
                        largePicFollowBtn.setChecked(false);
                        largePicFollowBtn.setText("+ 关注");
                    }
                }
                largePicCardUserIcon.setIntentId(getData().getOwner().getId());
                largePicCardUserName.setIntentId(getData().getOwner().getId());
                int resId;
                // A liked feed drops the listener so the button cannot send a second like; an
                // unliked one sends taps to onClick.
                if (getData().isIsliked()) {
                    resId = ResourcesUtils.drawable("icon_liked");
                    largePicCardBlogLikeCountBtn.setOnClickListener(null);
                    largePicCardBlogLikeCountLabel.setText("已赞");
                } else {
                    resId = ResourcesUtils.drawable("icon_like");
                    largePicCardBlogLikeCountBtn.setOnClickListener(this);
                    largePicCardBlogLikeCountLabel.setText("点赞");
                }
                largePicCardBlogIsLikedIV.setImageResource(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the like button and the follow button reach this method; other ids are ignored.
        if (v.getId() == id("largePicCardBlogLikeCountBtn")) {
            RequestParams params = new RequestParams();
            // Kept as it was at the tap: the card may be rebound to another feed before the answer.
            final FeedInList feed = getData();
            params.put("feed_id", feed.getId());
            // Sends a PUT with the feed id to the like endpoint; the handler runs when the answer
            // arrives.
            GMClient.getInstance().put(Constants.Urls.API.getURL() + "/feeds/Like/", params, new JSONHandler<ResponseProtocol>() {
                @Override
                public void onSuccess(ResponseProtocol response) {
                    // For example a like count of 4 becomes 5, and the liked flag makes the
                    // refresh below remove the like button's listener.
                    feed.setIsliked(true);
                    feed.setLikeCount(feed.getLikeCount() + 1);
                    UserInfo mineInfo = MineInfoStore.getInstance().getMineInfo();
                    if (mineInfo != null) {
                        // A feed that came with no like user list gets one here.
                        if (feed.getLikeUserList() == null) {
                            feed.setLikeUserList(new ArrayList<UserInfo>());
                        }
                        // Adds the signed-in user so the icon row shown after the refresh includes
                        // them; when no user info is stored, only the flag and count change.
                        feed.getLikeUserList().add(mineInfo);
                    }
                    refreshView();
                    UIUtils.showToastSafe("赞+1！");
                }

                @Override
                public void onFailture(ResponseProtocol response) {
                    // Only a "duplicate" status shows a toast; any other failure is silent and the
                    // card is left unchanged.
                    if ("duplicate".equals(response.getStatus()))
                    	UIUtils.showToastSafe("已点赞！");
                }
            });
        } else if (v.getId() == id("largePicFollowBtn")) {
            // A CheckBox toggles itself before its click listener runs, so checked here means the
            // user has just asked to follow.
            if (largePicFollowBtn.isChecked()) {
                MineFollowStore.getInstance().followTarget(getData().getOwner().getId() , new CallBack<UserProtocol> () {

                    @Override
                    public void onSuccess(UserProtocol response) {
                        // Only the text changes on success; the checked state was already set by
                        // the tap.
                        largePicFollowBtn.setText("已关注");
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                    }
                });
            } else {
                MineFollowStore.getInstance().canclefollowTarget(getData().getOwner().getId(), new CallBack<UserProtocol> () {
                    @Override
                    public void onSuccess(UserProtocol response) {
                    	UIUtils.showToastSafe("取消成功");
                        largePicFollowBtn.setText("+ 关注");
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                        // A "duplicate" failure shows the server message, or a fixed fallback when
                        // the message is empty; other failures are silent.
                        if ("duplicate".equals(response.getStatus())) {
                            if (!TextUtils.isEmpty(response.getMsg())) {
                            	UIUtils.showToastSafe(response.getMsg());
                            } else {
                            	UIUtils.showToastSafe("已关注");
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
