package org.sonatype.nexus.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the host's repository: a name, the facets attached to it, and what it holds: each
 * asset's path with what it was restored as, and each component as name:tag.
 */
public class Repository
{
  private final String name;

  private final List<Object> facets = new ArrayList<>();

  private final Map<String, String> assets = new TreeMap<>();

  private final Set<String> components = new TreeSet<>();

  public Repository(final String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void attach(final Object facet) {
    facets.add(facet);
  }

  public <T> Optional<T> optionalFacet(final Class<T> type) {
    return facets.stream().filter(type::isInstance).map(type::cast).findFirst();
  }

  public <T> T facet(final Class<T> type) {
    return optionalFacet(type).orElseThrow(
        () -> new IllegalStateException("Repository " + name + " has no facet " + type.getName()));
  }

  public Map<String, String> getAssets() {
    return assets;
  }

  public Set<String> getComponents() {
    return components;
  }
}
