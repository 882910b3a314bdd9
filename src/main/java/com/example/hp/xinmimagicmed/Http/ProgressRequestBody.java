/*
 * Wraps another request body and, as it is written, calls the loading hook with the total length
 * and the bytes passed on so far; subclasses override loading to show upload progress.
 */
package com.example.hp.xinmimagicmed.Http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 包装一个 RequestBody，写出时报告已写字节数
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;

    public ProgressRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing; if the wrapped body reports -1 for an unknown length, done is
        // never true.
        final long contentLength = contentLength();
        Sink forwarding = new ForwardingSink(sink) {
            long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Counted after super.write returns, so the figure is bytes already handed to the
                // real sink.
                bytesWritten += byteCount;
                loading(contentLength, bytesWritten, bytesWritten == contentLength);
            }
        };
        BufferedSink bufferedSink = Okio.buffer(forwarding);
        requestBody.writeTo(bufferedSink);
        // Flushing pushes out bytes still held in the buffer; without it the last chunk would stay
        // unsent and the call with done true would not come.
        bufferedSink.flush();
    }

    /**
     * Called on the thread running writeTo, once per chunk written; it does nothing unless
     * overridden.
     */
    public void loading(long contentLength, long bytesWritten, boolean done) {
    }
}
