/*
 * Keeps emoji images in sync with the text. After every text change it removes the plain
 * ImageSpans from the whole text, then rescans all of it with EmojiHelper.dealContent at the
 * current text size in pixels.
 */
package com.bravilor.wmemoji.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bravilor.wmemoji.emoji.helper.EmojiHelper;

/**
 * EditText 把输入的 [词] 显示成表情图片, 图片边长等于字号; 文字本身不变
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        Editable editable = getText();
        // 先去掉上次加的表情 (EmojiHelper 只用 ImageSpan 本身, 子类如 @ 好友的 span 不动), 再整段重新匹配
        for (ImageSpan span : editable.getSpans(0, editable.length(), ImageSpan.class)) {
            if (span.getClass() == ImageSpan.class) {
                editable.removeSpan(span);
            }
        }
        // Runs after super, so the editable already holds the change. The float text size is
        // truncated to whole pixels.
        EmojiHelper.dealContent(getContext(), editable, (int) getTextSize());
    }
}
