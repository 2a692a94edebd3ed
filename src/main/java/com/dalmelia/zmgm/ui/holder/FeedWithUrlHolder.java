/*
 * Binds one feed entry (title, content, city, coterie name, first image, timestamp, like count)
 * into a row that initView inflates once and refreshView refills each time the holder gets new
 * data. A delete button appears for the feed's owner or a root user. It asks for confirmation,
 * calls BlogCtrlService, and on success hands the removed feed to the listener given through
 * setDeleteBlogListener. Tapping the like view sends a PUT to the feeds Like endpoint, updates the
 * feed object in place, and rebinds the row. isShowCoterieLabel only takes effect at the next
 * refreshView, because the flag is read nowhere else.
 */
package com.dalmelia.zmgm.ui.holder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.BlogCtrlService;
import com.dalmelia.zmgm.model.service.FeedsService;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.ui.activity.CoterieFeedsActivity;
import com.dalmelia.zmgm.ui.activity.ShareActivity;
import com.dalmelia.zmgm.utils.DateUtils;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.ArrayList;

/**
 * 可以有图片或者没有图片
 */
public class FeedWithUrlHolder extends BaseHolder<BlogsListProtocol.FeedInList> implements View.OnClickListener {

    private TextView feedContentLabel;
    private TextView feedTitleLabel;
    private TextView feedPushTime;
    private TextView feedFromCoterieLabel;
    private TextView feedLocalCity;
    private TextView feedLikeCountLabel;
    private LinearLayout updatesFromCoterieRoot;
    private ImageView feedImageView;

    /**
     * Defaults to false, so the coterie row stays invisible until isShowCoterieLabel(true) is
     * called and the holder is rebound.
     */
    private boolean isShowCoterie;
    /**
     * Optional; the delete success path checks it for null, so a missing listener only skips the
     * callback.
     */
    private ThumbBlogHolder.DeleteBlogListener deleteBlogListener;
    private LinearLayout feedPicCardBlogDelBtn;
    private FeedsService feedsService;
    private boolean isLiked = false;
    private LinearLayout shareRoot;
    private ImageView iv_like;
    private View like;

    /**
     * Drawable id picked on each bind from the feed's liked flag, then applied to iv_like.
     */
    private int resId;

    public FeedWithUrlHolder(Context context) {
        super(context);
    }

    @Override
    protected View initView(Context context) {
        feedsService = ServiceFactory.create(FeedsService.class);
        View rootView = View.inflate(context,ResourcesUtils.layout("item_feed_with_url"),null);
        feedTitleLabel = (TextView) rootView.findViewById(ResourcesUtils.id("feedTitleLabel"));
        feedPushTime = (TextView) rootView.findViewById(ResourcesUtils.id("feedPushTime"));
        feedContentLabel = (TextView) rootView.findViewById(ResourcesUtils.id("feedContentLabel"));
        feedFromCoterieLabel = (TextView) rootView.findViewById(ResourcesUtils.id("feedFromCoterieLabel"));
        feedPicCardBlogDelBtn = (LinearLayout) rootView.findViewById(ResourcesUtils.id("feedPicCardBlogDelBtn"));

        shareRoot = (LinearLayout) rootView.findViewById(ResourcesUtils.id("shareRoot"));

        // The holder itself handles coterie label clicks; onClick tells them apart from like taps
        // by comparing view ids.
        feedFromCoterieLabel.setOnClickListener(this);
        feedLocalCity = (TextView) rootView.findViewById(ResourcesUtils.id("feedLocalCity"));
        feedLikeCountLabel = (TextView) rootView.findViewById(ResourcesUtils.id("feedLikeCountLabel"));
        updatesFromCoterieRoot = (LinearLayout) rootView.findViewById(ResourcesUtils.id("updatesFromCoterieRoot"));
        feedImageView = (ImageView) rootView.findViewById(ResourcesUtils.id("feedImageView"));

        // No listener is attached here: refreshView attaches or removes the like listener per
        // feed, depending on whether it is already liked.
        like = rootView.findViewById(ResourcesUtils.id("like"));
        iv_like = (ImageView) rootView.findViewById(ResourcesUtils.id("iv_like"));

        // Shared loader used by refreshView, both for the first image and to clear a recycled
        // row's image.
        imageUtils = ImageUtils.getInstance();

        return rootView;
    }

