package com.bravilor.wmemoji.emoji;

import java.io.Serializable;

/**
 * 一个表情: code 是写在 [] 里的词, path 是图片位置, type 说明图片从哪里读
 */
public class Emoji implements Serializable {

    /**
     * path 是 assets 里的文件, 如 "emoji/emoji_1f60a.png"
     */
    public static final int TYPE_ASSETS = 1;

    /**
     * code is the word EmojiconsFragment writes between the brackets.
     */
    private String code;
    private String path;
    /**
     * EmojiAdapter draws only TYPE_ASSETS; any other type leaves the cell blank.
     */
    private int type;

    public Emoji(String code, String path, int type) {
        this.code = code;
        this.path = path;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
