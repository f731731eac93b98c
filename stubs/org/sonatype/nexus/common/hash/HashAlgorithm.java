package org.sonatype.nexus.common.hash;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

/**
 * Stand-in for the host's hash algorithms, computed by Guava.
 */
@SuppressWarnings("deprecation") // SHA-1 is what the strategy asks for
public enum HashAlgorithm
{
  SHA1(Hashing.sha1()),
  SHA256(Hashing.sha256());

  private final HashFunction function;

  HashAlgorithm(final HashFunction function) {
    this.function = function;
  }

  public HashFunction function() {
    return function;
  }
}
