/*
 * Turns a failed Retrofit call into a message the user can read. getError takes the HTTP error
 * body and decodes it into ScErrorModel with the shared Retrofit client's converter.
 * getErrorMessage then maps the message key, or list of keys, to localized text and falls back to
 * a fixed string.
 */
package org.ralretor.volngo.dev.Utils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScErrorModel;
import org.ralretor.volngo.dev.R;

import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;

public class ScHttpUtils {
    public static final int STATUS_INCORRECT_OTP = -112;
    public static final int STATUS_PASSWORD_EXPIRED = -115;

    public static final int STATUS_RANGE_LOG_OUT = -10000;

    /**
     * Only an HttpException carries a server response; any other failure, such as a network error,
     * gives null.
     */
    private static Response getResponse(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            return httpException.response();
        }
        return null;
    }

    public static ScErrorModel getError(Throwable e) {
        Response response = getResponse(e);
        // Without a response or an error body there is nothing to decode, so the result is null.
        if (response != null && response.errorBody() != null) {
            try {
                Converter<ResponseBody, ScErrorModel> converter =
                        ScRetrofitClient.getClient()
                                .responseBodyConverter(ScErrorModel.class, new Annotation[0]);

                // Decodes the body with the converter that the shared client has set up for
                // ScErrorModel. If reading or parsing fails, null is returned.
                return converter.convert(response.errorBody());
            } catch (IOException ignored) {
                return null;
            }
        }

        return null;
    }

    public static String getErrorMessage(Throwable e) {
        return getErrorMessage(getError(e));
    }

    /**
     * message may be a single key or a list of keys. Each key becomes a localized string, and a
     * list is joined with newlines, e.g. ["A","B"] gives textA + "\n" + textB.
     */
    public static String getErrorMessage(ScErrorModel error) {
        if (error != null) {
            if (error.message instanceof String) {
                return ScStringManager.getStringResourceByKey((String) error.message);
            } else if (error.message instanceof ArrayList<?>) {
                ArrayList<String> messageList = (ArrayList<String>) error.message;

                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < messageList.size(); i++) {
                    if (i > 0) {
                        stringBuilder.append("\n");
                    }
                    stringBuilder.append(ScStringManager.getStringResourceByKey(messageList.get(i)));
                }

                return stringBuilder.toString();
            }
        }

        // Used for a null error and for any message that is neither a String nor an ArrayList.
        return ScResourceUtils.getString(R.string.ERROR_LOGIN_FAIL_MSG);
    }

}
