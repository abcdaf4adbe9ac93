/*
 * Decorator over another RequestBody: content type and length come from the delegate, while
 * writeTo routes the delegate's bytes through a counting sink that reports progress to the
 * listener. Each writeTo call creates a new CountingSink, so every write of the body counts again
 * from zero.
 */
package cn.drabevex.easyandroid.http.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports how many of its bytes have been written, for upload progress.
 */
public class CountingRequestBody extends RequestBody {
    protected RequestBody delegate;
    protected Listener listener;

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            // -1 is OkHttp's value for an unknown length, and the listener then receives it as
            // contentLength.
            return -1;
        }
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink countingSink = Okio.buffer(new CountingSink(sink));
        delegate.writeTo(countingSink);
        // Flushing pushes the buffered tail through the counting sink; without it the last bytes
        // would be neither sent nor counted.
        countingSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Counted only after the delegate write returns, so an exception leaves the total at
            // what was actually passed on.
            bytesWritten += byteCount;
            if (listener != null) {
                // contentLength() is asked again for each chunk; e.g. a 10000-byte body written as
                // 8192 then 1808 bytes reports 8192/10000, then 10000/10000.
                listener.onRequestProgress(bytesWritten, contentLength());
            }
        }
    }

    public interface Listener {
        /**
         * Called on the thread that sends the request, after each chunk is written.
         */
        void onRequestProgress(long bytesWritten, long contentLength);
    }
}
