// Stand-in for the event transport's EncodedPayload (not the real library): bytes plus their encoding.
package events;

import transport.PayloadEncoding;

public final class EncodedBytes {
    public final PayloadEncoding encoding;
    public final byte[] bytes;

    public EncodedBytes(PayloadEncoding encoding, byte[] bytes) {
        if (encoding == null) {
            throw new NullPointerException("encoding is null");
        }
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }
        this.encoding = encoding;
        this.bytes = bytes;
    }
}
