package headers;

import ca.i_2;

import ib.g_2;

import java.io.EOFException;

import ua.w_2;

public final class HeaderReader {
    public static final Companion companion = new Companion(null);

    private final g_2 source;

    // Remaining number of characters that header lines may still consume.
    private long limit;

    public HeaderReader(g_2 source) {
        i_2.f(source, "source");
        this.source = source;
        // Starts at 262144 characters, and this one budget is shared by every line this reader
        // returns.
        this.limit = 262144;
    }

    /**
     * Collects lines up to the first empty one, which is not added to the builder; an EOFException
     * from readLine passes straight out.
     */
    public final w_2 readHeaders() throws EOFException {
        w_2.a_2 builder = new w_2.a_2();
        while (true) {
            String line = readLine();
            // An empty line ends the header block.
            if (line.length() == 0) return builder.e();
            builder.c(line);
        }
    }

    public final String readLine() throws EOFException {
        String line = source.J(limit);
        // Each line read lowers the budget by its length, so later lines are passed a smaller
        // limit.
        limit -= line.length();
        return line;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(ca.g_2 marker) {
            this();
        }
    }
}
