// Stand-in for Fast Android Networking's com.androidnetworking.common.ANRequest and its builders
// (not served). Requests go out through OkHttp: execute* blocks the calling thread, getAsString
// runs on OkHttp's dispatcher and reports on the main thread. Subclasses may replace
// getMultiPartRequestBody; the fields mMultiPartParameterMap, mMultiPartFileMap and
// customMediaType are read by reflection by that name.
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.androidnetworking.model.MultipartFileBody;
import com.androidnetworking.model.MultipartStringBody;
import com.androidnetworking.utils.Utils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Builds one OkHttp call from the builder's method, URL, query pairs, headers, tag and, for
 * multipart, its text and file parts; newCall registers the request with ANRequestQueue so a
 * cancel by tag can reach it, and execute or the async callbacks remove it again when the call
 * ends. A cancel that comes before newCall still takes effect, because the cancelled flag makes
 * newCall cancel the fresh call at once; the same flag makes deliver drop any listener call that
 * runs after the cancel.
 */
public class ANRequest<T extends ANRequest> {

    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String method;
    private final String url;
    private final List<String[]> queryParameters;
    private final Headers headers;
    private final CacheControl cacheControl;
    private final Object tag;
    private final boolean multipart;
    private HashMap<String, MultipartStringBody> mMultiPartParameterMap = new HashMap<>();
    private HashMap<String, List<MultipartFileBody>> mMultiPartFileMap = new HashMap<>();
    private MediaType customMediaType = null;
    private UploadProgressListener uploadProgressListener;
    private volatile Call call;
    private volatile boolean cancelled;

    public ANRequest(Builder builder) {
        method = builder.method;
        url = builder.url;
        queryParameters = new ArrayList<>(builder.queryParameters);
        headers = builder.headers.build();
        tag = builder.tag;
        cacheControl = builder instanceof GetRequestBuilder ? ((GetRequestBuilder) builder).cacheControl : null;
        multipart = builder instanceof MultiPartBuilder;
        if (multipart) {
            MultiPartBuilder multiPartBuilder = (MultiPartBuilder) builder;
            mMultiPartParameterMap.putAll(multiPartBuilder.parameters);
            mMultiPartFileMap.putAll(multiPartBuilder.files);
        }
    }

    public Object getTag() {
        return tag;
    }

