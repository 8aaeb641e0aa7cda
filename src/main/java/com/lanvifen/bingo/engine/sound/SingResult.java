package com.lanvifen.bingo.engine.sound;

import java.util.ArrayList;
import java.util.List;

/**
 * A scoring result as SingsoundResultParser fills it. The parser stores some values under
 * shifted names (text = audio URL, audioUrl = error text, totalScore = errId, accuracy = fluency,
 * fluency = integrity, integrity = pron, standard = overall); CommonWebViewAct maps them back.
 */
public class SingResult {
    public String scoreCoreType;
    public String audioUrl;
    public String text;
    public String refText;
    public int totalScore;
    public int type;
    public int accuracy;
    public int fluency;
    public int integrity;
    public int standard;
    public List<String> texts = new ArrayList<>();
    public List<WordItem> words = new ArrayList<>();
    public List<Span> sentences = new ArrayList<>();
    public List<Syllable> syllables = new ArrayList<>();

    public static class Span {
        public int start;
        public int end;
    }

    public static class WordItem {
        public int score;
        public int stressRef;
        public int stressScore;
        public int toneRef;
        public int toneScore;
        public String text;
        public Span span = new Span();
    }

    public static class Syllable {
        public String phoneme;
        public String ch;
        public int score;
    }

    public WordItem createWordItem() {
        return new WordItem();
    }

    public Syllable createSyllable(String phoneme, String ch, int score) {
        Syllable syllable = new Syllable();
        syllable.phoneme = phoneme;
        syllable.ch = ch;
        syllable.score = score;
        return syllable;
    }
}
