package com.telralix.nexus.blobstore.restore.internal;

import org.sonatype.nexus.blobstore.restore.RestoreBlobData;
import org.sonatype.nexus.repository.docker.DockerRestoreFacet;
import org.sonatype.nexus.repository.storage.AssetBlob;

/**
 * Docker restore interface with default restore method and API version specific doRestore method.
 *
 */
public interface DockerRestore
{
  /**
   * A method to restore Docker assets
   * @param assetBlob asset blob to be restored
   * @param restoreBlobData restore blob data
   */
  default void restore(final AssetBlob assetBlob, final DockerRestoreBlobData restoreBlobData) {
    // The facet is resolved from the repository recorded in the restore data, so that repository
    // must carry a DockerRestoreFacet for the restore to proceed.
    RestoreBlobData restoreBlob = restoreBlobData.getBlobData();
    DockerRestoreFacet restoreFacet = restoreBlob.getRepository().facet(DockerRestoreFacet.class);
    // The blob name doubles as the asset path that each API version matches against its own path
    // patterns.
    String path = restoreBlob.getBlobName();

    doRestore(assetBlob, restoreFacet, path);
  }

  /**
   * Docker specific restore method based on API version (v1 or v2)
   * @param assetBlob asset blob to be restored
   * @param restoreFacet restore facet to restore asset and component
   * @param path path of the assetBlob
   */
  void doRestore(AssetBlob assetBlob, DockerRestoreFacet restoreFacet, String path);

  /**
   * Determine if restoring this blob requires a component
   * @param path asset path
   * @return true if component is necessary
   */
  boolean requiresComponent(String path);
}
