/*
 * Shows text in which the protocol's start and end markers enclose segments. Each segment the
 * protocol can replace is drawn as a bottom-aligned image of its replacement string. A touch
 * listener maps taps to these spans and runs the protocol's action for the tapped segment.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dalmelia.zmgm.ui.spanable.AtFriendImageSpanHelper;
import com.dalmelia.zmgm.ui.spanable.ClickAbleImageSpan;
import com.bravilor.wmemoji.emoji.EmojiconTextView;

public class EmojiconWithLinkUrlTextView extends EmojiconTextView{


	public EmojiconWithLinkUrlTextView(Context context) {
		super(context);
		init();
	}

	public EmojiconWithLinkUrlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmojiconWithLinkUrlTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		setOnTouchListener(new MOnTouchEventListener());
	}

	public void setUrlText(CharSequence cs,final UrlTextReplaceProtocal protocal,int spanFontSize){

		String ATT = protocal.getUrlStart();
		String END_ID = protocal.getUrlEnd();
		String text = cs.toString();

		int i = text.indexOf(ATT);

		int j = text.indexOf(END_ID);

		if(i == -1 || j == -1){
			// Passing the original CharSequence keeps any spans it already had; the branch below
			// builds from the plain string, so those spans are lost there.
			setText(cs);
			return;
		}

		SpannableStringBuilder style = new SpannableStringBuilder(text);
		while (i != -1 && j != -1 ) {
			// The segment runs from the start marker to the end of the end marker, e.g.
			// "|@name@id)" when the markers are "|" and ")".
			final String url = text.substring(i, j + END_ID.length());
			String replaceUrl = protocal.replaceUrl(url);
			if(replaceUrl != null){
				// The payload stays null, and the click uses the captured url.
				ClickAbleImageSpan image = new ClickAbleImageSpan(AtFriendImageSpanHelper.getImageSpanUseString(replaceUrl,spanFontSize,getContext()),ImageSpan.ALIGN_BOTTOM);
				image.setListener(new ClickAbleImageSpan.onSpanClickListener() {
					@Override
					public void onClick(String data) {
						protocal.getUrlAction(url).run();
					}
				});
	        	style.setSpan(image, i, j + 1,  Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			i++;

			j++;

			i = text.indexOf(ATT, i);

			j = text.indexOf(END_ID, j);


		}
        Log.e("text", text);
		if(style!=null){
			setText(style);  
		}
	}


	/**
	 * Handles taps on image spans here, since ImageSpan does not react to touches.
	 */
	private class MOnTouchEventListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean res = false;
			CharSequence text = getText();
			Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP ||
					action == MotionEvent.ACTION_DOWN) {
				// Touch coordinates become text layout coordinates by removing padding and adding
				// scroll, and are then mapped to a line and a character offset under the finger.
				int x = (int) event.getX();
				int y = (int) event.getY();
				x -= EmojiconWithLinkUrlTextView.this.getTotalPaddingLeft();
				y -= EmojiconWithLinkUrlTextView.this.getTotalPaddingTop();

				x += EmojiconWithLinkUrlTextView.this.getScrollX();
				y += EmojiconWithLinkUrlTextView.this.getScrollY();

				Layout layout = EmojiconWithLinkUrlTextView.this.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ClickAbleImageSpan[] link = stext.getSpans(off, off, ClickAbleImageSpan.class);
				if (link.length > 0) {
					// Claiming the down event makes sure the up event arrives; the click fires on
					// up with the first span found, and false leaves touches outside spans to
					// normal handling.
					if (action == MotionEvent.ACTION_DOWN) {
						res = true;
					} else if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(EmojiconWithLinkUrlTextView.this);
						res = true;
					}
				}
			}

			return res;
		}

	}


	/**
	 * A null from replaceUrl leaves that segment as plain text, and getUrlAction is asked again on
	 * each tap.
	 */
	public interface UrlTextReplaceProtocal{
		/**
		 * 需要替换的字符串开始标识,如果字符串是|@name@id)这里就返回|
		 * @return
		 */
		String getUrlStart();
		/**
		 * 需要替换的字符串结束标识,如果字符串是|@name@id)这里就返回)
		 * @return
		 */
		String getUrlEnd();

		/**
		 * 替换后显示的字符串
		 * @param originUrl 原始的字符串
		 * @return
		 */
		String replaceUrl(String originUrl);

		/**
		 * 点击字符串后要执行的动作
		 * @param originUrl 原始的字符串
		 * @return
		 */
		Runnable getUrlAction(String originUrl);
	}
}
