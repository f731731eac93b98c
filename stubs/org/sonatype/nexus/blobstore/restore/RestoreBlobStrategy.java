package org.sonatype.nexus.blobstore.restore;

import java.io.IOException;
import java.util.Properties;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.repository.Repository;

/**
 * Stand-in for the host's restore strategy: what its reconcile task calls for each blob, then
 * once for the repository.
 */
public interface RestoreBlobStrategy
{
  void restore(Properties properties, Blob blob, BlobStore blobStore, boolean isDryRun) throws IOException;

  void after(boolean updateAssets, Repository repository);
}
