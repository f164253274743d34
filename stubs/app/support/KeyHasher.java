// Stand-in for an image library's safe key generator (not the real library): the SHA-256 of the
// key's text, in hex, usable as a file name.
package app.support;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.load.CacheKey;

public final class KeyHasher {
    public final int capacity;

    public KeyHasher(int capacity) {
        this.capacity = capacity;
    }

    public String safeKey(CacheKey key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
