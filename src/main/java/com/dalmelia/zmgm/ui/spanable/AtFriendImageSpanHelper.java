package com.dalmelia.zmgm.ui.spanable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dalmelia.zmgm.ui.activity.MainActivity;
import com.dalmelia.zmgm.utils.UIUtils;

public class AtFriendImageSpanHelper {
    
	/**
	 * Renders the text as a bitmap so the mention displays as one image span. fontSize is a
	 * dimension resource id, and the pixel size is scaled again by MainActivity.density.
	 */
	public static Bitmap getImageSpanUseString(String str,int fontSize,
			Context context){
        //将文字生成bitmap
        str=" "+str+" ";//根据实际情况，这里是为了把图片变大，弥补字间距产生的误差
        Paint mPaint = new Paint();
        //设置字体大小
        int textSize= context.getResources().getDimensionPixelSize(fontSize);
	    // The density factor is applied on top of a size already in pixels, so the drawn text is
	    // larger than the resource value by that factor.
	    mPaint.setTextSize(textSize*MainActivity.density);
	    //计算该文字长度，以便生成刚好的白板大小
	    int w = (int)mPaint.measureText(str);
	    int h = (int)(textSize*MainActivity.density);
	    // Width comes from the padded text; the height gets 10dp extra below the baseline so
	    // descenders are not clipped.
	    Bitmap bmpTemp = Bitmap.createBitmap(w, h+UIUtils.dip2px(10), Bitmap.Config.ARGB_8888);
	    //设置背景颜色，0赋值就是透明的
	    Canvas canvasTemp = new Canvas(bmpTemp);
	    canvasTemp.drawColor(Color.TRANSPARENT);
	    //设置字体颜色
	    mPaint.setColor(Color.parseColor("#72ACE3"));
	    //baseLine是字符座标，这里的0是多一点垂直偏移，这个看自己情况而定
	    canvasTemp.drawText(str, 0, h, mPaint);	
	    return bmpTemp;
	}

	/**
	 * Turns every "|...@...)" run into "@" followed by the text after the last '@'. A '|' with no
	 * later ')' ends the scan.
	 */
	public static String getTextUseATString(String str) {

		int i = str.indexOf("|");
		int j = str.indexOf(")", i);
		while(i != -1 && j != -1 && i < j){
			String s = str.substring(i, j+1);
			if(s.matches("\\|(.*?)@(.*?)\\)")){
				String full = replaceString(s);
				// replace swaps every copy of s, not just this one, and the string length changes.
				// Later positions are searched in the new string.
				str = str.replace(s, full);
			}
			 
			// Both markers step past the current match before searching again, so the loop always
			// moves forward; each ')' is looked for after its '|', in the changed string.
			i= i+1;
			j+=1;
			i = str.indexOf("|",i);
			j = str.indexOf(")",i);
		}
		 
		
		return str;
	}

	//|@@name|@id) -> @id
	private static String replaceString(String str) {
		String s = str.replaceAll("\\|(.*)@", "").replace(")", "");
		
		
		return "@"+s;
	}

}
