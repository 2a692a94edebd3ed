/*
 * Binds a join entry. Its nested feed supplies the picture, content text and owner icon and name,
 * while the join's own user info supplies the id that the icon and name carry. The content label
 * and the picture share one click listener that opens FeedDetailActivity for the currently bound
 * feed. The picture is hidden when the feed has no image URLs.
 */
package com.dalmelia.zmgm.ui.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.zmgm.model.domain.FeedInfo;
import com.dalmelia.zmgm.model.protocol.JoinProtocol;
import com.dalmelia.zmgm.ui.activity.FeedDetailActivity;
import com.dalmelia.zmgm.ui.widget.HeadIconView;
import com.dalmelia.zmgm.ui.widget.NameTextView;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

public class JoinHolder extends BaseHolder<JoinProtocol.Join> implements View.OnClickListener {

    private ImageView joinCardPic;
    private HeadIconView joinCardUserIcon;
    private TextView joinCardBlogContentLabel;
    private NameTextView joinCardUserName;
    private ImageUtils imageUtils;
    /**
     * Built once in initView. It reads getData() at click time, so it follows whichever join is
     * bound when the tap happens.
     */
    private View.OnClickListener goToDetail;
    private String content;
    private String image_url;

    public JoinHolder(Context context) {
        super(context);
    }

    @Override
    protected View initView(final Context context) {
        View rootView = View.inflate(context,ResourcesUtils.layout("view_largepic_card"),null);
        joinCardPic = (ImageView) rootView.findViewById(ResourcesUtils.id("joinCardPic"));
        joinCardUserIcon = (HeadIconView) rootView.findViewById(ResourcesUtils.id("joinCardUserIcon"));
        joinCardBlogContentLabel = (TextView) rootView.findViewById(ResourcesUtils.id("joinCardBlogContentLabel"));
        joinCardUserName = (NameTextView) rootView.findViewById(ResourcesUtils.id("joinCardUserName"));

        imageUtils = ImageUtils.getInstance();

        goToDetail = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, FeedDetailActivity.class);
                // Sends the nested feed's id under "blog_id", not any id from the join itself.
                i.putExtra("blog_id", getData().getFeed().getId());
                context.startActivity(i);
            }
        };
        joinCardBlogContentLabel.setOnClickListener(goToDetail);
        joinCardPic.setOnClickListener(goToDetail);
        return rootView;
    }

    @Override
    public void refreshView() {
        JoinProtocol.Join join = getData();
        if (join != null) {
            FeedInfo data = join.getFeed();
            content = data.getContent();
            try{
                // A null or empty image list throws here, and the catch stores "" instead.
                image_url = data.getImageUrls().get(0);
            }catch (Exception e){
                image_url = "";
            }
            // Any exception in the block is printed and the remaining steps are skipped, so views
            // after the failing step keep values from an earlier bind.
            try {
                // Checks both null and empty, so get(0) below only runs when at least one URL
                // exists.
                if (data.getImageUrls() == null || data.getImageUrls().size() == 0) {
                    joinCardPic.setVisibility(View.GONE);
                } else {
                    joinCardPic.setVisibility(View.VISIBLE);
                    // The square size comes from the view's layout params width, so the decoded
                    // size follows the width set in the layout file.
                    imageUtils.load(data.getImageUrls().get(0))
                            .placeholder(
                                    ResourcesUtils.drawable("pic_loading"))
                            .setSquareSize(joinCardPic.getLayoutParams().width)
                            .error(ResourcesUtils.drawable("pic_loading"))
                            .into(joinCardPic);
                }

                if (data.getOwner() != null) {
                    // The corner radius is half of 45dp converted to pixels; for example, if 45dp
                    // is 90px, the radius is 45.
                    imageUtils.load(data.getOwner().getHeaderUrl())
                            .setSquareSize(joinCardUserIcon.getLayoutParams().width)
                            .placeholder(
                                    ResourcesUtils.drawable("icon_header_default"))
                            .roundCorner(UIUtils.dip2px(45) / 2)
                            .error(ResourcesUtils.drawable("icon_header_default"))
                            .into(joinCardUserIcon);
                    joinCardUserName.setText(data.getOwner().getName());
                } else {
                    // No owner: clear the previous feed's owner from a recycled row.
                    imageUtils.load((String) null)
                            .placeholder(ResourcesUtils.drawable("icon_header_default"))
                            .into(joinCardUserIcon);
                    joinCardUserName.setText("");
                }

                // Null content leaves the label empty; unlike the picture, the label is never
                // hidden.
                joinCardBlogContentLabel.setText(data.getContent());

                // 设置userid
                joinCardUserIcon.setIntentId(join.getUserInfo().getId());
                // The ids come from join.getUserInfo(), not the feed owner, so the icon shows the
                // owner while carrying the join user's id. A null user info throws and is caught
                // above.
                joinCardUserName.setIntentId(join.getUserInfo().getId());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}
