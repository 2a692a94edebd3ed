/*
 * Shows a "name : content" line in which the user name is a coloured clickable span tagged with
 * the user's id, and marked URL runs in the text become clickable images. setContentText builds
 * the text and the name span. formartBuilder then uses the protocol's start and end markers, its
 * replacement and its action to place image spans over each marked run.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.ui.spanable.AtFriendImageSpanHelper;
import com.dalmelia.zmgm.ui.spanable.ClickAbleForegroundColorSpan;
import com.dalmelia.zmgm.ui.spanable.ClickAbleForegroundMethod;
import com.dalmelia.zmgm.ui.spanable.ClickAbleImageSpan;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

public class UserNameWithContentTextView extends TextView {

    public UserNameWithContentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public UserNameWithContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserNameWithContentTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The movement method handles touches on the text, and that is how the clickable spans
        // receive taps.
        setMovementMethod(ClickAbleForegroundMethod.getInstance());
        setClickable(true);
    }

    public void setContentText(UserInfo info, String content, EmojiconWithLinkUrlTextView.UrlTextReplaceProtocal protocal, int defSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder(info.getName()+" : " + content);
        ClickAbleForegroundColorSpan colorSpan = new ClickAbleForegroundColorSpan(UIUtils.getColor(ResourcesUtils.color("bg_common")), info.getId(), getContext());
        // The span covers only the name; the " : " separator and the content stay unstyled.
        builder.setSpan(colorSpan, 0, info.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder = formartBuilder(builder, content, protocal, defSize);
        setText(builder,TextView.BufferType.SPANNABLE);
    }
    
    public SpannableStringBuilder formartBuilder(SpannableStringBuilder builder, String conent, final EmojiconWithLinkUrlTextView.UrlTextReplaceProtocal protocal, int defSize) {
        String urlStart = protocal.getUrlStart();
        String urlEnd = protocal.getUrlEnd();
        String allString = builder.toString();
        // Indexes are taken in the whole built string, including the name prefix. The spans go on
        // that same builder, and spans do not change its text, so the positions line up.
        int begin = allString.indexOf(urlStart);
        int end = allString.indexOf(urlEnd);
        if (begin ==-1 || end ==-1) {
            return builder;
        }
        // Start and end markers are searched independently and paired in order, so the nth start
        // goes with the nth end. After each pair, both searches resume one character past the
        // previous match.
        while (begin != -1 && end != -1) {
            final String url = allString.substring(begin, end + urlEnd.length());
            String newUrl = protocal.replaceUrl(url);
            // A null replacement leaves that run as plain text. Otherwise an image built from the
            // replacement is drawn over the range, and tapping it runs the protocol's action for
            // the original marked text.
            if(newUrl != null) {
                ClickAbleImageSpan imgSpan = new ClickAbleImageSpan(AtFriendImageSpanHelper.getImageSpanUseString(newUrl, defSize, getContext()), ImageSpan.ALIGN_BOTTOM);
                imgSpan.setListener(new ClickAbleImageSpan.onSpanClickListener() {
                    @Override
                    public void onClick(String spanValue) {
                        protocal.getUrlAction(url).run();
                    }
                });
                // The range runs from the start marker up to and including the first character of
                // the end marker.
                builder.setSpan(imgSpan, begin, end+1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            begin++;
            end++;
            begin = allString.indexOf(urlStart,begin);
            end = allString.indexOf(urlEnd,end);
        }
        return builder;
    }
}
