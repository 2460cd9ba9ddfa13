package headers;

import kotlin.jvm.internal.Intrinsics;

import okio.BufferedSource;

import java.io.IOException;

import okhttp3.Headers;

public final class HeaderReader {
    public static final Companion companion = new Companion(null);

    private final BufferedSource source;

    // Remaining number of characters that header lines may still consume.
    private long limit;

    public HeaderReader(BufferedSource source) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.source = source;
        // Starts at 262144 characters, and this one budget is shared by every line this reader
        // returns.
        this.limit = 262144;
    }

    /**
     * Collects lines up to the first empty one, which is not added to the builder; an IOException
     * from readLine passes straight out.
     */
    public final Headers readHeaders() throws IOException {
        Headers.Builder builder = new Headers.Builder();
        while (true) {
            String line = readLine();
            // An empty line ends the header block.
            if (line.length() == 0) return builder.build();
            okhttp3.internal.Internal.instance.addLenient(builder, line);
        }
    }

    public final String readLine() throws IOException {
        String line = source.readUtf8LineStrict(limit);
        // Each line read lowers the budget by its length, so later lines are passed a smaller
        // limit.
        limit -= line.length();
        return line;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
