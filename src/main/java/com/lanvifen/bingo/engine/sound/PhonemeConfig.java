/*
 * Fills PHONEME_MAP once, when the class loads, from a flat array of alternating engine code and
 * display symbol.
 */
package com.lanvifen.bingo.engine.sound;

import java.util.HashMap;
import java.util.Map;

/** The scoring engine's phone codes and the IPA symbols shown for them. */
public class PhonemeConfig {
    public static final Map<String, String> PHONEME_MAP = new HashMap<>();

    static {
        // Even indexes hold codes and the next index their symbol; a repeated code would overwrite
        // the earlier entry.
        String[] pairs = {
                "aa", "ɑ", "ae", "æ", "ah", "ʌ", "ao", "ɔ", "aw", "aʊ", "ay", "aɪ", "eh", "e", "er", "ɜ",
                "ey", "eɪ", "ih", "ɪ", "iy", "i", "ow", "əʊ", "oy", "ɔɪ", "uh", "ʊ", "uw", "u",
                "b", "b", "ch", "tʃ", "d", "d", "dh", "ð", "f", "f", "g", "g", "hh", "h", "jh", "dʒ",
                "k", "k", "l", "l", "m", "m", "n", "n", "ng", "ŋ", "p", "p", "r", "r", "s", "s",
                "sh", "ʃ", "t", "t", "th", "θ", "v", "v", "w", "w", "y", "j", "z", "z", "zh", "ʒ"
        };
        // Steps by two so pairs[i] and pairs[i + 1] form one entry.
        for (int i = 0; i < pairs.length; i += 2) {
            PHONEME_MAP.put(pairs[i], pairs[i + 1]);
        }
    }
}
