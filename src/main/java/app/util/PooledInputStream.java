/*
 * Reusable InputStream wrapper: obtain takes an instance from a shared queue, or creates one, and
 * binds it to a stream; release unbinds it and puts it back. Each stream method delegates to the
 * bound stream. read and skip also record any IOException before rethrowing it, so getException
 * can report it later. Only obtain and release lock the queue; the instance fields have no
 * locking.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public final class PooledInputStream extends InputStream {
    /**
     * The queue has no size limit; it holds every released instance that has not been obtained
     * again.
     */
    private static final Queue<PooledInputStream> pool = com.bumptech.glide.util.Util.createQueue(0);
    /**
     * Set only by read and skip failures and cleared only by release, so a freshly obtained
     * instance starts with null.
     */
    private IOException exception;
    private InputStream stream;

    /**
     * Package-private, so code outside the package gets instances only through obtain.
     */
    PooledInputStream() {
    }

    public static PooledInputStream obtain(InputStream inputStream) {
        PooledInputStream poll;
        Queue<PooledInputStream> queue = pool;
        synchronized (queue) {
            poll = queue.poll();
        }
        if (poll == null) {
            poll = new PooledInputStream();
        }
        poll.init(inputStream);
        return poll;
    }

    @Override // java.io.InputStream
    public int available() throws IOException {
        return this.stream.available();
    }

    @Override // java.io.InputStream
    public void close() throws IOException {
        // Closes the wrapped stream but does not return this wrapper to the pool; release does
        // that, and release does not close the stream.
        this.stream.close();
    }

    public IOException getException() {
        return this.exception;
    }

    void init(InputStream inputStream) {
        this.stream = inputStream;
    }

    @Override // java.io.InputStream
    public void mark(int readLimit) {
        this.stream.mark(readLimit);
    }

    @Override // java.io.InputStream
    public boolean markSupported() {
        return this.stream.markSupported();
    }

    @Override // java.io.InputStream
    public int read() throws IOException {
        try {
            return this.stream.read();
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    @Override // java.io.InputStream
    public int read(byte[] buffer) throws IOException {
        try {
            return this.stream.read(buffer);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    @Override // java.io.InputStream
    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            return this.stream.read(buffer, offset, length);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    @Override // java.io.InputStream
    public synchronized void reset() throws IOException {
        this.stream.reset();
    }

    @Override // java.io.InputStream
    public long skip(long byteCount) throws IOException {
        try {
            return this.stream.skip(byteCount);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    public void release() {
        // Both references are cleared before pooling, so the pool holds no stream. The caller must
        // not use this instance afterwards, because the next obtain may hand it out.
        this.exception = null;
        this.stream = null;
        Queue<PooledInputStream> queue = pool;
        synchronized (queue) {
            queue.offer(this);
        }
    }
}