    @Override
    public void refreshView() {
        // Held in a final local so the delete and share listeners created below keep this exact
        // feed.
        final BlogsListProtocol.FeedInList data = getData();
        if (data != null) {
            feedTitleLabel.setText(data.getTitle());
            // A null or empty content hides the label with GONE, so it takes no space in the row.
            if(TextUtils.isEmpty(data.getContent())){
                feedContentLabel.setVisibility(View.GONE);
            }else{
                feedContentLabel.setVisibility(View.VISIBLE);
                feedContentLabel.setText(data.getContent());

            }
            if(TextUtils.isEmpty(data.getLocalCity())){
                feedLocalCity.setVisibility(View.GONE);
            }else{
                feedLocalCity.setVisibility(View.VISIBLE);
                feedLocalCity.setText(data.getLocalCity());
            }
            // getCoterie() must be non-null whenever the flag is on, or this line throws before
            // the rest of the row is bound. The hidden case uses INVISIBLE, which keeps the row's
            // space.
            if (isShowCoterie) {
                updatesFromCoterieRoot.setVisibility(View.VISIBLE);
                feedFromCoterieLabel.setText(data.getCoterie().getName());
            } else {
                updatesFromCoterieRoot.setVisibility(View.INVISIBLE);
            }
            // A feed without images, or with an empty list, throws here. The exception is caught
            // so the rest of the row still binds, and feedImageView is cleared (loading no picture
            // also cancels an earlier feed's pending one) so a recycled row shows no old image.
            try {
                imageUtils.load(data.getImageUrls().get(0))
                        .screenWidth()
                        .into(feedImageView);
            }catch (Exception e){
                e.printStackTrace();
                imageUtils.load((String) null).into(feedImageView);
            }
            feedPushTime.setText(DateUtils.getFormatTimestamp(data.getCreateTime()));
            // The button shows when checkUserId returns non-null for the owner's id, or when the
            // current user is root. A null owner throws here.
            if (MineInfoStore.getInstance().checkUserId(data.getOwner().getId()) != null || MineInfoStore.getInstance().isRoot()) {
                feedPicCardBlogDelBtn.setVisibility(View.VISIBLE);
                feedPicCardBlogDelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog's "确定" button starts the delete; "取消" has no listener and
                        // only dismisses the dialog.
                        new AlertDialog.Builder(getContenxt())
                                .setTitle("删除")
                                .setMessage("确定要删除这条状态吗？")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both the id and onDelete use the data captured when the
                                        // row was bound, so a holder rebound while the dialog is
                                        // open still deletes the feed that was clicked.
                                        BlogCtrlService.getInstance().deleteFeed(data.getId(), new CallBack<ResponseProtocol>() {
                                            @Override
                                            public void onSuccess(ResponseProtocol response) {
                                                Toast.makeText(getContenxt(), "删除成功", Toast.LENGTH_SHORT).show();
                                                if (deleteBlogListener != null) {
                                                    deleteBlogListener.onDelete(data);
                                                }
                                            }

                                            @Override
                                            public void onFailture(ResponseProtocol response) {
                                                Toast.makeText(getContenxt(), "删除失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }).setNeutralButton("取消", null).create().show();

                    }
                });
            } else {
                // Clearing the listener stops a recycled row from keeping a delete handler bound
                // to an earlier feed.
                feedPicCardBlogDelBtn.setVisibility(View.INVISIBLE);
                feedPicCardBlogDelBtn.setOnClickListener(null);
            }

            // Shows the stored count. After a successful like, onClick raises it by one and calls
            // refreshView, so the row updates without a reload.
            feedLikeCountLabel.setText(String.valueOf(data.getLikeCount()));

            // A liked feed gets no like listener, so a second tap sends nothing. An unliked feed
            // routes taps to onClick's like branch.
            if(getData().isIsliked()){
                resId = ResourcesUtils.drawable("icon_liked");
                like.setOnClickListener(null);
            }else{
                resId = ResourcesUtils.drawable("icon_like");
                like.setOnClickListener(this);
            }
            iv_like.setImageResource(resId);


            // Replaced on every bind so it always shares the current feed. With no image list,
            // get(0) throws, the catch only prints it, and no ShareActivity opens.
            shareRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(getContenxt(), ShareActivity.class);
                        i.putExtra("content", data.getContent());
                        i.putExtra("image_url",data.getImageUrls().get(0));
                        i.putExtra("target_url",data.getUrl());
                        getContenxt().startActivity(i);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }

    }

    /**
     * Only stores the flag; the view changes at the next refreshView.
     */
    public void isShowCoterieLabel(boolean isShowCoterie) {
        this.isShowCoterie = isShowCoterie;
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name through ResourcesUtils on every click rather than held in
        // constants.
        if (v.getId() == ResourcesUtils.id("like")) {
            /** 喜欢这条状态 */
            RequestParams params = new RequestParams();
            // The like count is incremented locally, not reloaded from the server. If the like
            // fails, nothing is changed here. The feed is kept as it was at the tap, because the
            // holder may be rebound to another feed before the answer arrives.
            final BlogsListProtocol.FeedInList feed = getData();
            // The feed id is the only parameter; the server identifies the liking user by itself.
            params.put("feed_id", feed.getId());
            GMClient.getInstance().put(Constants.Urls.API.getURL() + "/feeds/Like/",
                    params, new JSONHandler<ResponseProtocol>() {

                        @Override
                        public void onSuccess(ResponseProtocol response) {
                            // 令喜欢状态为真
                            feed.setIsliked(true);
                            // 点赞人列表并插入自己
                            UserInfo mineInfo = MineInfoStore.getInstance()
                                    .getMineInfo();
                            // When the local user info is null, the like-user list is left alone,
                            // but the liked flag and count below are still updated.
                            if (mineInfo != null) {
                                // A feed with no likes yet may come without a like-user list.
                                if (feed.getLikeUserList() == null)
                                    feed.setLikeUserList(new ArrayList<UserInfo>());
                                feed.getLikeUserList().add(mineInfo);
                            }
                            // 点赞总数++
                            feed.setLikeCount(feed.getLikeCount()+ 1);
                            // 更新
                            refreshView();
                            UIUtils.showToastSafe("赞+1");
                        }

                        @Override
                        public void onFailture(ResponseProtocol response) {
                            // Only a "duplicate" status gets a toast; any other failure status
                            // passes silently.
                            if ("duplicate".equals(response.getStatus())) {
                                UIUtils.showToastSafe("已点赞");
                            }
                        }
                    });

        } else if(v.getId() == ResourcesUtils.id("feedFromCoterieLabel")){
            // The coterie object itself, not an id, goes under the "channel_id" extra for
            // CoterieFeedsActivity to read.
            Intent i = new Intent(getContenxt(),CoterieFeedsActivity.class);
            i.putExtra("channel_id",getData().getCoterie());
            getContenxt().startActivity(i);
        }else if(v.getId() == ResourcesUtils.id("shareRoot")){
        }
    }

    /**
     * Called by the list owner, so it can drop the deleted feed from its data after a successful
     * delete.
     */
    public void setDeleteBlogListener(ThumbBlogHolder.DeleteBlogListener deleteBlogListener) {
        this.deleteBlogListener = deleteBlogListener;
    }
}
