package com.fanzhou.loader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import app.common.json.JsonParser;

/**
 * Reads the server's answer in a result's raw data into the result: its status (the answer's
 * "result"), message ("msg" or "errorMsg") and data.
 */
public class DataParser {

    /** Reads "data" as a {@link ListData} page of items of type. */
    public static <T> void parseList(Context context, Result result, Class<T> type) {
        try {
            JSONObject answer = new JSONObject(result.getRawData());
            result.setStatus(answer.optInt("result"));
            result.setMessage(answer.optString("msg", answer.optString("errorMsg")));
            JSONObject data = answer.optJSONObject("data");
            if (data != null) {
                result.setData(JsonParser.get().fromJson(data.toString(),
                        TypeToken.getParameterized(ListData.class, type).getType()));
            }
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }
}
