/*
 * An emoji edit text that turns marked segments of its text into tappable image spans drawn from
 * replacement strings. notifyUrlDataChanged splices a new segment into the text and then
 * formatText rescans all of it, with the protocol supplying the markers, the replacement and the
 * click action.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import com.dalmelia.zmgm.ui.spanable.AtFriendImageSpanHelper;
import com.dalmelia.zmgm.ui.spanable.ClickAbleImageSpan;
import com.dalmelia.zmgm.ui.spanable.ClickableMovementMethod;
import com.bravilor.wmemoji.emoji.EmojiconEditText;

public class EmojiconWhithLinkUrlEditText extends EmojiconEditText{

	
	public EmojiconWhithLinkUrlEditText(Context context) {
		super(context);
		init();
	}

	public EmojiconWhithLinkUrlEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmojiconWhithLinkUrlEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		setMovementMethod(ClickableMovementMethod.getInstance());
	}
	
	public void notifyUrlDataChanged(String urlText,EmojiconWithLinkUrlTextView.UrlTextReplaceProtocal protocal,int startText,int replaceLength,int spanFontSize){
		String text = getText().toString();
		if(startText == -1 && replaceLength == -1){
			setText(text + urlText + " ");
		}else{
			setText(text.substring(0, startText) + urlText + " " + text.substring(startText+replaceLength, text.length()));
		}
		formatText(getText().toString(), protocal, spanFontSize);
	}

	/**
	 * 解析原始的字符串.将特殊的,比如@xxx,#xxx转化为ImageSpan.
	 * @param text 要显示的原始数据
	 */
	public void formatText(String text,final EmojiconWithLinkUrlTextView.UrlTextReplaceProtocal protocal,int spanFontSize){
		String ATT = protocal.getUrlStart();
		String END_ID = protocal.getUrlEnd();

		int i = text.indexOf(ATT);

		int j = text.indexOf(END_ID);

		// Without both markers it returns before setText, so the text keeps no spans.
		if(i == -1 || j == -1){
			return;
		}

		SpannableStringBuilder style = new SpannableStringBuilder(text);
		while (i != -1 && j != -1 ) {
			final String url = text.substring(i, j + END_ID.length());
			String replaceUrl = protocal.replaceUrl(url);
			if(replaceUrl != null){
				ClickAbleImageSpan image = new ClickAbleImageSpan(AtFriendImageSpanHelper.getImageSpanUseString(replaceUrl,spanFontSize,getContext()),url);
					image.setListener(new ClickAbleImageSpan.onSpanClickListener() {
						@Override
						public void onClick(String data) {
							protocal.getUrlAction(url).run();
						}
					});
				// The span covers from the start marker through the first character of the end
				// marker.
				style.setSpan(image, i, j + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}


			i++;

			j++;


			// Each marker is searched from one past its own last position, independently of the
			// other.
			i = text.indexOf(ATT, i);

			j = text.indexOf(END_ID, j);


		}
		if(style!=null){
			setText(style);
		}
	}




}
