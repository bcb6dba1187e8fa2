/*
 * Parses the raw JSON held in a Result and writes the outcome back into that Result. Each parse
 * method reads the status from "result" and the message from "msg", falling back to "errorMsg".
 * parseList and parseObject also read "data" into the requested type through JsonParser. Any
 * failure, such as raw data that is not JSON, leaves status 0 and the exception's message.
 */
package com.fanzhou.loader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import app.common.json.JsonParser;

/**
 * Reads the server's answer in a result's raw data into the result: its status (the answer's
 * "result"), message ("msg" or "errorMsg") and data.
 */
public class DataParser {

    /** The type raw&lt;args&gt;, as the JSON parser needs it for a generic class. */
    public static ParameterizedType type(Class<?> raw, Type... args) {
        // Builds the generic type through Gson's TypeToken; the cast holds because
        // getParameterized yields a ParameterizedType.
        return (ParameterizedType) TypeToken.getParameterized(raw, args).getType();
    }

    /** Reads "data" as a {@link ListData} page of items of type. */
    public static <T> void parseList(Context context, Result result, Class<T> type) {
        try {
            JSONObject answer = new JSONObject(result.getRawData());
            result.setStatus(answer.optInt("result"));
            // A missing "result" reads as 0, and when neither message key is present the message
            // is an empty string.
            result.setMessage(answer.optString("msg", answer.optString("errorMsg")));
            JSONObject data = answer.optJSONObject("data");
            // Data stays unset when "data" is missing or is not an object, for example when it is
            // a JSON array.
            if (data != null) {
                result.setData(JsonParser.get().fromJson(data.toString(),
                        TypeToken.getParameterized(ListData.class, type).getType()));
            }
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }

    /** Reads only the status and the message of the answer. */
    public static void parseResultStatus(Context context, Result result) {
        try {
            JSONObject answer = new JSONObject(result.getRawData());
            result.setStatus(answer.optInt("result"));
            result.setMessage(answer.optString("msg", answer.optString("errorMsg")));
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }

    /** Reads "data" as one item of type. */
    public static <T> void parseObject(Context context, Result result, Class<T> type) {
        try {
            JSONObject answer = new JSONObject(result.getRawData());
            result.setStatus(answer.optInt("result"));
            result.setMessage(answer.optString("msg", answer.optString("errorMsg")));
            JSONObject data = answer.optJSONObject("data");
            if (data != null) {
                result.setData(JsonParser.get().fromJson(data.toString(), type));
            }
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }

    /** The type raw of arg, such as a page of students. */
    public static ParameterizedType type(Class<?> raw, Class<?> arg) {
        // A call with exactly one class argument resolves to this overload rather than the varargs
        // one; both build the same type.
        return (ParameterizedType) TypeToken.getParameterized(raw, arg).getType();
    }
}
