/*
 * Renders each letter of a private conversation as a row with the sender's round icon, name and
 * time, taking letters from the data source that DataSourceAdapter holds. Rows are recycled
 * through a Holder kept in the view tag, so each row is inflated and its unused parts hidden only
 * once.
 */
package com.dalmelia.zmgm.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmelia.zmgm.model.domain.conversation.Letter;
import com.dalmelia.zmgm.ui.widget.HeadIconView;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

/**
 * Rows of a private conversation, one letter each: the sender's icon and name and the time. The
 * row reuses the notice row layout; its reply image and type label are not used here.
 */
public class ConversationAdapter extends DataSourceAdapter<Letter> {

	private ImageUtils imageUtils;

	public ConversationAdapter(Context context) {
		super(context);
		imageUtils = ImageUtils.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means there is no recycled row, so one is inflated and its views
		// cached; otherwise the cached Holder is reused.
		if (convertView == null) {
			convertView = View.inflate(getContext(), ResourcesUtils.layout("view_conversation_item_reply"), null);
			holder = new Holder();
			holder.headerIcon = (HeadIconView) convertView.findViewById(ResourcesUtils.id("conversationHeaderIcon"));
			holder.titleLabel = (TextView) convertView.findViewById(ResourcesUtils.id("conversationTitleLabel"));
			holder.timeLabel = (TextView) convertView.findViewById(ResourcesUtils.id("conversationTimeLabel"));
			// 私信没有被回复的图片和类型
			convertView.findViewById(ResourcesUtils.id("conversationReplyTargetImage")).setVisibility(View.GONE);
			convertView.findViewById(ResourcesUtils.id("conversationTypeLabel")).setVisibility(View.GONE);
			// The content label is hidden too, leaving only the icon, name and time visible.
			convertView.findViewById(ResourcesUtils.id("conversationContentLabel")).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Letter letter = getPositionData(position);
		// Each letter must carry a user info, since its id, name and header url are read without a
		// null check.
		holder.headerIcon.setIntentId(letter.getUserInfo().getId());
		holder.titleLabel.setText(letter.getUserInfo().getName());
		holder.timeLabel.setText(letter.getTime());
		// The image is scaled to a square as wide as the icon view, and the corner radius is half
		// of 45dp. At 3 px per dp that is 135 / 2 = 67 px, which turns a 45dp icon into a circle.
		imageUtils.load(letter.getUserInfo().getHeaderUrl()).setSquareSize(holder.headerIcon.getLayoutParams().width)
				.placeholder(ResourcesUtils.drawable("icon_header_default"))
				.roundCorner(UIUtils.dip2px(45) / 2).error(ResourcesUtils.drawable("icon_header_default")).into(holder.headerIcon);
		return convertView;
	}

	static class Holder {
		HeadIconView headerIcon;
		TextView titleLabel;
		TextView timeLabel;
	}
}
