package org.sonatype.nexus.repository.docker.datastore.restore;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.Repository;

/**
 * Stand-in for the host's datastore Docker repair: goes over the repository's assets and logs each.
 */
public class DockerRepairComponent
    extends ComponentSupport
{
  public void updateAssets(final Repository repository) {
    repository.getAssets().forEach((path, restoredAs) -> log.info("Repaired {} ({}) in {}", path, restoredAs, repository.getName()));
  }
}
