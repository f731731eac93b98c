/*
 * Gives each version-specific Docker restore one shared entry point: restore takes the repository
 * and blob name from the wrapped data, gets the repository's DockerRestoreFacet, and passes them
 * with the asset blob to doRestore.
 */
package com.telralix.nexus.blobstore.restore.internal.orient;

import org.sonatype.nexus.blobstore.restore.RestoreBlobData;
import org.sonatype.nexus.repository.docker.DockerRestoreFacet;
import org.sonatype.nexus.repository.storage.AssetBlob;

public interface OrientDockerRestore
{
  default void restore(final AssetBlob assetBlob, final OrientDockerRestoreBlobData dockerRestoreBlobData) {
    RestoreBlobData restoreBlobData = dockerRestoreBlobData.getBlobData();
    DockerRestoreFacet dockerRestoreFacet = restoreBlobData.getRepository().facet(DockerRestoreFacet.class);
    String path = restoreBlobData.getBlobName();
    doRestore(assetBlob, dockerRestoreFacet, path);
  }

  void doRestore(AssetBlob assetBlob, DockerRestoreFacet dockerRestoreFacet, String path);

  /**
   * The strategy uses this answer both for component handling and for deciding asset deletion.
   */
  boolean requiresComponent(String path);
}
