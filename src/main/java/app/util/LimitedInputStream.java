/*
 * Wraps a stream so that after mark(n), reads and skips stop once n bytes have been consumed,
 * keeping the caller within the range a later reset returns to. The remaining field counts down
 * with each byte read or skipped. At zero, read returns -1 and skip returns 0 until reset clears
 * the limit. Without a mark, every call goes straight to the wrapped stream.
 */
package app.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {
    // Bytes left before the mark limit; Integer.MIN_VALUE means no mark is set.
    private int remaining = Integer.MIN_VALUE;

    public LimitedInputStream(InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Example: with remaining 10, a request of 25 gives 10 and a request of 4 gives 4; remaining 0
     * gives -1, and with no mark the request comes back unchanged.
     */
    private long availableOrRemaining(long byteCount) {
        int current = this.remaining;
        return current == 0 ? -1L : (current == Integer.MIN_VALUE || byteCount <= ((long) current)) ? byteCount : current;
    }

    private void decrementRemaining(long byteCount) {
        int current = this.remaining;
        // A -1 from the wrapped read means end of stream, so nothing is counted.
        if (current == Integer.MIN_VALUE || byteCount == -1) {
            return;
        }
        // Requests are capped at current, so by the read and skip contracts the new count stays at
        // zero or above.
        this.remaining = (int) (current - byteCount);
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int available() throws IOException {
        int current = this.remaining;
        // While marked, reports no more than the bytes left before the limit.
        return current == Integer.MIN_VALUE ? super.available() : Math.min(current, super.available());
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public synchronized void mark(int readLimit) {
        super.mark(readLimit);
        this.remaining = readLimit;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read() throws IOException {
        if (availableOrRemaining(1) == -1) {
            return -1;
        }
        int result = super.read();
        decrementRemaining(1);
        return result;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public synchronized void reset() throws IOException {
        super.reset();
        // After reset the stream is unlimited again until the next mark.
        this.remaining = Integer.MIN_VALUE;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public long skip(long byteCount) throws IOException {
        long availableOrRemaining = availableOrRemaining(byteCount);
        if (availableOrRemaining == -1) {
            return 0L;
        }
        long skip = super.skip(availableOrRemaining);
        decrementRemaining(skip);
        return skip;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // The cast is lossless because the helper returns -1 or a value no larger than length.
        int availableOrRemaining = (int) availableOrRemaining(length);
        if (availableOrRemaining == -1) {
            return -1;
        }
        int read = super.read(buffer, offset, availableOrRemaining);
        decrementRemaining(read);
        return read;
    }
}
