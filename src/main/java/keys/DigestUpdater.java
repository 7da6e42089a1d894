package keys;

import java.security.MessageDigest;

/**
 * Adds a value to a digest after the given bytes.
 */
public interface DigestUpdater<T> {

    void updateDigest(byte[] bytes, T value, MessageDigest messageDigest);
}
