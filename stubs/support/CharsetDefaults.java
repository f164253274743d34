// Stand-in for a library charset constant (not the real library).
package support;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class CharsetDefaults {
    public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
