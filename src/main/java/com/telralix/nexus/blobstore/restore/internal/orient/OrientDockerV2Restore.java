/*
 * Restores Docker registry v2 blobs. Paths recognised as blobs under "v2/-/blobs/" are restored
 * first. Otherwise the manifest, manifest-tag, catalog and tag-list checks from
 * DockerV2RestoreSupport are tried in that order, and the first match picks the DockerRestoreFacet
 * call. Unmatched paths are logged and skipped. Only manifest-tag paths require a component.
 */
package com.telralix.nexus.blobstore.restore.internal.orient;

import com.telralix.nexus.blobstore.restore.internal.DockerV2RestoreSupport;

import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.docker.DockerRestoreFacet;
import org.sonatype.nexus.repository.storage.AssetBlob;
import org.sonatype.nexus.repository.view.matchers.token.TokenParser;

@Singleton
@Named(OrientDockerV2Restore.NAME)
public class OrientDockerV2Restore
    extends DockerV2RestoreSupport
    implements OrientDockerRestore
{
  public static final String NAME = "v2";

  private static final String BLOBS_PREFIX = "v2/-/blobs/";

  private static final String CATALOG_NAME = "v2/_catalog";

  /**
   * The {name:.+} pattern allows multi-segment image names, e.g. "v2/lib/app/manifests/latest"
   * gives name "lib/app" and tag "latest".
   */
  private static final TokenParser manifestTokenParser = new TokenParser("v2/{name:.+}/manifests/{tag}");

  private static final String TAG_LIST_PREFIX = "v2";

  public OrientDockerV2Restore() {
    super(manifestTokenParser, CATALOG_NAME, BLOBS_PREFIX, TAG_LIST_PREFIX);
  }

  @Override
  public void doRestore(final AssetBlob assetBlob, final DockerRestoreFacet dockerRestoreFacet, final String path) {
    if (isBlob(path)) {
      dockerRestoreFacet.restoreV2Blob(path, assetBlob);
      return;
    }

    Map<String, String> token;
    if ((token = parseManifest(path)) != null) { // NOSONAR
      dockerRestoreFacet.restoreV2Manifest(path, assetBlob, token.get("name"));
    }
    else if ((token = parseManifestTag(path)) != null) { // NOSONAR
      // Tag restore gets only the blob plus the parsed name and tag, not the path.
      dockerRestoreFacet.restoreV2Tag(assetBlob, token.get("name"), token.get("tag"));
    }
    else if (isCatalog(path)) {
      dockerRestoreFacet.restoreV2Catalog(path, assetBlob);
    }
    else if (isTagList(path)) {
      dockerRestoreFacet.restoreV2TagsList(path, assetBlob);
    }
    else {
      log.warn("Unable to determine the asset type for restore {}", path);
    }
  }

  @Override
  public boolean requiresComponent(final String path) {
    // only tag versions should check component
    if (parseManifestTag(path) != null) {
      return true;
    }
    return false;
  }
}
