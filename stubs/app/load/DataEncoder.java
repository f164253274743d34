// Stand-in for an image library's data encoder (not the real library): writes data into a file.
package app.load;

import java.io.File;

public interface DataEncoder {
    boolean encode(Object data, File file, EncodeOptions options);
}
