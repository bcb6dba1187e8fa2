/*
 * Maps a throwable to display text, checking the most specific kind first. An HTTP error gets its
 * status code in brackets, such as 404. Other IO failures get the network text. Anything else uses
 * its own message, or the generic text when the error or its message is null.
 */
package app.core.library.error;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * The text to show the user for a failed request.
 */
public class ErrorMessages {

    public static String messageOf(Throwable error) {
        if (error instanceof HttpException) {
            return "服务器错误（" + ((HttpException) error).code() + "）";
        }
        if (error instanceof IOException) {
            return "网络连接失败，请稍后再试";
        }
        return error == null || error.getMessage() == null ? "请求失败" : error.getMessage();
    }
}
