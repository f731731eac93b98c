package org.sonatype.nexus.repository.manager;

import java.util.HashMap;
import java.util.Map;

import org.sonatype.nexus.repository.Repository;

/**
 * Stand-in for the host's repository manager: its repositories by name.
 */
public class RepositoryManager
{
  private final Map<String, Repository> repositories = new HashMap<>();

  public RepositoryManager(final Repository... repositories) {
    for (Repository repository : repositories) {
      this.repositories.put(repository.getName(), repository);
    }
  }

  /**
   * The repository of that name, or null when there is none.
   */
  public Repository get(final String name) {
    return repositories.get(name);
  }
}
