/*
 * Version-specific Docker restorer. restore pulls the repository's DockerRestoreFacet and the blob
 * name out of the restore data and passes them to doRestore. requiresComponent tells whether a
 * blob name maps to a component.
 */
package com.telralix.nexus.blobstore.restore.internal.datastore;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.repository.docker.datastore.restore.DockerRestoreFacet;

public interface DockerRestore
{
  default void restore(final Blob assetBlob, final DockerRestoreBlobData dockerRestoreBlobData) {
    DockerRestoreFacet facet = dockerRestoreBlobData.getRepository().facet(DockerRestoreFacet.class);
    String blobName = dockerRestoreBlobData.getBlobName();
    doRestore(assetBlob, facet, blobName);
  }

  void doRestore(Blob assetBlob, DockerRestoreFacet facet, String blobName);

  boolean requiresComponent(String blobName);
}
