/*
 * Copies characters or bytes between streams in fixed-size chunks, and reads an InputStream fully
 * into a String. Neither copy method closes its streams, and readToString closes only its
 * StringWriter.
 */
package ads.impl.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Stream帮助类
 */
public class StreamUtils {

    public static final void copyChars(Reader input, Writer output, int bufsz) throws
            IOException {
        // bufsz must be above 0. Each pass writes just the n items read, so a short final read is
        // not padded.
        char[] buffer = new char[bufsz];
        int n = 0;

        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
    }

    public static final void copyBytes(InputStream input, OutputStream output, int bufsz) throws
            IOException {
        byte[] buffer = new byte[bufsz];
        int n = 0;

        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
    }

    public static final String readToString(InputStream is) throws IOException {
        StringWriter writer = null;
        try {
            // available() is only a sizing hint for the writer's initial capacity, and 16 is used
            // when it reports nothing.
            int initcap = is.available();
            if (initcap <= 0) {
                initcap = 16;
            }
            writer = new StringWriter(initcap);

            // Decodes with the platform default charset.
            InputStreamReader reader = new InputStreamReader(is);
            copyChars(reader, writer, 1024);

            return writer.toString();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
