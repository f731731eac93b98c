package org.sonatype.nexus.repository.docker;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.storage.AssetBlob;

/**
 * Stand-in for the host's orient Docker restore facet, on paths like "v2/...".
 */
public class DockerRestoreFacet
    extends DockerRestoreFacetSupport<AssetBlob>
{
  public DockerRestoreFacet(final Repository repository) {
    super(repository, "");
  }

  /**
   * What the asset at the path was restored as, or null when there is none.
   */
  public String findAsset(final Repository repository, final String path) {
    return repository.getAssets().get(path);
  }
}
