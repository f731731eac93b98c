package org.sonatype.nexus.repository.docker;

import org.sonatype.nexus.repository.Repository;

/**
 * Stand-in for the host's Docker restore facets, shared by both flavours (B is the blob type each
 * one is handed): keeps each restored asset in the repository under its path, with what it was
 * restored as; a tag also keeps the component it names.
 */
public abstract class DockerRestoreFacetSupport<B>
{
  private final Repository repository;

  private final String root;

  /**
   * @param root what the flavour's paths start with before "v2/"
   */
  protected DockerRestoreFacetSupport(final Repository repository, final String root) {
    this.repository = repository;
    this.root = root;
  }

  public void restoreV1Image(final String path, final B blob) {
    keep(path, "v1 image");
  }

  public void restoreV1LayerMetadata(final String path, final B blob, final String id, final String extension) {
    keep(path, "v1 layer metadata id=" + id + " extension=" + extension);
  }

  public void restoreV1LayerContent(final String path, final B blob, final String id, final String extension) {
    keep(path, "v1 layer content id=" + id + " extension=" + extension);
  }

  public void restoreV1LayerAncestry(final String path, final B blob, final String id, final String extension) {
    keep(path, "v1 layer ancestry id=" + id + " extension=" + extension);
  }

  public void restoreV1Tag(final String path, final B blob, final String id, final String tag) {
    keep(path, "v1 tag id=" + id + " tag=" + tag);
    repository.getComponents().add(id + ":" + tag);
  }

  public void restoreV1Tags(final String path, final B blob) {
    keep(path, "v1 tags");
  }

  public void restoreV2Blob(final String path, final B blob) {
    keep(path, "v2 blob");
  }

  public void restoreV2Manifest(final String path, final B blob, final String name) {
    keep(path, "v2 manifest name=" + name);
  }

  public void restoreV2Tag(final B blob, final String name, final String tag) {
    keep(root + "v2/" + name + "/manifests/" + tag, "v2 tag name=" + name + " tag=" + tag);
    repository.getComponents().add(name + ":" + tag);
  }

  public void restoreV2Catalog(final String path, final B blob) {
    keep(path, "v2 catalog");
  }

  public void restoreV2TagsList(final String path, final B blob) {
    keep(path, "v2 tags list");
  }

  private void keep(final String path, final String restoredAs) {
    repository.getAssets().put(path, restoredAs);
  }
}
