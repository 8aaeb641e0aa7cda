/*
 * Holds the request fields for a single reference text: coreType, refText and typeThres come from
 * the caller and the rest are fixed. The constructor replaces the "http" scheme initializer with
 * "https".
 */
package com.lanvifen.bingo.record.engine.bean;

public class SingsoundStringData
{
    private String audioUrlScheme = "http";
    private String coreType;
    private String refText;
    private int attachAudioUrl;
    private int symbol;
    private int typeThres;
    public int rank;

    public SingsoundStringData(String coreType, String refText, int typeThres) {
        this.coreType = coreType;
        this.refText = refText;
        this.rank = 100;
        this.attachAudioUrl = 1;
        this.symbol = 1;
        this.typeThres = typeThres;
        this.audioUrlScheme = "https";
    }
}
