// Stand-in for Google Maps' stream helper (not the real SDK): copies a stream, closing both
// streams when asked.
package stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    public static long copy(InputStream in, OutputStream out, boolean close) throws IOException {
        byte[] buffer = new byte[1024];
        long total = 0;
        try {
            int read;
            while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                total += read;
                out.write(buffer, 0, read);
            }
        } finally {
            if (close) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return total;
    }
}
