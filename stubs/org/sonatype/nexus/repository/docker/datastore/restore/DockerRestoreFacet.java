package org.sonatype.nexus.repository.docker.datastore.restore;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.docker.DockerRestoreFacetSupport;

/**
 * Stand-in for the host's datastore Docker restore facet, on paths like "/v2/...".
 */
public class DockerRestoreFacet
    extends DockerRestoreFacetSupport<Blob>
{
  public DockerRestoreFacet(final Repository repository) {
    super(repository, "/");
  }
}
