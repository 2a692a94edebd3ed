/*
 * Shows emoji images in text. Non-empty text is copied into a SpannableStringBuilder,
 * EmojiHelper.dealContent adds images sized to the text size, and the copy goes to TextView; null
 * or empty text passes through unchanged.
 */
package com.bravilor.wmemoji.emoji;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bravilor.wmemoji.emoji.helper.EmojiHelper;

/**
 * TextView 把文字里的 [词] 显示成表情图片, 图片边长等于字号
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            // 复制一份再加表情, 原有的 span 保留
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiHelper.dealContent(getContext(), builder, (int) getTextSize());
            text = builder;
        }
        super.setText(text, type);
    }
}
