/*
 * Holds the request fields for a multi-answer item, all set by the constructor. The answers are
 * kept in input order twice, as lm and key entries, and are also joined into para. The constructor
 * replaces the "http" initializer with "https", and a null answers list throws
 * NullPointerException.
 */
package com.lanvifen.bingo.record.engine.bean;

import java.util.ArrayList;
import java.util.List;

public class SingsoundMultiAnswersData
{
    private String audioUrlScheme = "http";
    private int attachAudioUrl;
    private String coreType;
    private String quest_ans;
    public int rank;
    private float precision;

    private class Answer
    {
        private String text;

        public Answer(String text) {
            this.text = text;
        }
    }

    private String para;
    private List<Answer> lm;
    private List<Answer> key;

    public SingsoundMultiAnswersData(String coreType, List<String> answers) {
        this.coreType = coreType;
        this.rank = 100;
        this.precision = 1.0F;
        this.quest_ans = "";
        this.attachAudioUrl = 1;
        this.audioUrlScheme = "https";
        int answerCount = answers.size();
        this.lm = new ArrayList<>(answerCount);
        this.key = new ArrayList<>(answerCount);
        // Each answer is followed by ". ", so ["Yes", "No"] gives para "Yes. No. ".
        String p = "";
        for (String s : answers) {
            p += s;
            p += ". ";
            this.lm.add(new Answer(s));
            this.key.add(new Answer(s));
        }
        this.para = p;
    }
}
