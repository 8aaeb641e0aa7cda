/*
 * Holds the request fields for a multi-answer item, with one lm entry per answer in input order
 * and no joined paragraph or key list. rank, precision and attachAudioUrl are fixed by the
 * constructor, which also replaces the "http" initializer with "https".
 */
package com.lanvifen.bingo.record.engine.bean;

import java.util.ArrayList;
import java.util.List;

public class SingsoundMultiLongData
{
    private String audioUrlScheme = "http";
    private int attachAudioUrl;

    private class Answer
    {
        private String text;

        public Answer(String text) {
            this.text = text;
        }
    }

    private String coreType;
    public int rank;
    private List<Answer> lm;
    private float precision;

    public SingsoundMultiLongData(String coreType, List<String> answers) {
        this.coreType = coreType;
        this.rank = 100;
        this.precision = 1.0F;
        this.attachAudioUrl = 1;
        this.audioUrlScheme = "https";
        int answerCount = answers.size();
        this.lm = new ArrayList<>(answerCount);
        for (String s : answers) {
            this.lm.add(new Answer(s));
        }
    }
}
