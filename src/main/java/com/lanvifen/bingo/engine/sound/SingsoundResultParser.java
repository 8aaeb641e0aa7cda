/*
 * Turns a scoring-service JSON response into a SingResult, choosing one of three parsers by the
 * type string; any unrecognised type falls back to the sentence parser. Each parser reads the same
 * top-level keys and fills the score fields from the nested "result" object. It then builds
 * per-word items whose spans index into a reference text, and adds the span of every item scoring
 * under 60 to result.sentences. parse then tags the result and passes totalScore and audioUrl
 * through errorMessage, so audioUrl can end up holding a display message instead of the raw value.
 */
package com.lanvifen.bingo.engine.sound;

import android.text.TextUtils;

import com.lanvifen.bingo.record.engine.bean.StressToneSentence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingsoundResultParser
{
    /**
     * Every parser shown returns a new, non-null SingResult, even after a JSONException, so
     * callers can receive a partly filled result. A null type throws NullPointerException at the
     * string switch.
     */
    public static SingResult parse(JSONObject response, String type, List<StressToneSentence> standards)
    {
        SingResult result = null;
        switch (type) {
            case "en.word.score": result = parseWordResult(response); break;
            case "en.pred.score": result = parsePredResult(response, standards); break;
            case "en.sent.score": result = parseSentResult(response, standards); break;
            default: result = parseSentResult(response, standards); break;
        }
        if (result != null) {
            result.scoreCoreType = "singsound";
            // At this point totalScore holds "errId" and audioUrl holds the "error" string, so the
            // code and its text are combined into a message.
            result.audioUrl = errorMessage(result.totalScore, result.audioUrl);
        }
        return result;
    }

    private static SingResult parsePredResult(JSONObject response, List<StressToneSentence> standards)
    {
        SingResult result = new SingResult();
        StressToneSentence theStandard = null;
        // Only the first standard sentence is used; a null or empty list leaves theStandard null,
        // and the reference then comes only from the response.
        if (standards != null && standards.size() > 0) {
            theStandard = standards.get(0);
        }

        try {
            response.optString("recordId");
            // Keys map to fields as written: "audioUrl" goes to text, "error" to audioUrl and
            // "errId" to totalScore, and parse relies on the last two.
            result.text = response.optString("audioUrl");
            result.audioUrl = response.optString("error");
            result.totalScore = response.optInt("errId");

            // refText may arrive either as an object whose "lm" holds the text or as a plain
            // string; the object form is checked first.
            JSONObject refTextObject = response.optJSONObject("refText");
            String refText = response.optString("refText");

            if (refTextObject != null) {
                String ref = refTextObject.optString("lm");
                if (!TextUtils.isEmpty(ref)) {
                    // Text containing "s:" or "t:" is not added as a reference.
                    if (!ref.contains("s:") && !ref.contains("t:")) {
                        result.texts.add(ref);
                    }
                }
            }
            else if (!TextUtils.isEmpty(refText)) {
                if (!refText.contains("s:") && !refText.contains("t:")) {
                    result.texts.add(refText);
                }
            }
            // Falls back to the first standard sentence only when the response gave no usable
            // reference.
            if (theStandard != null && result.texts.size() == 0) {
                result.texts.add(theStandard.sentence);
            }

            JSONObject resultJson = response.optJSONObject("result");
            // Without a "result" object the caller still gets the top-level fields and texts, but
            // words and sentences are not allocated here.
            if (resultJson == null) { return result; }

            result.type = resultJson.optInt("delaytime");
            resultJson.optInt("wavetime");
            resultJson.optInt("accuracy");

            int overall;
            // fluency may be an object carrying "overall", a plain number, or absent, in which
            // case it defaults to 80.
            JSONObject fluencyObject = resultJson.optJSONObject("fluency");
            if (fluencyObject != null) {
                overall = fluencyObject.optInt("overall");
            }
            else {
                if (!resultJson.has("fluency")) {
                    overall = 80;
                }
                else {
                    overall = resultJson.optInt("fluency");
                }
            }

            // Scores are stored under other field names: fluency into accuracy, integrity into
            // fluency, overall into standard and pron into integrity.
            result.accuracy = overall;
            result.fluency = resultJson.optInt("integrity");
            result.standard = resultJson.optInt("overall");
            result.integrity = resultJson.optInt("pron");

            JSONArray details = resultJson.optJSONArray("details");
            result.words = new ArrayList<>();
            result.sentences = new ArrayList<>();

            if (details != null) {
                // Word spans are offsets into the lower-cased first reference text. When there is
                // none, this is an empty string and every offset search returns -1.
                String lmText = result.texts.size() > 0 ? result.texts.get(0).toLowerCase() : "";
                int detailCount = details.length();
                for (int i = 0; i < detailCount; i++) {
                    JSONObject detailObject = details.getJSONObject(i);
                    String detailText = detailObject.optString("text").toLowerCase();
                    int detailOffset = -1;
                    if (!TextUtils.isEmpty(detailText)) {
                        // detailOffset is where this detail's text sits in the reference, so
                        // positions found inside the detail become positions in the whole
                        // reference. It stays -1 when the text is empty or not found.
                        detailOffset = lmText.indexOf(detailText);
                    }
                    JSONArray sntDetails = detailObject.optJSONArray("snt_details");
                    // phoneIndex holds the end of the previous word in this detail, so each later
                    // word is forced to start after it.
                    int phoneIndex = -1;
                    // Each detail must carry a "snt_details" array. Without one, sntDetails is
                    // null and length() throws NullPointerException, which the JSONException
                    // handler does not catch.
                    for (int j = 0; j < sntDetails.length(); j++) {
                        JSONObject sntDetail = sntDetails.getJSONObject(j);
                        SingResult.WordItem item = result.createWordItem();
                        item.score = sntDetail.optInt("score");
                        int start = -1, end = -1;
                        item.text = sntDetail.optString("char");
                        if (!TextUtils.isEmpty(item.text)) {
                            start = detailText.indexOf(item.text.toLowerCase()) + detailOffset;
                            // indexOf finds the first occurrence, so repeated words need this
                            // push-forward. For detail "the cat the dog" at offset 0, "the" spans
                            // 0-3 and "cat" 4-7. The second "the" is found at 0, which is below 7,
                            // so it moves to 8 and spans 8-11.
                            if (start < phoneIndex)
                                start = phoneIndex + 1;
                            end = start + item.text.length();
                            phoneIndex = end;
                        }
                        // A negative start means the word or detail was not located, so the span
                        // falls back to 0 over the word's own length.
                        if (start >= 0) {
                            item.span.start = start;
                            item.span.end = end;
                        }
                        else {
                            item.span.start = 0;
                            item.span.end = item.text != null ? item.text.length() : 0;
                        }
                        if (item.score < 60) {
                            result.sentences.add(item.span);
                        }
                        result.words.add(item);
                    }
                }
            }
        }
        catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static SingResult parseSentResult(JSONObject response, List<StressToneSentence> standards)
    {
        SingResult result = new SingResult();
        StressToneSentence theStandard = null;
        if (standards != null && standards.size() > 0)
            theStandard = standards.get(0);
        try {
            response.optString("recordId");
            result.text = response.optString("audioUrl");
            result.audioUrl = response.optString("error");
            result.totalScore = response.optInt("errId");

            String ref = response.optString("refText");
            response.optString("refText");
            // Unlike the predictive parser, the standard sentence takes priority over the
            // response's refText, and ref becomes the text that word spans are searched in.
            if (theStandard != null && !TextUtils.isEmpty(theStandard.sentence)) {
                ref = theStandard.sentence;
                result.texts.add(ref);
            }
            else if (!TextUtils.isEmpty(ref)) {
                result.texts.add(ref);
            }

            JSONObject resultJson = response.optJSONObject("result");
            if (resultJson == null) { return result; }

            result.type = resultJson.optInt("delaytime");
            resultJson.optInt("wavetime");
            resultJson.optInt("accuracy");
            // getInt throws when fluency is missing or is an object. The handler then reads the
            // object's "overall", and accuracy stays unchanged if fluency is absent.
            try {
                result.accuracy = resultJson.getInt("fluency");
            }
            catch (org.json.JSONException e) {
                JSONObject fluencyJson = resultJson.optJSONObject("fluency");
                if (fluencyJson != null) {
                    result.accuracy = fluencyJson.optInt("overall");
                }
            }
            // Same key-to-field mapping as the predictive parser.
            result.fluency = resultJson.optInt("integrity");
            result.integrity = resultJson.optInt("pron");
            result.standard = resultJson.optInt("overall");

            JSONObject rhythm = resultJson.optJSONObject("rhythm");
            JSONArray details = resultJson.optJSONArray("details");

            result.words = new ArrayList<>();
            result.sentences = new ArrayList<>();
            if (details != null) {
                int detailCount = details.length();
                // referenceIndex moves past each matched word, so a repeated word matches its next
                // occurrence in order.
                String fullReference = ref.toLowerCase();
                int referenceIndex = 0;
                for (int i = 0; i < detailCount; i++) {
                    JSONObject detailObject = details.getJSONObject(i);
                    SingResult.WordItem item = result.createWordItem();
                    item.text = detailObject.optString("char");
                    // Service indices are used when present. endindex is inclusive, hence the +1
                    // to make end exclusive: begin 4 and end 6 give span 4-7.
                    if (detailObject.has("beginindex")) {
                        item.span.start = detailObject.optInt("beginindex");
                        item.span.end = detailObject.optInt("endindex") + 1;
                    }
                    else {
                        // Otherwise the word is searched from the end of the previous match. In
                        // "the cat the dog" the second "the" is searched from 7 and found at 8,
                        // not 0. A miss sets start to 0, and referenceIndex then falls back to the
                        // word's length.
                        item.span.start = fullReference.indexOf(item.text.toLowerCase(), referenceIndex);
                        if (item.span.start < 0) {
                            item.span.start = 0;
                        }
                        item.span.end = item.span.start + item.text.length();
                        referenceIndex = item.span.end;
                    }
                    // Collapses the span to empty when endindex is below beginindex.
                    if (item.span.end < item.span.start) {
                        item.span.end = item.span.start;
                    }
                    item.score = detailObject.optInt("score");
                    if (item.score < 60) {
                        result.sentences.add(item.span);
                    }
                    // Stress and tone values are copied only when their reference value is
                    // non-zero.
                    if (detailObject.optInt("stressref") != 0) {
                        item.stressRef = detailObject.optInt("stressref");
                        item.stressScore = detailObject.optInt("stressscore");
                        rhythm.optInt("stress");
                    }
                    if (detailObject.optInt("toneref") != 0) {
                        item.toneRef = detailObject.optInt("toneref");
                        item.toneScore = detailObject.optInt("tonescore");
                        rhythm.optInt("tone");
                    }
                    result.words.add(item);
                }
            }
        }
        catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static SingResult parseWordResult(JSONObject response)
    {
        SingResult result = new SingResult();
        try {
            response.optString("recordId");
            // Same key mapping as the other parsers, except that ".mp3" is appended to the
            // "audioUrl" value, even when that value is empty.
            result.text = response.optString("audioUrl") + ".mp3";
            result.audioUrl = response.optString("error");
            result.totalScore = response.optInt("errId");
            String refText = response.optString("refText");
            if (!TextUtils.isEmpty(refText)) {
                result.texts.add(refText);
            }
            JSONObject resultJson = response.optJSONObject("result");
            if (resultJson == null) { return result; }
            result.type = resultJson.optInt("delaytime");
            resultJson.optInt("wavetime");

            result.accuracy = resultJson.optInt("fluency");
            result.fluency = resultJson.optInt("integrity");
            result.integrity = resultJson.optInt("pron");
            result.standard = resultJson.optInt("overall");

            result.words = new ArrayList<>();
            // A word response yields a single item that spans the whole refText and carries the
            // overall score.
            SingResult.WordItem item = result.createWordItem();
            item.score = result.standard;
            item.text = refText;
            item.span.start = 0;
            item.span.end = refText != null ? refText.length() : 0;
            result.words.add(item);
            // sentences is allocated here only when that score is under 60.
            if (result.standard < 60) {
                result.sentences = new ArrayList<>();
                result.sentences.add(item.span);
            }

            JSONArray details = resultJson.optJSONArray("details");
            if (details != null) {
                // Only the first detail's phones are read. An empty details array makes
                // getJSONObject throw JSONException, which is caught below, and syllables is then
                // not assigned here.
                JSONObject phoneJson = details.getJSONObject(0);
                if (phoneJson != null) {
                    JSONArray phones = phoneJson.optJSONArray("phone");
                    if (phones != null) {
                        int phoneCount = phones.length();
                        result.syllables = new ArrayList<>();
                        for (int i = 0; i < phoneCount; i++) {
                            JSONObject phone = phones.getJSONObject(i);
                            String charStr = phone.optString("char");
                            // Phones with an empty "char" are skipped; the rest are looked up in
                            // PhonemeConfig.PHONEME_MAP by that char.
                            if (charStr.length() > 0) {
                                String phonemeStr = PhonemeConfig.PHONEME_MAP.get(charStr);
                                SingResult.Syllable syllable = result.createSyllable(phonemeStr, charStr, phone.optInt("score"));
                                result.syllables.add(syllable);
                            }
                        }
                    }
                }
            }
        }
        catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps an error code and its text to a Chinese display message, most of which embed both as
     * "code-text". In the default branch a null or empty message is returned as given, so a
     * response without error text keeps its audioUrl whatever the code. Any other unlisted code
     * with text gets the generic busy message.
     */
    public static String errorMessage(int error, String message)
    {
        String errorMessage = message;
        switch (error) {
            default:
                if (message == null || "".equals(message))
                    errorMessage = message;
                else
                    errorMessage = String.format("网络繁忙，请等待2～3分钟后重试（%s-%s）", new Object[] { Integer.valueOf(error), message });
                break;
            case 70001:
                // This format string has no placeholders, so the code and text are left out of the
                // message.
                errorMessage = String.format("SDK版本需要升级", new Object[] { Integer.valueOf(error), message });
                break;
            case 16385:
                errorMessage = String.format("网络异常，请检查网络后重试（%s-%s）", new Object[] { Integer.valueOf(error), message });
                break;
            case 40092:
                errorMessage = String.format("录音时长超过上限,请主动结束录音或联系客服处理（%s-%s）", new Object[] { Integer.valueOf(error), message });
                break;
            case 60010:
                errorMessage = String.format("网络不佳，请切换到更流畅的网络环境（%s-%s）", new Object[] { Integer.valueOf(error), message });
                break;
        }
        return errorMessage;
    }
}
