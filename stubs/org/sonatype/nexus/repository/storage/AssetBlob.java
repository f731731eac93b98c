package org.sonatype.nexus.repository.storage;

import java.util.Map;

import com.google.common.hash.HashCode;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.common.hash.HashAlgorithm;

/**
 * Stand-in for the host's asset blob: a blob with the hashes computed over its content.
 */
public class AssetBlob
{
  private final Blob blob;

  private final Map<HashAlgorithm, HashCode> hashes;

  public AssetBlob(final Blob blob, final Map<HashAlgorithm, HashCode> hashes) {
    this.blob = blob;
    this.hashes = hashes;
  }
}
