/*
 * Lookup contract for emoji by name: raw content, an Emoji object, or the full list.
 */
package com.bravilor.wmemoji.emoji.provider;

import com.bravilor.wmemoji.emoji.Emoji;

import java.util.List;

/**
 * emoji编码的数据提供者
 */
public interface IProvider {

    String provideContent(CharSequence emojiStr);


    Emoji getEmoji(CharSequence emojiStr);

    List<Emoji> getAllEmoji();
}
