/*
 * Turns a list of feed entries into list rows and chooses the row holder from each entry's feed
 * type: types 0, 1 and 2 use ThumbBlogHolder, and type 3 uses FeedWithUrlHolder. A recycled row is
 * reused only when its tag holds the matching holder kind. Both holders report deletions back
 * through onDelete, which removes the entry from the shared list and refreshes the view.
 */
package com.dalmelia.zmgm.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalmelia.zmgm.model.domain.FeedInfo;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.ui.holder.FeedWithUrlHolder;
import com.dalmelia.zmgm.ui.holder.ThumbBlogHolder;

import java.util.List;

/**
 * 以Activity为上下文
 */
public class FeedTypesAdapter extends BaseAdapter implements ThumbBlogHolder.DeleteBlogListener {

    private List<BlogsListProtocol.FeedInList> data;
    private Activity activity;

    /**
     * Handed to each holder bound in getView to decide whether the coterie label is shown.
     */
    private final boolean isShowCoterie;

    public FeedTypesAdapter(List<BlogsListProtocol.FeedInList> data, Activity activity, boolean isShowCoterie) {
        this.data = data;
        this.activity = activity;
        this.isShowCoterie = isShowCoterie;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers must read entries from the list passed to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The feed type doubles as the view type, so it must lie between 0 and 3 to fit the count
        // of 4 returned by getViewTypeCount.
        return data.get(position).getFeedType();
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A type outside 0 to 3 matches no case, so convertView is returned untouched, and it may
        // be null.
        switch (getItemViewType(position)) {
            case 0:
            case 1:
            case 2:
                ThumbBlogHolder thumbHolder = null;
                if (convertView == null) {
                    thumbHolder = new ThumbBlogHolder(activity);
                    convertView = thumbHolder.getView();
                } else {
                    // A recycled row can come from the other holder kind; when its tag does not
                    // match, a fresh holder and view are built instead.
                    Object holder = convertView.getTag();
                    if (holder instanceof ThumbBlogHolder) {
                        thumbHolder = (ThumbBlogHolder) holder;
                    } else {
                        thumbHolder = new ThumbBlogHolder(activity);
                        convertView = thumbHolder.getView();
                    }
                }

                // Binding errors are printed and swallowed, so the row is still returned even when
                // setData fails.
                try {
                    thumbHolder.isShowCoterieLabel(isShowCoterie);
                    thumbHolder.setDeleteBlogListener(this);
                    thumbHolder.setData(data.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 3:
                FeedWithUrlHolder feedHolder = null;
                if (convertView == null) {
                    feedHolder = new FeedWithUrlHolder(activity);
                    convertView = feedHolder.getView();
                } else {
                    Object holder = convertView.getTag();
                    if (holder instanceof FeedWithUrlHolder) {
                        feedHolder = (FeedWithUrlHolder) holder;
                    } else {
                        feedHolder = new FeedWithUrlHolder(activity);
                        convertView = feedHolder.getView();
                    }
                }

                try {
                    feedHolder.setDeleteBlogListener(this);
                    feedHolder.isShowCoterieLabel(isShowCoterie);
                    feedHolder.setData(data.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        return convertView;
    }

    @Override
    public void onDelete(FeedInfo currentData) {
        // List.remove(Object) drops the first entry equal to currentData; if none matches, the
        // list is unchanged but the view is still refreshed.
        data.remove(currentData);
        notifyDataSetChanged();
    }
}
