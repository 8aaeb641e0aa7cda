/*
 * Delegates reply parsing to the http library's parser and converts its ErrorEntityException into
 * StatusOneException. Callers of parse then catch this package's exception instead of the
 * library's.
 */
package com.lanvifen.ekwplugins.utils;

import com.lanvifen.http.okgoclient.exception.ErrorEntityException;
import com.lanvifen.http.okgoclient.rx.entity.ErrorEntity;

import org.json.JSONException;

/**
 * The http library's EkwCommonJsonParser, with its status-1 error as the plug-in's own exception.
 */
public class EkwCommonJsonParser {

    public static String parse(String responseInfo) throws JSONException, StatusOneException {
        try {
            return com.lanvifen.http.okgoclient.utils.EkwCommonJsonParser.parse(responseInfo);
        } catch (ErrorEntityException e) {
            ErrorEntity entity = e.getErrorEntity();
            // The entity's status goes into intent, and its message goes into both reason and
            // getMessage().
            throw new StatusOneException(entity.getStatus(), entity.getErrorMsg());
        }
    }

    public static class StatusOneException extends Exception {
        /**
         * Holds the error entity's status code; it is not an Android Intent.
         */
        public int intent;
        public String reason;

        public StatusOneException(int intent, String reason) {
            super(reason);
            this.intent = intent;
            this.reason = reason;
        }
    }
}
