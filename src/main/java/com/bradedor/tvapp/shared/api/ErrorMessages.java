/*
 * Turns a failed Retrofit response into text to show: the trimmed error body, or "Error" with the
 * HTTP status code when the body is missing, blank or unreadable.
 */
package com.bradedor.tvapp.shared.api;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class ErrorMessages {

    /**
     * The server's message when it sent one, else the status code.
     */
    public static String errorMessageFor(Response<?> response) {
        ResponseBody body = response.errorBody();
        try {
            // string() consumes the body, and a null body counts as empty.
            String message = body == null ? "" : body.string().trim();
            if (message.length() > 0)
                return message;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // For example, a 404 with an empty body gives "Error 404".
        return "Error " + response.code();
    }
}
