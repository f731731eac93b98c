package org.sonatype.nexus.blobstore.restore;

import java.util.Properties;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.manager.RepositoryManager;

/**
 * Stand-in for the host's restore data: the blob's name and repository, read from its properties.
 */
public class RestoreBlobData
{
  /**
   * Property that holds the asset path of the blob.
   */
  public static final String BLOB_NAME = "blob-name";

  /**
   * Property that holds the name of the blob's repository.
   */
  public static final String REPO_NAME = "repo-name";

  private final Properties blobProperties;

  private final RepositoryManager repositoryManager;

  public RestoreBlobData(
      final Blob blob,
      final Properties blobProperties,
      final BlobStore blobStore,
      final RepositoryManager repositoryManager)
  {
    this.blobProperties = blobProperties;
    this.repositoryManager = repositoryManager;
  }

  public String getBlobName() {
    return blobProperties.getProperty(BLOB_NAME);
  }

  /**
   * The repository that the properties name, or null when it is unknown.
   */
  public Repository getRepository() {
    return repositoryManager.get(blobProperties.getProperty(REPO_NAME));
  }
}
