// Stand-in for an image library's encode options (not the real library): named option values.
package app.load;

import java.util.HashMap;
import java.util.Map;

public final class EncodeOptions {
    public final Map<String, Object> values = new HashMap<>();
}
