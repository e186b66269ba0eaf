/*
 * Builds a text dump of each outgoing request and passes it to ScLogUtils.d before the call
 * proceeds. When the response status falls outside the success range, it builds a matching
 * response dump and passes it to ScLogUtils.w. Each dump is framed by separator lines and shows
 * the method, URL and headers. The body is shown as text only when it is not content-encoded and
 * its first bytes look like text. Bodies are read through separate buffers and clones, so the
 * caller can still read the response body afterwards.
 */
package org.ralretor.volngo.dev.Http;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

import org.ralretor.volngo.dev.Utils.ScLogUtils;

public final class ScHttpLoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String LINE_SEPARATOR;

    /**
     * Package-private, so only code in this package can create one; the separator is fixed here
     * and reused for every frame line.
     */
    ScHttpLoggingInterceptor() {
        LINE_SEPARATOR = "======================================================";
    }

    /**
     * Times only the downstream call, from just after the request dump until proceed returns. An
     * exception from proceed is printed and rethrown unchanged, so the caller sees the same
     * failure and no response dump is built.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // The protocol line is added only when the chain supplies a connection; otherwise the
        // method and URL are followed directly by the separator.
        StringBuilder stringBuilder = new StringBuilder("\u200b\n\n" + LINE_SEPARATOR + "\nAPI REQUEST --->\n" + request.method() + ": " + request.url() + "\n" + (connection != null ? connection.protocol() + "\n" : "") + LINE_SEPARATOR);
        if (hasRequestBody) {
            if (requestBody.contentType() != null) {
                stringBuilder.append("\nContent-Type: ").append(requestBody.contentType());
            }
            if (requestBody.contentLength() != -1) {
                stringBuilder.append("\nContent-Length: ").append(requestBody.contentLength());
            }
        }

        Headers headers = request.headers();
        for (int i = 0, count = headers.size(); i < count; i++) {
            String name = headers.name(i);
            // Content-Type and Content-Length are never printed from the header list, even for a
            // request without a body; they appear only through the body's own values above.
            if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                // Keep the bearer token out of the log
                String value = "Authorization".equalsIgnoreCase(name) ? "(redacted)" : headers.value(i);
                stringBuilder.append("\n").append(name).append(": ").append(value);
            }
        }
        stringBuilder.append("\n" + LINE_SEPARATOR);
        if (hasRequestBody) {
            // Any Content-Encoding other than identity means the bytes cannot be shown as text, so
            // only a placeholder is logged.
            if (bodyEncoded(request.headers())) {
                stringBuilder.append("\n(encoded body omitted)");
                stringBuilder.append("\n" + LINE_SEPARATOR);
            } else {
                Buffer buffer = new Buffer();
                // The body is written into a separate buffer used only for logging; it is written
                // again when the request actually goes out.
                requestBody.writeTo(buffer);

                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8);
                }

                if (isPlaintext(buffer)) {
                    stringBuilder.append("\n").append(buffer.readString(charset));
                    stringBuilder.append("\n" + LINE_SEPARATOR);
                } else {
                    stringBuilder.append("\n (binary ").append(requestBody.contentLength()).append("-byte body omitted)");
                    stringBuilder.append("\n" + LINE_SEPARATOR);
                }
            }
        }
        ScLogUtils.d(stringBuilder.toString() + "\n\u200b");

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // Successful responses pass through without any logging: a 200 returns at once, while a
        // 404 or 500 is dumped.
        if (!response.isSuccessful()) {
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

            String url = request.url().toString();

            String res = "\u200b\n\n" + LINE_SEPARATOR + "\nAPI RESPONSE --->" + "\n" + response.code() + ": " + url + " (" + tookMs + "ms)" + (response.message().isEmpty() ? "" : "\n" + response.message()) + "\n" + LINE_SEPARATOR;

            ResponseBody responseBody = response.body();
            // Read before buffering. A value of 0 suppresses the body text further down, while -1
            // (unknown length) still lets it print.
            long contentLength = responseBody.contentLength();

            if (HttpHeaders.hasBody(response)) {
                BufferedSource source = responseBody.source();
                // Loads the whole body into the source's own buffer without consuming it, which is
                // why the caller can still read it after this method returns.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();

                if ("gzip".equalsIgnoreCase(response.headers().get("Content-Encoding"))) {
                    GzipSource gzippedResponseBody = null;
                    try {
                        // Decompresses a clone into a fresh buffer, leaving the compressed bytes
                        // in the source for the caller; the GzipSource is closed even when
                        // decompression throws.
                        gzippedResponseBody = new GzipSource(buffer.clone());
                        buffer = new Buffer();
                        buffer.writeAll(gzippedResponseBody);
                    } finally {
                        if (gzippedResponseBody != null) {
                            gzippedResponseBody.close();
                        }
                    }
                }

                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8);
                }

                // A binary body ends the dump early and reports only its buffered size after any
                // decompression.
                if (!isPlaintext(buffer)) {
                    res += "\n(binary " + buffer.size() + "-byte body omitted)";
                    res += "\n" + LINE_SEPARATOR; // response end line
                    ScLogUtils.w(res + "\n\u200b");
                    return response;
                }

                if (contentLength != 0) {
                    res += "\n" + buffer.clone().readString(charset);
                    res += "\n" + LINE_SEPARATOR; // response end line
                }
            }
            ScLogUtils.w(res + "\n\u200b");
        }
        return response;
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses
     * a small sample of code points to detect unicode control characters commonly
     * used in binary file signatures.
     */
    private static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Samples at most the first 64 bytes. Sixteen code points of up to four UTF-8 bytes
            // each fit in that sample, so the loop stays within it on a long body.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Tab, newline and carriage return are control characters but also whitespace, so
                // they pass; a NUL or 0x1B fails the check.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // A missing header, or identity in any letter case, counts as plain; gzip or any other
        // value counts as encoded.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }
}
