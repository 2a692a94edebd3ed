/*
 * Shows one comment in a reply list: the commenter's header, name and time, plus the text rendered
 * with link and @-friend handling. initView finds the views and sets a default header image;
 * refreshView binds them from the Comment in getData.
 */
package com.dalmelia.zmgm.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalmelia.zmgm.model.domain.Comment;
import com.dalmelia.zmgm.samples.protocals.AtFriendUrlProtocal;
import com.dalmelia.zmgm.ui.widget.EmojiconWithLinkUrlTextView;
import com.dalmelia.zmgm.ui.widget.HeadIconView;
import com.dalmelia.zmgm.ui.widget.NameTextView;
import com.dalmelia.zmgm.utils.DateUtils;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

public class BlogDetailReplyHolder extends BaseHolder<Comment> {
	private HeadIconView iconView;// 回复用户的图标
	private TextView timeLabel;// 回复时间的Tv
	private NameTextView nameLabel;// 回复用户的名字
	private EmojiconWithLinkUrlTextView contentLabel;// 回复的内容
	private ImageUtils imageUtils;
	public BlogDetailReplyHolder(Context context) {
		super(context);
	}

	@Override
	protected View initView(Context context) {
		View view = View.inflate(context, ResourcesUtils.layout("view_reply_item"),
				null);

		iconView = (HeadIconView) view.findViewById(ResourcesUtils.id("replyIcon"));
		// Default header shown until refreshView loads the owner's header.
		iconView.setImageResource(ResourcesUtils.drawable("icon_header_default"));
		timeLabel = (TextView) view.findViewById(ResourcesUtils.id("replyTimeLabel"));
		nameLabel = (NameTextView) view.findViewById(ResourcesUtils.id("replyNameLabel"));
		contentLabel = (EmojiconWithLinkUrlTextView) view.findViewById(ResourcesUtils.id("replyContentLabel"));
        imageUtils = ImageUtils.getInstance();
		return view;
	}

	@Override
	public void refreshView() {
		// A missing comment or missing content skips binding, so a reused holder keeps the
		// previous item's views.
		if (getData() != null && getData().getContent() != null) {

			// Content is set before the try block, so it shows even if owner data is absent.
			contentLabel.setUrlText(getData().getContent(), new AtFriendUrlProtocal(getContenxt()), ResourcesUtils.dimen("myFontSize"));
			// A failure in owner binding, such as a null owner, is only printed; name, header,
			// time and their click targets then keep earlier values.
			try {
                /** 绑定用户信息 **/
                nameLabel.setText(getData().getOwner().getName());
                nameLabel.setIntentId(getData().getOwner().getId());

                imageUtils.load(getData().getOwner().getHeaderUrl())
                        .setSquareSize(iconView.getLayoutParams().width)
                        .roundCorner(UIUtils.dip2px(45) / 2)
                        .placeholder(ResourcesUtils.drawable("icon_header_default"))
                        .error(ResourcesUtils.drawable("icon_header_default"))
                        .into(iconView);
                // Header and name both open the owner by id.
                iconView.setIntentId(getData().getOwner().getId());
				timeLabel.setText(DateUtils.getFormatTimestamp(getData().getCreateTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
