/*
 * Stands in for the speech-scoring engine behind engine.sound, which is not served. It scores a
 * 16-bit PCM WAV locally against the reference text from the recording's length, loudness (RMS)
 * and silence, and answers in the JSON that SingsoundResultParser reads.
 */
package speech.scoring;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScoreEngine {
    public static final int ERR_AUDIO = 41001;
    public static final int ERR_TOO_SHORT = 41002;
    public static final int ERR_NO_TEXT = 41003;

    private static final Pattern WORD = Pattern.compile("[A-Za-z0-9']+");
    private static final Pattern SENTENCE = Pattern.compile("[^.!?]+[.!?]*");
    /** Frames quieter than this RMS (about -40 dBFS) count as silence. */
    private static final double VOICE_RMS = 330;
    private static final int FRAME_MS = 20;
    private static final int MS_PER_WORD = 350;

    private double[] frameRms;
    private boolean[] voiced;
    private int speechFirst;
    private int speechLast;
    private double loudness;

    /** Scores one recording; synchronous. coreType: en.word.score, en.sent.score or en.pred.score. */
    public synchronized JSONObject score(String wavPath, String coreType, String refText, String recordId) {
        JSONObject out = new JSONObject();
        try {
            out.put("recordId", recordId);
            out.put("audioUrl", wavPath);
            out.put("refText", refText == null ? "" : refText);
            List<int[]> words = spans(WORD, refText);
            if (words.isEmpty()) {
                return error(out, ERR_NO_TEXT, "no reference text");
            }
            short[] samples;
            int rate;
            try {
                ByteBuffer wav = readWav(wavPath);
                rate = wav.getInt();
                samples = new short[wav.remaining() / 2];
                wav.asShortBuffer().get(samples);
            } catch (IOException e) {
                return error(out, ERR_AUDIO, "bad audio: " + e.getMessage());
            }
            if (samples.length < rate / 10) {
                return error(out, ERR_TOO_SHORT, "audio too short");
            }
            analyse(samples, rate / (1000 / FRAME_MS));
            out.put("errId", 0);
            out.put("error", "");
            out.put("result", result(coreType, refText, words, samples.length * 1000L / rate));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public void release() {
        frameRms = null;
        voiced = null;
    }

    private static JSONObject error(JSONObject out, int errId, String msg) throws JSONException {
        return out.put("errId", errId).put("error", msg);
    }

    /** Returns the sample rate followed by the little-endian 16-bit samples of the first channel. */
    private static ByteBuffer readWav(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile() || file.length() < 44) throw new IOException("no wav file");
        byte[] bytes = new byte[(int) file.length()];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.readFully(bytes);
        }
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (buf.getInt(0) != 0x46464952 || buf.getInt(8) != 0x45564157) throw new IOException("not RIFF/WAVE");
        int rate = 0, channels = 1, pos = 12;
        while (pos + 8 <= bytes.length) {
            int id = buf.getInt(pos), size = buf.getInt(pos + 4);
            if (id == 0x20746d66) { // "fmt "
                channels = buf.getShort(pos + 10);
                rate = buf.getInt(pos + 12);
                if (buf.getShort(pos + 22) != 16) throw new IOException("not 16-bit PCM");
            } else if (id == 0x61746164 && rate > 0) { // "data"
                int end = Math.min(bytes.length, pos + 8 + Math.max(size, 0));
                channels = Math.max(1, channels);
                ByteBuffer out = ByteBuffer.allocate(6 + (end - pos - 8) / channels).order(ByteOrder.LITTLE_ENDIAN);
                out.putInt(rate);
                for (int i = pos + 8; i + 1 < end; i += 2 * channels) out.putShort(buf.getShort(i));
                out.flip();
                return out;
            }
            pos += 8 + size + (size & 1);
        }
        throw new IOException("no data chunk");
    }

    private void analyse(short[] samples, int frameLen) {
        int n = Math.max(1, samples.length / frameLen);
        frameRms = new double[n];
        voiced = new boolean[n];
        speechFirst = -1;
        double loud = 0;
        int voicedCount = 0;
        for (int f = 0; f < n; f++) {
            double sum = 0;
            int end = Math.min(samples.length, (f + 1) * frameLen);
            for (int i = f * frameLen; i < end; i++) sum += (double) samples[i] * samples[i];
            frameRms[f] = Math.sqrt(sum / Math.max(1, end - f * frameLen));
            voiced[f] = frameRms[f] >= VOICE_RMS;
            if (voiced[f]) {
                if (speechFirst < 0) speechFirst = f;
                speechLast = f;
                loud += frameRms[f];
                voicedCount++;
            }
        }
        if (speechFirst < 0) {
            speechFirst = 0;
            speechLast = n - 1;
        }
        // -45 dBFS .. -15 dBFS of the voiced frames maps to 0..1.
        double db = voicedCount == 0 ? -90 : 20 * Math.log10(loud / voicedCount / 32768);
        loudness = clamp((db + 45) / 30);
    }

    /** Scores count equal parts of the speech: their voiced share, weighted by loudness. */
    private int[] partScores(int count, int from, int to) {
        int[] scores = new int[count];
        int len = to - from + 1;
        for (int p = 0; p < count; p++) {
            int first = from + p * len / count, stop = Math.max(first + 1, from + (p + 1) * len / count);
            int voicedCount = 0;
            for (int f = first; f < stop; f++) if (voiced[f]) voicedCount++;
            scores[p] = (int) Math.round(100 * ((double) voicedCount / (stop - first)) * (0.55 + 0.45 * loudness));
        }
        return scores;
    }

    private JSONObject result(String coreType, String refText, List<int[]> words, long waveMs)
            throws JSONException {
        int voicedFrames = 0, pauses = 0, gap = 0;
        for (int f = speechFirst; f <= speechLast; f++) {
            if (voiced[f]) {
                voicedFrames++;
                if (gap * FRAME_MS >= 300) pauses++;
                gap = 0;
            } else {
                gap++;
            }
        }
        int spanFrames = speechLast - speechFirst + 1;
        int expectedMs = words.size() * MS_PER_WORD;
        int integrity = (int) Math.round(100 * clamp((double) voicedFrames * FRAME_MS / expectedMs));
        int fluency = voicedFrames == 0 ? 0
                : (int) Math.round(100 * clamp((double) voicedFrames / spanFrames - 0.08 * pauses + 0.15));

        JSONArray details = new JSONArray();
        int[] wordScores = partScores(words.size(), speechFirst, speechLast);
        int pron = 0;
        for (int s : wordScores) pron += s;
        pron /= wordScores.length;
        int overall = (int) Math.round(0.6 * pron + 0.2 * fluency + 0.2 * integrity);

        if ("en.word.score".equals(coreType)) {
            List<String> phones = phones(refText.toLowerCase());
            int[] phoneScores = partScores(Math.max(1, phones.size()), speechFirst, speechLast);
            JSONArray phoneJson = new JSONArray();
            for (int i = 0; i < phones.size(); i++) {
                phoneJson.put(new JSONObject().put("char", phones.get(i)).put("score", phoneScores[i]));
            }
            details.put(new JSONObject().put("char", refText).put("score", overall).put("phone", phoneJson));
        } else if ("en.pred.score".equals(coreType)) {
            int wordIndex = 0;
            for (int[] sentence : spans(SENTENCE, refText)) {
                String text = refText.substring(sentence[0], sentence[1] + 1).trim();
                JSONArray snt = new JSONArray();
                int sum = 0, count = 0;
                while (wordIndex < words.size() && words.get(wordIndex)[0] <= sentence[1]) {
                    int[] word = words.get(wordIndex);
                    snt.put(new JSONObject().put("char", refText.substring(word[0], word[1] + 1))
                            .put("score", wordScores[wordIndex]));
                    sum += wordScores[wordIndex++];
                    count++;
                }
                if (count == 0) continue;
                details.put(new JSONObject().put("text", text).put("score", sum / count)
                        .put("beginindex", sentence[0]).put("endindex", sentence[1]).put("snt_details", snt));
            }
        } else {
            for (int i = 0; i < words.size(); i++) {
                int[] word = words.get(i);
                details.put(new JSONObject().put("char", refText.substring(word[0], word[1] + 1))
                        .put("score", wordScores[i]).put("beginindex", word[0]).put("endindex", word[1]));
            }
        }
        return new JSONObject()
                .put("overall", overall)
                .put("pron", pron)
                .put("fluency", new JSONObject().put("overall", fluency).put("pause", pauses))
                .put("integrity", integrity)
                .put("rhythm", new JSONObject().put("overall", fluency))
                .put("wavetime", waveMs)
                .put("delaytime", 0)
                .put("details", details);
    }

    /** Start and inclusive end of each match. */
    private static List<int[]> spans(Pattern pattern, String text) {
        List<int[]> spans = new ArrayList<>();
        if (text == null) return spans;
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            if (m.group().trim().isEmpty()) continue;
            spans.add(new int[]{m.start(), m.end() - 1});
        }
        return spans;
    }

    private static final String[][] RULES = {
            {"sh", "sh"}, {"ch", "ch"}, {"th", "th"}, {"ng", "ng"}, {"ph", "f"}, {"ck", "k"},
            {"ee", "iy"}, {"ea", "iy"}, {"oo", "uw"}, {"ou", "aw"}, {"ow", "ow"}, {"ai", "ey"},
            {"ay", "ey"}, {"oi", "oy"}, {"oy", "oy"}, {"er", "er"}, {"ar", "aa"},
            {"a", "ae"}, {"e", "eh"}, {"i", "ih"}, {"o", "aa"}, {"u", "ah"}, {"y", "iy"}, {"c", "k"},
            {"q", "k"}, {"j", "jh"}, {"h", "hh"}, {"x", "k s"}
    };

    /** A rough spelling-to-phone split of an English word. */
    private static List<String> phones(String word) {
        List<String> phones = new ArrayList<>();
        int i = 0;
        while (i < word.length()) {
            char c = word.charAt(i);
            if (c < 'a' || c > 'z' || (c == 'e' && i == word.length() - 1 && i > 1)) {
                i++;
                continue;
            }
            String phone = String.valueOf(c);
            int used = 1;
            for (String[] rule : RULES) {
                if (word.startsWith(rule[0], i)) {
                    phone = rule[1];
                    used = rule[0].length();
                    break;
                }
            }
            if (c == 'y' && i == 0) phone = "y";
            for (String p : phone.split(" ")) phones.add(p);
            i += used;
        }
        return phones;
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }
}
