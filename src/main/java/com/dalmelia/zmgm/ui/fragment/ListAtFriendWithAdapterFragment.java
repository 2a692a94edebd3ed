/*
 * Backs a pull list where friends are picked with check boxes. getView builds or reuses a row,
 * lets the subclass fill it through setupItem, and ticks the box when the item is in checkon.
 * Tapping a row flips its box and updates checkon and the subclass hooks addIntoCheckonData and
 * removeFromCheckonData together.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAtFriendWithAdapterFragment<T> extends
		PullListWithAdapterFragment<T> implements IAtFriendsResult {

	public abstract void addIntoCheckonData(T checkon);

	public abstract void removeFromCheckonData(T checkon);

	/** 设置每个条目内容的显示 */
	public abstract void setupItem(T item, Holder holder);

	/** 已勾选的条目，复用的行据此显示勾选状态 */
	private List<T> checkon = new ArrayList<T>();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder clickHolder;
		if (convertView == null) {
			convertView = View.inflate(getActivity(),
					ResourcesUtils.layout("item_at_friends"), null);
			Holder holder = new Holder();
			holder.headerIV = (ImageView) convertView
					.findViewById(ResourcesUtils.id("contactHeaderIcon"));
			holder.titleLabel = (TextView) convertView
					.findViewById(ResourcesUtils.id("contactTitleLabel"));
			holder.contentLabel = (TextView) convertView
					.findViewById(ResourcesUtils.id("contactContentLabel"));
			holder.isCheckBtn = (CheckBox) convertView
					.findViewById(ResourcesUtils.id("isCheckBtn"));
			convertView.setTag(holder);
		}
		// New and recycled rows both carry their Holder in the tag, so one path fills either.
		clickHolder = (Holder) convertView.getTag();

		setupItem(data.get(position), clickHolder);
		// The box takes its state from checkon, not from what the recycled view showed before, so
		// a reused row shows its new item's state. contains matches items by equals.
		clickHolder.isCheckBtn.setChecked(checkon.contains(data.get(position)));

		// A new listener is set on every bind, so the captured position is the row's current one
		// and not the one the view was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickHolder.isCheckBtn.setChecked(!clickHolder.isCheckBtn
						.isChecked());
				if (clickHolder.isCheckBtn.isChecked()) {
					checkon.add(data.get(position));
					addIntoCheckonData(data.get(position));
				} else {
					checkon.remove(data.get(position));
					removeFromCheckonData(data.get(position));
				}
			}
		});
		return convertView;
	}

	class Holder {
		ImageView headerIV;
		TextView titleLabel;
		TextView contentLabel;
		CheckBox isCheckBtn;
	}
}
