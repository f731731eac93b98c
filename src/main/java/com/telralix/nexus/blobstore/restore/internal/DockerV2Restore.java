package com.telralix.nexus.blobstore.restore.internal;

import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.docker.DockerRestoreFacet;
import org.sonatype.nexus.repository.storage.AssetBlob;
import org.sonatype.nexus.repository.view.matchers.token.TokenParser;

/**
 * Docker V2 Restore implementation with restore methods for each asset type
 *
 */
@Singleton
@Named(DockerV2Restore.NAME)
public class DockerV2Restore
    extends ComponentSupport
    implements DockerRestore
{
  /**
   * Injection name used to pick this implementation for v2 paths.
   */
  public static final String NAME = "v2";

  /**
   * Blob paths share this fixed prefix and are matched before the manifest pattern, so a blob path
   * is never treated as a manifest.
   */
  private static final String BLOBS_PREFIX = "v2/-/blobs/";

  private static final String CATALOG_NAME = "v2/_catalog";

  /**
   * The name token allows slashes, so v2/library/busybox/manifests/latest gives name
   * library/busybox and tag latest.
   */
  private static final TokenParser manifestTokenParser = new TokenParser("v2/{name:.+}/manifests/{tag}");

  /**
   * Handle restoring various Docker v2 components
   */
  @Override
  public void doRestore(final AssetBlob assetBlob,
                        final DockerRestoreFacet restoreFacet,
                        final String path)
  {
    if (isBlob(path)) {
      restoreFacet.restoreV2Blob(path, assetBlob);
    }
    else {
      Map<String, String> parsed;
      // Must run before the tag check: both use the same parser, and a reference containing a
      // colon, such as sha256:abc, is a digest-addressed manifest, not a tag.
      if ((parsed = isManifest(path)) != null) {
        restoreFacet.restoreV2Manifest(path, assetBlob, parsed.get("name"));
      }
      else if ((parsed = isManifestTag(path)) != null) {
        // Reached only when the reference has no colon, so it is treated as a tag name.
        restoreFacet.restoreV2Tag(assetBlob, parsed.get("name"), parsed.get("tag"));
      }
      else if (isCatalog(path)) {
        restoreFacet.restoreV2Catalog(path, assetBlob);
      }
      else if (isTagList(path)) {
        restoreFacet.restoreV2TagsList(path, assetBlob);
      }
      else {
        log.warn("Unable to determine the asset type for restore {}", path);
      }
    }
  }

  /**
   * If the given path is for a Docker v2 manifest map will be returned
   * @param path asset path
   * @return manifest token map or null if not a manifest asset
   */
  private Map<String, String> isManifest(final String path) {
    Map<String, String> parsed = manifestTokenParser.parse(path);
    // A parsed result always contains both keys; the colon in the reference is what makes it a
    // manifest.
    if (parsed != null && parsed.containsKey("name") && parsed.containsKey("tag") &&
        parsed.get("tag").contains(":")) {
      return parsed;
    }
    return null;
  }

  @Override
  public boolean requiresComponent(final String path) {
    // Any manifest path counts here, digest or tag, since the same parser is used without the
    // colon check.
    if (isManifestTag(path) != null) {
      return true;
    }
    return false;
  }

  /**
   * If the given path is for a Docker v2 tag map will be returned
   * @param path asset path
   * @return tag token map or null if not a tag asset
   */
  private Map<String, String> isManifestTag(final String path) {
    return manifestTokenParser.parse(path);
  }

  /**
   * Determine if the given path is a Docker v2 tags list asset
   * @param path asset path
   * @return true if the given path is a tags list asset
   */
  private boolean isTagList(final String path) {
    // Plain string checks; any v2 path ending in /tags/list matches, whatever the repository name.
    if (path.startsWith("v2/") && path.endsWith("/tags/list")) {
      return true;
    }
    return false;
  }

  /**
   * Determine if the given path is a Docker v2 catalog asset
   * @param path asset path
   * @return true if the given path is a catalog asset
   */
  private boolean isCatalog(final String path) {
    return CATALOG_NAME.equals(path);
  }

  /**
   * Determine if the given path is a Docker v2 blob asset
   * @param path asset path
   * @return true if the given path is a blob asset
   */
  private boolean isBlob(final String path) {
    return path.startsWith(BLOBS_PREFIX);
  }
}
