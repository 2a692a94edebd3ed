/*
 * Finds bracketed emoji names in a Spannable and attaches an image span over each name that the
 * EmojiData provider recognises. dealContent pairs brackets using a shared stack and looks each
 * name up. It hands each match to replaceEmoji, which gets a square ImageSpan from getImageSpan
 * and sets it over the name and its brackets.
 */
package com.bravilor.wmemoji.emoji.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.bravilor.wmemoji.emoji.Emoji;
import com.bravilor.wmemoji.emoji.provider.EmojiData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * 辅助类
 */
public class EmojiHelper {

    /**
     * Positions of '[' characters not yet paired. The field is static, so every call shares it.
     */
    private static Stack<Integer> stack = new Stack<Integer>();

    /**
     * Adds spans to the given text in place and returns that same object. EmojiData.init must have
     * run first, since getInstance returns only what init assigned.
     */
    public static CharSequence dealContent(Context context, Spannable content, int parentWidth) {
        if (content != null) {
            // 清除上次调用遗留的未匹配 [
            stack.clear();
            for (int i = 0; i < content.length(); i++) {
                char indexCh = content.charAt(i);
                if (indexCh == '[') {
                    stack.push(i);
                } else if (indexCh == ']' && !stack.isEmpty()) {
                    // Each ']' pairs with the most recent '['. In "a[[x]" the ']' at 4 pops 2, the
                    // name is the single char at 3, the span covers 2 to 5, and the '[' at 1 stays
                    // on the stack.
                    int start = stack.pop() + 1;
                    int end = i;

                    // 跳过空字符串
                    if (end - start >= 1) {
                        CharSequence emojiStr = content.subSequence(start, end);
                        Emoji emoji = EmojiData.getInstance().getEmoji(emojiStr);
                        if (emoji != null) {
                            // Widening by one on each side puts the brackets under the image too,
                            // so only the image shows in their place.
                            replaceEmoji(context, emoji, content, start - 1, end + 1, parentWidth);
                        }
                    }
                }
            }
        }
        return content;
    }


    static void replaceEmoji(Context context, Emoji emoji, Spannable builder, int start, int end, int parentWidth) {
        DynamicDrawableSpan span = getImageSpan(context, emoji, parentWidth);
        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    static DynamicDrawableSpan getImageSpan(Context context, Emoji emoji, int parentWidth) {
        DynamicDrawableSpan imageSpan = null;

        // Only asset emoji are loaded. Any other type, or a failed read, leaves the span null.
        if (emoji.getType() == Emoji.TYPE_ASSETS) {
            try {
                InputStream in = context.getAssets().open(emoji.getPath());
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                BitmapDrawable bd = new BitmapDrawable(bmp);
                // Both sides are set to parentWidth, so the image is drawn as a square of that
                // size.
                bd.setBounds(0, 0, parentWidth, parentWidth);
                imageSpan = new ImageSpan(bd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageSpan;
    }
}
