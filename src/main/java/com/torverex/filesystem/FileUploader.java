/*
 * Sends a slice of a local file as the raw body of one HTTP POST through React Native's shared
 * OkHttp client. Callers set the timeout, URL and headers, then call upload. upload checks the
 * file and the range and reads the bytes into memory. It then builds the request with the headers
 * and any cookie the React cookie store holds for the URL, and sends it asynchronously. Results
 * reach the caller through the Callback: the response text, or an error code with a message and a
 * cause.
 */
package com.torverex.filesystem;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.network.ForwardingCookieHandler;
import com.facebook.react.modules.network.OkHttpClientProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

public class FileUploader {

    private static final String COOKIE = "Cookie";

    private static final String CONTENT_TYPE = "application/octet-stream";

    /**
     * setTimeout replaces this field rather than changing the client, so the shared provider
     * client keeps its settings.
     */
    private OkHttpClient mClient = OkHttpClientProvider.getOkHttpClient();

    /**
     * Filled by setHeaders and read by configRequest. A later setHeaders call adds to the earlier
     * entries or overwrites them.
     */
    private Map<String, String> mHeaders;

    private String mUrl;

    private ForwardingCookieHandler mCookieHandler;


    public FileUploader(ReactContext context) {
        this.mCookieHandler = new ForwardingCookieHandler(context);
        this.mHeaders = new HashMap<>();
    }


    public void setTimeout(int timeout) {
        if (timeout > 0) {
            // Only the connect timeout is set, in milliseconds; read and write timeouts stay as
            // the client had them.
            this.mClient = this.mClient.newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
        }
    }

    public void setHeaders(JSONObject headers) {
        if (headers != null && headers.length() > 0) {
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns values that are not strings into text, so 5 becomes "5".
                String value = headers.optString(key);
                this.mHeaders.put(key, value);
            }
        }
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void upload(String filePath, int location, int size, @NonNull Callback callback) {
        filePath = Uri.parse(filePath).getPath();
        File file = new File(filePath);
        if (!file.exists()) {
            callback.onFailed(
                    FCTFSManager.FCTFSErrorCode.FILE_NOT_FOUND,
                    String.format("Failed to found target file at path:%s", filePath),
                    null
            );
            return;
        }

        // The whole range must lie inside the file. With a length of 100, location 90 and size 20
        // need 110 bytes, so the upload fails.
        if (file.length() < location + size) {
            callback.onFailed(
                    FCTFSManager.FCTFSErrorCode.DATA_RANGE_ERROR,
                    String.format("Location %s out of file data size", location),
                    null
            );
            return;
        }
        byte[] dataBuffer;
        try {
            dataBuffer = readFileFromOffset(file, location, size);
        } catch (IOException ioException) {
            callback.onFailed(
                    FCTFSManager.FCTFSErrorCode.CANNOT_OPEN_FILE,
                    String.format("Failed to open target file at path:%s", filePath),
                    ioException.getCause());
            return;
        }


        // The full slice is held in memory before the request is built.
        Request request = configRequest(dataBuffer);
        mClient.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A timeout is reported when the exception or its wrapped cause is a
                        // SocketTimeoutException. Other failures give a null error code.
                        Throwable cause = e instanceof SocketTimeoutException ? e : e.getCause();
                        if (cause instanceof SocketTimeoutException) {
                            callback.onFailed(FCTFSManager.FCTFSErrorCode.CONNECTION_TIMEOUT, "Connection timeout", cause);
                        } else {
                            callback.onFailed(null, e.getLocalizedMessage(), cause);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status counts as success, and the body text is returned as is.
                        // A body that breaks off while it is read fails like the request.
                        try {
                            callback.onSuccess(response.body().string());
                        } catch (IOException e) {
                            onFailure(call, e);
                        }
                    }
                });
    }

    private Request configRequest(byte[] dataBuffer) {
        InputStream buffer = new ByteArrayInputStream(dataBuffer);
        Request.Builder requestBuilder = new Request.Builder()
                                            .url(mUrl);
        Set<Map.Entry<String, String>> headerSet = mHeaders.entrySet();
        for (Map.Entry<String, String> entry : headerSet) {
            String name = entry.getKey();
            String value = entry.getValue();
            requestBuilder.header(name, value);
        }

        //inject cookie
        String cookie = getCookie();
        if (cookie != null) {
            // The configured headers were set with header, which replaces by name. The cookie is
            // appended with addHeader, so a Cookie entry among the configured headers is kept
            // beside it.
            requestBuilder.addHeader(COOKIE, cookie);
        }

        // The body is the buffer, sent with the octet-stream type.
        requestBuilder.post(new FileRequestBody(buffer));

        return requestBuilder.build();
    }

    /**
     * Wraps the in-memory stream so the body can be written more than once. ByteArrayInputStream
     * supports reset, and its mark starts at position 0.
     */
    private class FileRequestBody extends RequestBody {

        private InputStream inputStream;

        public FileRequestBody(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse(CONTENT_TYPE);
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // From the start each time, so a retried or redirected request sends the whole buffer.
            inputStream.reset();
            Source source = Okio.source(this.inputStream);
            sink.writeAll(source);
            source.close();
        }

        @Override
        public long contentLength() throws IOException {
            // For a ByteArrayInputStream, available() is the number of unread bytes. The stream is
            // reset first, so this is the buffer size also after an earlier writeTo.
            inputStream.reset();
            return inputStream.available();
        }
    }

    /**
     * errorCode is one of the FCTFSErrorCode values or null. cause may be null, as it is for the
     * missing-file and range errors.
     */
    public interface Callback {
        void onSuccess(String response);
        void onFailed(String errorCode, String text, Throwable cause);
    }


    @Nullable
    public String getCookie() {
        try {
            // Asks the React cookie store for the headers that match the URL. Returns only the
            // first Cookie value, or null when there is none or the lookup throws an IOException.
            Map<String, List<String>> cookieHeaders = mCookieHandler.get(URI.create(mUrl), null);

            List<String> cookies = cookieHeaders.get(COOKIE);
            if (cookies != null && cookies.size() > 0) {
                return cookies.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the bytes from position onward, up to size, shortened at the end of the file: length
     * 100, position 90 and size 20 give 10 bytes. A position at or past the end returns null.
     * upload checks the range first, so from there the full size is read.
     */
    private static byte[] readFileFromOffset(File targetFile, int position, int size) throws IOException {
        byte[] dataBuffer = null;
        RandomAccessFile targetFileAccess = new RandomAccessFile(targetFile, "r");
        try {
            long fileLength = targetFileAccess.length();

            if (position < fileLength) {
                targetFileAccess.seek(position);
                if (position + size > fileLength) {
                    dataBuffer = new byte[(int) (fileLength - position)];
                } else {
                    dataBuffer = new byte[size];
                }
                targetFileAccess.read(dataBuffer);
            }
        } finally {
            // Closed in finally so the file handle is released even when seek or read throws.
            targetFileAccess.close();
        }
        return dataBuffer;
    }


}
