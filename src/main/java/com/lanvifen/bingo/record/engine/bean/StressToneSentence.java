/*
 * Pairs a sentence with stress and tone lists; the constructor starts both lists empty rather than
 * null, so callers can add to them directly.
 */
package com.lanvifen.bingo.record.engine.bean;

import java.util.ArrayList;

public class StressToneSentence
{
    public String sentence;
    public ArrayList<XYZ> stressArray;
    public ArrayList<XYZ> toneArray;

    public static class XYZ
    {
        public int x;
        public int y;
        public int z;
    }

    public StressToneSentence(String sentence) {
        this.sentence = sentence;
        stressArray = new ArrayList<>();
        toneArray = new ArrayList<>();
    }
}
