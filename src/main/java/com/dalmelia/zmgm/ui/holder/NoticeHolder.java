/*
 * Binds a Notice to a conversation row when its type is at, like or comment: a type label, the
 * sender's round icon and name, the comment text for comments, a thumbnail of the feed's first
 * image and the time. initView inflates the row, finds the views and takes the shared ImageUtils
 * instance that refreshView later uses to load images. A bound row opens the feed detail screen
 * with the notice's feed id. For any other type refreshView only clears the row's click listener,
 * so the labels keep whatever an earlier binding set.
 */
package com.dalmelia.zmgm.ui.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.zmgm.model.domain.Notice;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.ui.activity.FeedDetailActivity;
import com.dalmelia.zmgm.ui.spanable.AtFriendImageSpanHelper;
import com.dalmelia.zmgm.ui.widget.HeadIconView;
import com.dalmelia.zmgm.utils.DateUtils;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;
import com.dalmelia.zmgm.utils.UserInfoUtil;

public class NoticeHolder extends BaseHolder<Notice> {
    private HeadIconView conversationHeaderIcon;
    private ImageView conversationReplyTargetImage;
    private TextView conversationTitleLabel;
    private TextView conversationContentLabel;
    private TextView conversationTypeLabel;
    private TextView conversationTimeLabel;

    /**
     * Assigned in initView, so refreshView relies on initView having run first.
     */
    private ImageUtils imageUtils;

    public NoticeHolder(Context context) {
        super(context);
    }

    @Override
    protected View initView(Context context) {
        View root = View.inflate(context, ResourcesUtils.layout("view_conversation_item_reply"), null);
        conversationHeaderIcon = (HeadIconView) root.findViewById(ResourcesUtils.id("conversationHeaderIcon"));
        conversationReplyTargetImage = (ImageView) root.findViewById(ResourcesUtils.id("conversationReplyTargetImage"));
        conversationTitleLabel = (TextView) root.findViewById(ResourcesUtils.id("conversationTitleLabel"));
        conversationContentLabel = (TextView) root.findViewById(ResourcesUtils.id("conversationContentLabel"));
        conversationTypeLabel = (TextView) root.findViewById(ResourcesUtils.id("conversationTypeLabel"));
        conversationTimeLabel = (TextView) root.findViewById(ResourcesUtils.id("conversationTimeLabel"));

        imageUtils = ImageUtils.getInstance();
        root.setBackgroundResource(ResourcesUtils.drawable("pull_list_selector"));
        return root;
    }

    @Override
    public void refreshView() {
        final Notice data = getData();
        if (data != null) {
            // The switch below only handles these three types, which is why the other types go to
            // the else branch.
            if (data.getType() == Notice.TYPE.at
                    || data.getType() == Notice.TYPE.like
                    || data.getType() == Notice.TYPE.comment) {
                switch (data.getType()) {
                    case like:
                        // Only the comment case sets the type label visible, so this case relies
                        // on it already being visible.
                        conversationTypeLabel.setText("赞了你");
                        conversationContentLabel.setVisibility(View.GONE);
                        break;
                    case comment:
                        conversationTypeLabel.setText("评论:");
                        conversationTypeLabel.setVisibility(View.VISIBLE);
                        conversationContentLabel.setVisibility(View.VISIBLE);
                        conversationContentLabel.setText(AtFriendImageSpanHelper.getTextUseATString(data.getContent()));
                        break;
                    case at:
                        conversationTypeLabel.setText("@了你");
                        conversationContentLabel.setVisibility(View.GONE);
                        break;
                }
                // The id is taken before the swap below; the swap looks the profile up by that
                // same id, so the id does not change.
                conversationHeaderIcon.setIntentId(data.getUser().getId());
				// A cached full profile replaces the notice's user in the model itself, so later
				// binds of this notice reuse it.
				UserInfo fullUserInfo = UserInfoUtil.getFullUserInfo(data.getUser().getId());
				if (fullUserInfo != null) {
					data.setUser(fullUserInfo);
				}
                // The corner radius comes from a fixed 45dp rather than the icon width, for
                // example half of 45dp converted to pixels.
                imageUtils.load(data.getUser().getHeaderUrl()).setSquareSize(conversationHeaderIcon.getLayoutParams().width).error(ResourcesUtils.drawable("icon_header_default")).roundCorner(UIUtils.dip2px(45) / 2).into(conversationHeaderIcon);
                conversationTitleLabel.setText(data.getUser().getName());
                // A notice with no feed throws here; INVISIBLE keeps the thumbnail's space so the
                // text columns line up with rows that have one.
                if (data.getFeed().getImageUrls() != null && data.getFeed().getImageUrls().size() > 0) {
                    conversationReplyTargetImage.setVisibility(View.VISIBLE);
                    imageUtils.load(data.getFeed().getImageUrls().get(0)).placeholder(ResourcesUtils.drawable("pic_loading")).setSquareSize(conversationReplyTargetImage.getLayoutParams().width).error(ResourcesUtils.drawable("pic_loading")).into(conversationReplyTargetImage);
                } else {
                    conversationReplyTargetImage.setVisibility(View.INVISIBLE);
                }
                conversationTimeLabel.setText(DateUtils.getFormatTimestamp(data.getCreateTime()));
                //点击后进入动态详情页
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the notice captured when the row was bound, so a tap opens the feed
                        // of that notice.
                        Intent i = new Intent(getContenxt(), FeedDetailActivity.class);
                        i.putExtra("blog_id" , data.getFeed().getId());
                        getContenxt().startActivity(i);
                    }
                });
            } else {
                // Cleared because the row may still carry the listener set for an earlier notice.
                getView().setOnClickListener(null);
            }
        }
    }
}
