/*
 * Tests DockerRestoreBlobStrategy against in-memory repositories. Each test feeds blobs whose
 * properties name a repository and an asset path, then checks the repository's asset map (path to
 * what it was restored as) and its component set. The strategy is built from a map of restorers
 * keyed by name, and the constructor attaches the restore facet to docker only. The repair
 * component is overridden to record the repositories it is handed, so calls to after() can be
 * observed.
 */
package com.telralix.nexus.blobstore.restore.internal.datastore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import org.junit.Test;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.restore.RestoreBlobData;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.docker.datastore.restore.DockerRepairComponent;
import org.sonatype.nexus.repository.docker.datastore.restore.DockerRestoreFacet;
import org.sonatype.nexus.repository.manager.RepositoryManager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DockerRestoreBlobStrategyTest
{
  /**
   * The repository the tests expect blobs to be restored into; it gets its restore facet in the
   * constructor.
   */
  private final Repository docker = new Repository("docker-hosted");

  /**
   * Known to the repository manager but given no restore facet; skipsWhatItCannotRestore expects
   * blobs naming it to leave it empty.
   */
  private final Repository raw = new Repository("raw-hosted");

  /**
   * Collects each repository handed to updateAssets by the repair component built in strategy(),
   * in call order.
   */
  private final List<Repository> updated = new ArrayList<>();

  /**
   * Not final, so a test can swap in a strategy with fewer restorers. This initializer runs before
   * the constructor body, so the facet reaches docker after the strategy holds it, but still
   * before any test calls it.
   */
  private DockerRestoreBlobStrategy strategy = strategy(ImmutableMap.of(
      DockerV1Restore.NAME, new DockerV1Restore(),
      DockerV2Restore.NAME, new DockerV2Restore()));

  public DockerRestoreBlobStrategyTest() {
    docker.attach(new DockerRestoreFacet(docker));
  }

  /**
   * Every strategy built here shares the same two repositories and the same updated list; only the
   * restorers map, keyed by each restorer's NAME, differs.
   */
  private DockerRestoreBlobStrategy strategy(final Map<String, DockerRestore> restorers) {
    return new DockerRestoreBlobStrategy(new RepositoryManager(docker, raw), new DryRunPrefix(), restorers,
        new DockerRepairComponent()
        {
          @Override
          public void updateAssets(final Repository repository) {
            updated.add(repository);
          }
        });
  }

  /**
   * Sets the two properties a blob is read by: the asset path under BLOB_NAME and the repository
   * name under REPO_NAME.
   */
  private static Properties properties(final String repository, final String path) {
    Properties properties = new Properties();
    properties.setProperty(RestoreBlobData.BLOB_NAME, path);
    properties.setProperty(RestoreBlobData.REPO_NAME, repository);
    return properties;
  }

  /**
   * Feeds each path as its own blob, in the order given. The content is the path's UTF-8 bytes,
   * the blob store is null and dry run is off, so each recognised path should be written.
   */
  private void restore(final Repository repository, final String... paths) {
    for (String path : paths) {
      Properties properties = properties(repository.getName(), path);
      strategy.restore(properties, new Blob(properties, path.getBytes(UTF_8)), null, false);
    }
  }

  /**
   * Asks about a docker-hosted blob built from its properties alone, with null for the other three
   * arguments, so the answer these tests expect depends on the path.
   */
  private boolean isComponentRequired(final String path) {
    return strategy.isComponentRequired(new DockerRestoreBlobData(null, properties("docker-hosted", path), null, null));
  }

  @Test
  public void restoresV1Assets() {
    // Paths keep the leading slash. For example, /v1/images/abc/json is expected as layer metadata
    // with id=abc and extension=json, and only the tag path yields the component
    // library/busybox:latest.
    restore(docker, "/v1/repositories/library/busybox/images", "/v1/images/abc/json", "/v1/images/abc/layer",
        "/v1/images/abc/ancestry", "/v1/repositories/library/busybox/tags/latest",
        "/v1/repositories/library/busybox/tags");

    assertEquals(ImmutableMap.builder()
        .put("/v1/repositories/library/busybox/images", "v1 image")
        .put("/v1/images/abc/json", "v1 layer metadata id=abc extension=json")
        .put("/v1/images/abc/layer", "v1 layer content id=abc extension=layer")
        .put("/v1/images/abc/ancestry", "v1 layer ancestry id=abc extension=ancestry")
        .put("/v1/repositories/library/busybox/tags/latest", "v1 tag id=library/busybox tag=latest")
        .put("/v1/repositories/library/busybox/tags", "v1 tags")
        .build(), docker.getAssets());
    assertEquals(ImmutableSet.of("library/busybox:latest"), docker.getComponents());
  }

  @Test
  public void restoresV2AssetsTellingADigestFromATag() {
    // A manifest reference starting with sha256: is a digest and restores as a manifest with no
    // component, while latest restores as a tag and adds library/busybox:latest.
    restore(docker, "/v2/-/blobs/sha256:abc", "/v2/library/busybox/manifests/sha256:def",
        "/v2/library/busybox/manifests/latest", "/v2/_catalog", "/v2/library/busybox/tags/list");

    assertEquals(ImmutableMap.builder()
        .put("/v2/-/blobs/sha256:abc", "v2 blob")
        .put("/v2/library/busybox/manifests/sha256:def", "v2 manifest name=library/busybox")
        .put("/v2/library/busybox/manifests/latest", "v2 tag name=library/busybox tag=latest")
        .put("/v2/_catalog", "v2 catalog")
        .put("/v2/library/busybox/tags/list", "v2 tags list")
        .build(), docker.getAssets());
    assertEquals(ImmutableSet.of("library/busybox:latest"), docker.getComponents());
  }

  @Test
  public void skipsWhatItCannotRestore() {
    // One skip case per step: a repository with no restore facet, an unknown v3 version, then
    // strategies holding only the V1 or only the V2 restorer. For the last two the test expects
    // nothing either, even for the version whose restorer is present.
    restore(raw, "/v2/_catalog");
    restore(docker, "/v3/library/busybox/tags/list");
    strategy = strategy(ImmutableMap.of(DockerV1Restore.NAME, new DockerV1Restore()));
    restore(docker, "/v1/repositories/library/busybox/images");
    strategy = strategy(ImmutableMap.of(DockerV2Restore.NAME, new DockerV2Restore()));
    restore(docker, "/v2/_catalog");

    assertTrue(raw.getAssets().isEmpty());
    assertTrue(docker.getAssets().isEmpty());
  }

  @Test
  public void afterUpdatesAssetsOnlyWhenAsked() {
    // With false, updateAssets must not be called; with true it is called once, for the repository
    // given.
    strategy.after(false, docker);
    assertTrue(updated.isEmpty());

    strategy.after(true, docker);
    assertEquals(List.of(docker), updated);
  }

  @Test
  public void onlyTagsAndManifestsRequireAComponent() {
    // Both v1 tag paths and a v2 digest manifest need a component. Layer metadata and the catalog
    // do not, and a v3 path gives false even though it names a manifest.
    assertTrue(isComponentRequired("/v1/repositories/library/busybox/tags/latest"));
    assertTrue(isComponentRequired("/v1/repositories/library/busybox/tags"));
    assertTrue(isComponentRequired("/v2/library/busybox/manifests/sha256:def"));
    assertFalse(isComponentRequired("/v1/images/abc/json"));
    assertFalse(isComponentRequired("/v2/_catalog"));
    assertFalse(isComponentRequired("/v3/library/busybox/manifests/latest"));
  }

  @Test
  public void versionIsTheSegmentAfterTheLeadingSlash() {
    // The version is the text between the leading slash and the next one; "/v2" has no second
    // slash and gives null.
    assertEquals("v2", strategy.extractDockerVersionFromPath("/v2/_catalog"));
    assertNull(strategy.extractDockerVersionFromPath("/v2"));
  }
}