    public T setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return (T) this;
    }

    /** The multipart body: the text parameters, then the files (type guessed from the name when not given). */
    public RequestBody getMultiPartRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(customMediaType != null ? customMediaType : MultipartBody.FORM);
        for (Map.Entry<String, MultipartStringBody> entry : mMultiPartParameterMap.entrySet()) {
            MultipartStringBody part = entry.getValue();
            builder.addFormDataPart(entry.getKey(), null,
                    RequestBody.create(part.value, part.contentType == null ? null : MediaType.parse(part.contentType)));
        }
        for (Map.Entry<String, List<MultipartFileBody>> entry : mMultiPartFileMap.entrySet()) {
            for (MultipartFileBody part : entry.getValue()) {
                String type = part.contentType != null ? part.contentType : Utils.getMimeType(part.file.getName());
                builder.addFormDataPart(entry.getKey(), part.file.getName(),
                        RequestBody.create(part.file, MediaType.parse(type)));
            }
        }
        return builder.build();
    }

    public ANResponse<JSONObject> executeForJSONObject() {
        ANResponse<Response> raw = executeForOkHttpResponse();
        if (!raw.isSuccess()) {
            return new ANResponse<>(null, raw.getError(), raw.getOkHttpResponse());
        }
        Response response = raw.getResult();
        try {
            String body = response.body().string();
            return new ANResponse<>(new JSONObject(body), null, response);
        } catch (Exception e) {
            return new ANResponse<>(null, new ANError(e), response);
        } finally {
            response.close();
        }
    }

    /** The response's body is left unread for the caller. */
    public ANResponse<Response> executeForOkHttpResponse() {
        Response response;
        try {
            response = execute();
        } catch (IOException e) {
            return new ANResponse<>(null, new ANError(e), null);
        }
        if (!response.isSuccessful()) {
            return new ANResponse<>(null, new ANError(response), response);
        }
        return new ANResponse<>(response, null, response);
    }

    public void getAsString(final StringRequestListener listener) {
        final Call newCall;
        try {
            newCall = newCall();
        } catch (RuntimeException e) {
            deliver(() -> listener.onError(new ANError(e)));
            return;
        }
        newCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                ANRequestQueue.remove(ANRequest.this);
                deliver(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call c, Response response) {
                ANRequestQueue.remove(ANRequest.this);
                try {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        deliver(() -> listener.onResponse(body));
                    } else {
                        deliver(() -> listener.onError(new ANError(response)));
                    }
                } catch (IOException e) {
                    deliver(() -> listener.onError(new ANError(e)));
                } finally {
                    response.close();
                }
            }
        });
    }

    void cancel() {
        cancelled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    private Response execute() throws IOException {
        Call newCall = newCall();
        try {
            return newCall.execute();
        } finally {
            ANRequestQueue.remove(this);
        }
    }

    private Call newCall() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (String[] parameter : queryParameters) {
            urlBuilder.addQueryParameter(parameter[0], parameter[1]);
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build()).headers(headers).tag(tag);
        if (cacheControl != null) {
            request.cacheControl(cacheControl);
        }
        if (multipart) {
            RequestBody body = getMultiPartRequestBody();
            request.method(method, uploadProgressListener == null ? body : new ProgressBody(body, uploadProgressListener));
        } else {
            request.method(method, "GET".equals(method) ? null : RequestBody.create(new byte[0], null));
        }
        call = ANRequestQueue.client().newCall(request.build());
        ANRequestQueue.add(this);
        if (cancelled) {
            call.cancel();
        }
        return call;
    }

    /** Results of a cancelled request are dropped. */
    private void deliver(Runnable runnable) {
        ANRequestQueue.deliver(() -> {
            if (!cancelled) {
                runnable.run();
            }
        });
    }

    /** Counts the bytes written and reports them at most every PROGRESS_INTERVAL_MS, and at the end. */
    private final class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadProgressListener listener;

        ProgressBody(RequestBody body, UploadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written = 0;
                private long lastReport = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    long now = System.currentTimeMillis();
                    if (written == total || now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        final long done = written;
                        deliver(() -> listener.onProgress(done, total));
                    }
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }

    /** What the builders share: URL, query, headers and tag. */
    public abstract static class Builder<T extends Builder> implements RequestBuilder {
        final String method;
        final String url;
        final List<String[]> queryParameters = new ArrayList<>();
        final Headers.Builder headers = new Headers.Builder();
        Object tag;

        Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        @Override
        public T addQueryParameter(String key, String value) {
            queryParameters.add(new String[]{key, value});
            return (T) this;
        }

        /** OkHttp refuses a header without a value. */
        public T addHeaders(String key, String value) {
            headers.add(key, value);
            return (T) this;
        }

        public T setTag(Object tag) {
            this.tag = tag;
            return (T) this;
        }

        /** OkHttp's dispatcher has no priorities: requests go out in the order they are made. */
        public T setPriority(Priority priority) {
            return (T) this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public static class GetRequestBuilder<T extends GetRequestBuilder> extends Builder<T> {
        CacheControl cacheControl;

        public GetRequestBuilder(String url) {
            super("GET", url);
        }

        /** A cached answer up to this age may be used instead of a network call. */
        public T setMaxAgeCacheControl(int maxAge, TimeUnit timeUnit) {
            cacheControl = new CacheControl.Builder().maxAge(maxAge, timeUnit).build();
            return (T) this;
        }
    }

    /** A POST of an empty body, with the query parameters in the URL. */
    public static class PostRequestBuilder<T extends PostRequestBuilder> extends Builder<T> {
        /**
         * The library's PostRequestBuilder also takes body parameters and string or JSON bodies;
         * this one has no such setters, so the requests it builds send zero bytes.
         */
        public PostRequestBuilder(String url) {
            super("POST", url);
        }
    }

    public static class MultiPartBuilder<T extends MultiPartBuilder> extends Builder<T> {
        final HashMap<String, MultipartStringBody> parameters = new HashMap<>();
        final HashMap<String, List<MultipartFileBody>> files = new HashMap<>();

        public MultiPartBuilder(String url) {
            super("POST", url);
        }

        /** A parameter without a value is not sent. */
        public T addMultipartParameter(String key, String value) {
            if (value != null) {
                parameters.put(key, new MultipartStringBody(value, null));
            }
            return (T) this;
        }

        public T addMultipartFile(String key, File file) {
            List<MultipartFileBody> group = files.get(key);
            if (group == null) {
                group = new ArrayList<>();
                files.put(key, group);
            }
            group.add(new MultipartFileBody(file, null));
            return (T) this;
        }
    }
}
