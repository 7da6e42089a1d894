/*
 * Pairs a caller-supplied MessageDigest with its own StateVerifier, created with the instance,
 * which getVerifier returns for Poolable.
 */
package app.imagecache;

import java.security.MessageDigest;

import pool.Poolable;
import pool.StateVerifier;

public final class DigestKeyHasher implements Poolable {

	public final StateVerifier hashBuilder = new StateVerifier();
	public final MessageDigest digest;

	public DigestKeyHasher(MessageDigest digest) {
		this.digest = digest;
	}

	@Override
	public final StateVerifier getVerifier() {
		return hashBuilder;
	}

}
