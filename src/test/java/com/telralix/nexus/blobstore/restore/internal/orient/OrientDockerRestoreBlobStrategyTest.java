/*
 * Tests OrientDockerRestoreBlobStrategy on asset paths without a leading slash. Blobs whose
 * properties name a repository and a path are restored into in-memory repositories, whose asset
 * map (path to what it was restored as) and component set are then checked. The tests also cover
 * an asset that already exists and a dry run. The constructor attaches the orient restore facet to
 * docker only, and the repair component is overridden to record each repository it is asked to
 * repair.
 */
package com.telralix.nexus.blobstore.restore.internal.orient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import org.junit.Test;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.restore.RestoreBlobData;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.sonatype.nexus.common.node.NodeAccess;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.docker.DockerRestoreFacet;
import org.sonatype.nexus.repository.docker.orient.repair.DockerRepairComponent;
import org.sonatype.nexus.repository.manager.RepositoryManager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OrientDockerRestoreBlobStrategyTest
{
  private final Repository docker = new Repository("docker-hosted");

  /**
   * Known to the repository manager but given no restore facet, so blobs naming it are expected to
   * leave it empty.
   */
  private final Repository raw = new Repository("raw-hosted");

  /**
   * Collects each repository handed to repairRepository, in call order, so after() can be checked.
   */
  private final List<Repository> repaired = new ArrayList<>();

  /**
   * Not final, so a test can swap in a strategy with fewer restorers; the constructor body
   * attaches the facet after this runs, but before any test calls it.
   */
  private OrientDockerRestoreBlobStrategy strategy = strategy(ImmutableMap.of(
      OrientDockerV1Restore.NAME, new OrientDockerV1Restore(),
      OrientDockerV2Restore.NAME, new OrientDockerV2Restore()));

  public OrientDockerRestoreBlobStrategyTest() {
    docker.attach(new DockerRestoreFacet(docker));
  }

  /**
   * Each strategy built here gets a fresh NodeAccess and BlobStoreManager and shares the two
   * repositories and the repaired list; only the restorers map, keyed by each restorer's NAME,
   * differs.
   */
  private OrientDockerRestoreBlobStrategy strategy(final Map<String, OrientDockerRestore> restorers) {
    return new OrientDockerRestoreBlobStrategy(new NodeAccess(), new RepositoryManager(docker, raw),
        new BlobStoreManager(), new DryRunPrefix(), restorers, new DockerRepairComponent()
        {
          @Override
          public void repairRepository(final Repository repository) {
            repaired.add(repository);
          }
        });
  }

  private static Properties properties(final String repository, final String path) {
    Properties properties = new Properties();
    properties.setProperty(RestoreBlobData.BLOB_NAME, path);
    properties.setProperty(RestoreBlobData.REPO_NAME, repository);
    return properties;
  }

  /**
   * Feeds each path as its own blob, in the order given, with the path's UTF-8 bytes as content
   * and a null blob store; dryRun is passed through unchanged.
   */
  private void restore(final boolean dryRun, final Repository repository, final String... paths) throws IOException {
    for (String path : paths) {
      Properties properties = properties(repository.getName(), path);
      strategy.restore(properties, new Blob(properties, path.getBytes(UTF_8)), null, dryRun);
    }
  }

  /**
   * Wraps generic restore data built from properties alone, with null for blob, blob store and
   * repository manager, so the answer these tests expect depends on the path.
   */
  private boolean componentRequired(final String path) throws IOException {
    return strategy.componentRequired(
        new OrientDockerRestoreBlobData(new RestoreBlobData(null, properties("docker-hosted", path), null, null)));
  }

  @Test
  public void restoresV1Assets() throws IOException {
    // Same shapes as the datastore test but with no leading slash. For example,
    // v1/repositories/library/busybox/tags/latest restores as a tag with id=library/busybox and
    // tag=latest, and is the only path adding a component.
    restore(false, docker, "v1/repositories/library/busybox/images", "v1/images/abc/json", "v1/images/abc/layer",
        "v1/images/abc/ancestry", "v1/repositories/library/busybox/tags/latest", "v1/repositories/library/busybox/tags");

    assertEquals(ImmutableMap.builder()
        .put("v1/repositories/library/busybox/images", "v1 image")
        .put("v1/images/abc/json", "v1 layer metadata id=abc extension=json")
        .put("v1/images/abc/layer", "v1 layer content id=abc extension=layer")
        .put("v1/images/abc/ancestry", "v1 layer ancestry id=abc extension=ancestry")
        .put("v1/repositories/library/busybox/tags/latest", "v1 tag id=library/busybox tag=latest")
        .put("v1/repositories/library/busybox/tags", "v1 tags")
        .build(), docker.getAssets());
    assertEquals(ImmutableSet.of("library/busybox:latest"), docker.getComponents());
  }

  @Test
  public void restoresV2AssetsTellingADigestFromATag() throws IOException {
    // sha256:def after manifests is a digest and restores as a manifest; latest is a tag, kept
    // under its manifests path and adding library/busybox:latest.
    restore(false, docker, "v2/-/blobs/sha256:abc", "v2/library/busybox/manifests/sha256:def",
        "v2/library/busybox/manifests/latest", "v2/_catalog", "v2/library/busybox/tags/list");

    assertEquals(ImmutableMap.builder()
        .put("v2/-/blobs/sha256:abc", "v2 blob")
        .put("v2/library/busybox/manifests/sha256:def", "v2 manifest name=library/busybox")
        .put("v2/library/busybox/manifests/latest", "v2 tag name=library/busybox tag=latest")
        .put("v2/_catalog", "v2 catalog")
        .put("v2/library/busybox/tags/list", "v2 tags list")
        .build(), docker.getAssets());
    assertEquals(ImmutableSet.of("library/busybox:latest"), docker.getComponents());
  }

  @Test
  public void skipsWhatItCannotOrNeedNotRestore() throws IOException {
    // Seeds two existing assets. The expected result keeps the v1 layer metadata as "old" but
    // replaces the v2 tag with a restored one, so an existing tag is overwritten while existing
    // layer metadata is skipped.
    docker.getAssets().put("v1/images/abc/json", "old");
    docker.getAssets().put("v2/library/busybox/manifests/latest", "old");

    restore(false, raw, "v2/_catalog");
    // v2/library/busybox/list matches no v2 shape and v3 is an unknown version; neither is
    // expected to appear.
    restore(false, docker, "v1/images/abc/json", "v2/library/busybox/manifests/latest", "v2/library/busybox/list",
        "v3/library/busybox/tags/list");
    // A strategy holding only one of the two restorers is expected to restore nothing, even for
    // the version whose restorer it holds.
    strategy = strategy(ImmutableMap.of(OrientDockerV1Restore.NAME, new OrientDockerV1Restore()));
    restore(false, docker, "v1/repositories/library/busybox/images");
    strategy = strategy(ImmutableMap.of(OrientDockerV2Restore.NAME, new OrientDockerV2Restore()));
    restore(false, docker, "v2/_catalog");

    assertTrue(raw.getAssets().isEmpty());
    assertEquals(ImmutableMap.of(
        "v1/images/abc/json", "old",
        "v2/library/busybox/manifests/latest", "v2 tag name=library/busybox tag=latest"), docker.getAssets());
  }

  @Test
  public void afterRepairsOnlyWhenAssetsAreUpdated() {
    // With false, repairRepository must not be called; with true it is called once, for the
    // repository given.
    strategy.after(false, docker);
    assertTrue(repaired.isEmpty());

    strategy.after(true, docker);
    assertEquals(List.of(docker), repaired);
  }

  @Test
  public void dryRunRestoresNothing() throws IOException {
    // The existing tag is expected to stay "old" after a dry run, and the two new paths must add
    // neither assets nor components.
    docker.getAssets().put("v2/library/busybox/manifests/latest", "old");

    restore(true, docker, "v2/-/blobs/sha256:abc", "v2/library/busybox/manifests/latest",
        "v1/repositories/library/busybox/tags/latest");

    assertEquals(ImmutableMap.of("v2/library/busybox/manifests/latest", "old"), docker.getAssets());
    assertTrue(docker.getComponents().isEmpty());
  }

  @Test
  public void onlyTagsAndManifestsRequireAComponent() throws IOException {
    // Tags and manifests, by digest or by tag, need a component. Images, layers and v2 blobs do
    // not, and a v3 path gives false even though it names a manifest.
    assertTrue(componentRequired("v1/repositories/library/busybox/tags/latest"));
    assertTrue(componentRequired("v1/repositories/library/busybox/tags"));
    assertTrue(componentRequired("v2/library/busybox/manifests/sha256:def"));
    assertTrue(componentRequired("v2/library/busybox/manifests/latest"));
    assertFalse(componentRequired("v1/repositories/library/busybox/images"));
    assertFalse(componentRequired("v1/images/abc/layer"));
    assertFalse(componentRequired("v2/-/blobs/sha256:abc"));
    assertFalse(componentRequired("v3/library/busybox/manifests/latest"));
  }

  @Test
  public void versionIsTheFirstSegmentOfThePath() {
    // The version is everything before the first slash, whatever its length, as "v10" shows; "v2"
    // with no slash gives null.
    assertEquals("v2", strategy.extractDockerVersionFromPath("v2/_catalog"));
    assertEquals("v10", strategy.extractDockerVersionFromPath("v10/_catalog"));
    assertNull(strategy.extractDockerVersionFromPath("v2"));
  }
}
