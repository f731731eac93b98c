/*
 * Docker-typed restore data that adds no state of its own. It exists so the Docker strategy can be
 * typed on it, and it forwards the blob, its properties, the blob store and the repository manager
 * to RestoreBlobData.
 */
package com.telralix.nexus.blobstore.restore.internal.datastore;

import java.util.Properties;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.restore.RestoreBlobData;
import org.sonatype.nexus.repository.manager.RepositoryManager;

/**
 * Data for a docker restore
 */
public class DockerRestoreBlobData
  extends RestoreBlobData
{
  public DockerRestoreBlobData(
      final Blob blob,
      final Properties blobProperties,
      final BlobStore blobStore,
      final RepositoryManager repositoryManager)
  {
    super(blob, blobProperties, blobStore, repositoryManager);
  }
}
