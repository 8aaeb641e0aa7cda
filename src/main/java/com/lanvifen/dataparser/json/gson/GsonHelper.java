package com.lanvifen.dataparser.json.gson;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

final class GsonHelper {
    private GsonHelper() {
    }

    /** Consumes the next value, nested arrays and objects included. */
    static void skipValue(JsonReader in) throws IOException {
        in.skipValue();
    }
}
