/*
 * Holds fixed arrays of attribute resource IDs in the form Context.obtainStyledAttributes takes,
 * where the value for each attribute sits at that attribute's position in its array.
 */
package com.lanvifen.bingo;

/**
 * Helper class for creating static arrays.
 */
public final class AttrIds {
    /**
     * Three entries: index 0 waveColor, 1 maxProgress, 2 text.
     */
    public static final int[] circleProgressBar =
            new int[] {
                    com.lanvifen.bingo.R.attr.waveColor,
                    com.lanvifen.bingo.R.attr.maxProgress,
                    com.lanvifen.bingo.R.attr.text
            };

    /**
     * Sixteen entries; waveViewPercent sits at index 7 and secondCircleColor at 15, so inserting
     * an entry shifts every later index.
     */
    public static final int[] composeEditTextView =
            new int[] {
                    com.lanvifen.bingo.R.attr.triangleSize,
                    com.lanvifen.bingo.R.attr.textSecondSize,
                    com.lanvifen.bingo.R.attr.textSecondSuffix,
                    com.lanvifen.bingo.R.attr.textSecondSuffix2,
                    com.lanvifen.bingo.R.attr.textSecondColor,
                    com.lanvifen.bingo.R.attr.progressWaveTimes,
                    com.lanvifen.bingo.R.attr.progressWaveMaxTimes,
                    com.lanvifen.bingo.R.attr.waveViewPercent,
                    com.lanvifen.bingo.R.attr.waveViewRadius,
                    com.lanvifen.bingo.R.attr.showWord,
                    com.lanvifen.bingo.R.attr.showWordSize,
                    com.lanvifen.bingo.R.attr.showWordHeight,
                    com.lanvifen.bingo.R.attr.firstWaveColor,
                    com.lanvifen.bingo.R.attr.firstCircleColor,
                    com.lanvifen.bingo.R.attr.secondWaveColor,
                    com.lanvifen.bingo.R.attr.secondCircleColor
            };
}
