/*
 * Builds a white vertical list of rows from RawDescriptor objects. Callers queue descriptors with
 * addRawDescriptor, then call notifyDataChange, which clears the layout and adds one view for each
 * descriptor that has a non-zero layout id and VISIBLE visibility. One-pixel divider strips go
 * around the rows. The mode bits decide whether the first and last rows get full-width outer
 * dividers, while dividers between rows are inset by the row's level. Each row that is added sends
 * its clicks through this view to a single OnItemClickListener.
 */
package com.dalmelia.zmgm.ui.widget.rawgroup;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalmelia.zmgm.ui.widget.rawgroup.decriptor.RawDescriptor;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public class RawGroupView extends LinearLayout implements View.OnClickListener {
    public static int MODE_TOP = 0x01;
    public static int MODE_BOTTOM = 0x02;

    /**
     * Bit set built from MODE_TOP and MODE_BOTTOM; the default 0x03 turns on both outer dividers.
     * A value set with setMode only shows after the next notifyDataChange.
     */
    public int mode = MODE_BOTTOM | MODE_TOP;

    /**
     * Horizontal inset unit in pixels, read once in init from the content_margin_left dimension
     * and truncated to an int. A divider's inset is level times this value.
     */
    private int marginLeft = 0;

    private List<RawDescriptor> descriptors = new ArrayList<RawDescriptor>();

    private OnItemClickListener listener;

    public RawGroupView(Context context) {
        super(context);
        init();
    }

    public RawGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RawGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        marginLeft = (int) this.getContext().getResources()
                .getDimension(ResourcesUtils.dimen("content_margin_left"));
        setBackgroundResource(android.R.color.white);
        setOrientation(VERTICAL);
    }

    public void addRawDescriptor(RawDescriptor descriptor) {
        descriptors.add(descriptor);
    }

    public void notifyDataChange() {
        // Rebuilds all rows; call after adding RawDescriptors.
        removeAllViews();

        // Counts the rows actually added; descriptors skipped by the layout-id or visibility
        // checks do not advance it, while the last-row test below compares it with the full list
        // size.
        int i = 0;
        for (RawDescriptor descriptor : descriptors) {
            if (descriptor.getLayoutId() == 0) {
                continue;
            }

            // add divider
            if (i == 0 && (mode & MODE_TOP) > 0) {
                if (descriptor.needDivider) {
                    addView(getDivider());
                }
            }

            View view = getPackageView(descriptor);
            if (view == null) {
                continue;
            }

            view.setClickable(true);
            view.setOnClickListener(this);

            Object tag = descriptor.getTag();
            if (tag != null) {
                view.setTag(tag);
            }

            int id = descriptor.getId();
            if (id != 0) {
                view.setId(id);
            }
            addView(view);

            // add divider
            if (descriptor.needDivider) {
                // Example with three visible descriptors that all need dividers, mode 0x03: top
                // line, row, inset line, row, inset line, row, full-width bottom line.
                if (i == descriptors.size() - 1) {
                    if ((mode & MODE_BOTTOM) > 0) {
                        addView(getDivider());
                    }
                } else {
                    addView(getDivider(descriptor));
                }
            }
            i += 1;
        }
    }

    private View getDivider() {
        return getDivider(null);
    }

    private View getDivider(RawDescriptor descriptor) {
        LinearLayout layout = new LinearLayout(getContext());
        // Full width, one pixel high.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);

        if (descriptor != null) {
            // The inset applies to both sides, e.g. level 2 with a 16 px margin gives 32 px left
            // and right. A null descriptor leaves the divider full width.
            params.leftMargin = descriptor.level * marginLeft;
            params.rightMargin = descriptor.level * marginLeft;
        }

        layout.setBackgroundResource(ResourcesUtils.color("bg_divier"));
        layout.setLayoutParams(params);

        return layout;
    }

    private View getPackageView(RawDescriptor descriptor) {
        if (descriptor.getVisiable() != View.VISIBLE) {
            return null;
        }

        return descriptor.getView(getContext());
    }

    /**
     * Drops the queued descriptors as well as the views, so a later notifyDataChange builds
     * nothing until new descriptors are added.
     */
    public void removeAllRowHodler() {
        this.descriptors.clear();
        this.removeAllViews();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view);
    }
}
