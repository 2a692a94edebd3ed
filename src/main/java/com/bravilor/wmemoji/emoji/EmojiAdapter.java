/*
 * Supplies the cells of one emoji grid page: one ImageView per Emoji in the array, then a trailing
 * delete cell. Cells are 40dp tall and are reused for other positions, so each bind resets what
 * the last position left on the view. Emoji of the assets type are decoded from the app's assets
 * on every bind.
 */
package com.bravilor.wmemoji.emoji;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;

/**
 * 表情格子: 每个表情一格, 最后多一格删除键 (EmojiconGridFragment 把最后一格当作删除)
 */
public class EmojiAdapter extends BaseAdapter {

    private Context context;
    private Emoji[] data;
    private int cellSize;

    public EmojiAdapter(Context context, Emoji[] data) {
        this.context = context;
        this.data = data;
        // 每格 40dp 高
        cellSize = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        // One extra for the delete cell after the last emoji.
        return data.length + 1;
    }

    /**
     * The emoji at position, or null for the delete key.
     */
    @Override
    public Object getItem(int position) {
        return position < data.length ? data[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // A sixth of the cell on each side, e.g. 13 px for an 80 px cell.
            int padding = cellSize / 6;
            imageView.setPadding(padding, padding, padding, padding);
        }
        // The only position past the emoji is the delete cell.
        if (position == data.length) {
            imageView.setImageResource(android.R.drawable.ic_input_delete);
            // 系统删除图标是浅色的, 在浅底上压暗
            imageView.setColorFilter(Color.DKGRAY);
        } else {
            Emoji emoji = data[position];
            // A reused view may still carry the dark filter of the delete icon or another emoji's
            // image. Clearing both keeps a failed decode from showing stale content.
            imageView.clearColorFilter();
            imageView.setImageDrawable(null);
            if (emoji.getType() == Emoji.TYPE_ASSETS) {
                try {
                    // If the file cannot be opened, the IOException is printed and the cell stays
                    // blank.
                    imageView.setImageBitmap(BitmapFactory.decodeStream(context.getAssets().open(emoji.getPath())));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageView;
    }
}
