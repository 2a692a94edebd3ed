package com.bravilor.wmemoji;

import android.content.Context;

import com.bravilor.wmemoji.emoji.provider.EmojiData;

public class EmojiconManager {
    /**
     * Init the emoji data
     * @param context context used to load the data
     */
    public static void init(Context context){
        EmojiData.init(context);
    }

}
