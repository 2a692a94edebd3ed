/*
 * Builds an emoji keyboard as a ViewPager of EmojiconGridFragment pages and registers itself as
 * their click listener. A picked emoji is written into the edit text given to setFocusEidtText as
 * its code in square brackets, replacing any selection. The delete key removes the selection, or
 * else the character or image span just before the cursor. setFocusEidtText must be called before
 * any key is pressed, because both handlers read mEditText.
 */
package com.bravilor.wmemoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravilor.wmemoji.emoji.Emoji;
import com.bravilor.wmemoji.emoji.EmojiconEditText;
import com.bravilor.wmemoji.emoji.provider.EmojiData;

import java.util.List;

/**
 * 表情键盘: 一页页的 EmojiconGridFragment, 点选的表情以 [词] 写进输入框, 删除键删输入框里光标前的字
 */
public class EmojiconsFragment extends Fragment implements EmojiconGridFragment.OnEmojiconClickedListener {

    /**
     * Null until setFocusEidtText runs, and both click handlers dereference it.
     */
    private EmojiconEditText mEditText;

    public static EmojiconsFragment newInstance() {
        return new EmojiconsFragment();
    }

    /**
     * The edit text that picked emoji go into and the delete key works on.
     */
    public void setFocusEidtText(EmojiconEditText editText) {
        mEditText = editText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager pager = (ViewPager) inflater.inflate(R.layout.emojicons, container, false);
        // 每页 20 个表情, 外加一格删除键
        final List<EmojiconGridFragment> pages = EmojiconGridFragment.newInstances(EmojiData.getInstance().getAllEmoji(), this);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // 重建后恢复的页面不是 getItem 给的, 没有回调, 这里补上
                EmojiconGridFragment page = (EmojiconGridFragment) super.instantiateItem(container, position);
                page.setOnEmojiconClickedListener(EmojiconsFragment.this);
                return page;
            }
        });
        return pager;
    }

    @Override
    public void onEmojiconClicked(Emoji emojicon) {
        // An emoji whose code is "smile" inserts "[smile]".
        String text = "[" + emojicon.getCode() + "]";
        Editable editable = mEditText.getText();
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        // 没有光标时接在末尾
        if (start < 0) {
            start = end = editable.length();
        }
        // The selection can run backwards, so min and max order the range: with start 8 and end 3,
        // chars 3..8 are replaced.
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }

    @Override
    public void onDelClicked() {
        Editable editable = mEditText.getText();
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        if (start < 0) {
            start = end = editable.length();
        }
        // A selection is removed whole, ordered the same way as in onEmojiconClicked.
        if (start != end) {
            editable.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        // With the cursor at 0 there is nothing before it to delete.
        if (end == 0) {
            return;
        }
        // 光标前是一张图 (表情或 @好友) 时整张删掉, 否则删一个字
        int from = Character.offsetByCodePoints(editable, end, -1);
        for (DynamicDrawableSpan span : editable.getSpans(end, end, DynamicDrawableSpan.class)) {
            if (editable.getSpanEnd(span) == end) {
                from = Math.min(from, editable.getSpanStart(span));
            }
        }
        editable.delete(from, end);
    }
}
