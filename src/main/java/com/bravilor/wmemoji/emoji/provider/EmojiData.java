/*
 * Holds a fixed, ordered table from emoji names to image file names and builds an Emoji object for
 * each entry, served through the IProvider methods. init creates the single instance on its first
 * call and runs initData on every call, which fills emojiMap with paths under the emoji asset
 * folder. getInstance returns null until then. Lookups by name and the full list read emojiMap,
 * while provideContent reads the raw table and yields only a file name.
 */
package com.bravilor.wmemoji.emoji.provider;

import android.content.Context;

import com.bravilor.wmemoji.emoji.Emoji;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据提供者
 */
public class EmojiData implements IProvider {

    private static EmojiData instance;


    private EmojiData() {

    }

    /**
     * Repeat calls reuse the instance and rebuild each Emoji. The keys are the same, so emojiMap
     * keeps its size and order.
     */
    public static IProvider init(Context context) {
        if (instance == null) {
            instance = new EmojiData();
        }
        instance.initData(context);
        return instance;
    }

    public static IProvider getInstance() {
        return instance;
    }


    /**
     * Maps each name to its file name. LinkedHashMap keeps insertion order, which getAllEmoji
     * returns. A key such as "NO WAY" may hold a space, and dealContent treats whatever sits
     * between brackets as the name.
     */
    private static final LinkedHashMap<String, String> map = new LinkedHashMap<>();

    static {
        map.put("脸红", "emoji_1f60a.png");
        map.put("大笑", "emoji_1f604.png");
        map.put("嘻嘻", "emoji_1f601.png");
        map.put("发呆", "emoji_1f633.png");
        map.put("调皮", "emoji_1f61c.png");
        map.put("亲一个", "emoji_1f618.png");
        map.put("花心", "emoji_1f60d.png");
        map.put("汗", "emoji_1f613.png");
        map.put("斜视", "emoji_1f612.png");
        map.put("叹气", "emoji_1f62a.png");
        map.put("酷", "emoji_1f60e.png");
        map.put("哭", "emoji_1f62d.png");
        map.put("哭笑不得", "emoji_1f602.png");
        map.put("恐怖", "emoji_1f631.png");
        map.put("发怒", "emoji_1f621.png");
        map.put("睡觉", "emoji_1f634.png");

        map.put("厉害", "emoji_1f44d.png");
        map.put("鼓掌", "emoji_1f44f.png");
        map.put("胜利", "emoji_270c.png");
        map.put("祝福", "emoji_1f64f.png");
        map.put("OK", "emoji_1f44c.png");
        map.put("NO", "emoji_261d.png");
        map.put("弱", "emoji_1f44e.png");
        map.put("爱心", "emoji_2764.png");
        map.put("心碎", "emoji_1f494.png");


        map.put("小狗", "emoji_1f436.png");
        map.put("猪", "emoji_1f437.png");
        map.put("鬼", "emoji_1f47b.png");
        map.put("撒花", "emoji_1f389.png");
        map.put("庆祝", "emoji_1f37b.png");
        map.put("唱歌", "emoji_1f3a4.png");
        map.put("结伴", "emoji_1f46d.png");
        map.put("放松", "emoji_1f486.png");
        map.put("理发", "emoji_1f487.png");
        map.put("美甲", "emoji_1f485.png");
        map.put("NO WAY", "emoji_1f645.png");
        map.put("手枪", "emoji_1f52b.png");
        map.put("秘密", "emoji_3299.png");
        map.put("圈圈", "emoji_2b55.png");
        map.put("叉叉", "emoji_274c.png");

    }


    /**
     * Maps each name to its Emoji. Only initAssets fills it, so it stays empty until init runs.
     */
    private static final LinkedHashMap<String, Emoji> emojiMap = new LinkedHashMap<>();


    static String DIR = "emoji";

    @Override
    public String provideContent(CharSequence id) {
        // Returns the bare file name without DIR, or null for a name not in the table.
        return map.get(id);
    }


    void initData(Context context) {
        initAssets(context);
    }


    void initAssets(Context context) {
        try {
            Set<Map.Entry<String, String>> entrySet = map.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String code = entry.getKey();
                String path = DIR + "/" + entry.getValue();
                Emoji emoji = new Emoji(code, path, Emoji.TYPE_ASSETS);
                emojiMap.put(code, emoji);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public Emoji getEmoji(CharSequence emojiStr) {
        // toString lets any CharSequence, such as a subSequence of a Spannable, match the String
        // keys.
        return emojiMap.get(emojiStr.toString());
    }

    @Override
    public List<Emoji> getAllEmoji() {
        // Builds a new list on each call, in table order, so changing it leaves emojiMap
        // untouched.
        ArrayList<Emoji> emojiList = new ArrayList<>();
        Set<Map.Entry<String, Emoji>> entrySet = emojiMap.entrySet();
        Iterator<Map.Entry<String, Emoji>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Emoji> entry = iterator.next();
            emojiList.add(entry.getValue());
        }
        return emojiList;
    }
}
