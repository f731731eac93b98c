/*
 * Restores Docker V2 assets by classifying a blob name and calling the matching DockerRestoreFacet
 * method. Shared blobs are checked first, then digest manifests, tagged manifests, the catalog and
 * tag lists, and the first match wins. The class is bound under "v2", the key the strategy
 * expects.
 */
package com.telralix.nexus.blobstore.restore.internal.datastore;

import com.telralix.nexus.blobstore.restore.internal.DockerV2RestoreSupport;

import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.repository.docker.datastore.restore.DockerRestoreFacet;
import org.sonatype.nexus.repository.view.matchers.token.TokenParser;

@Singleton
@Named(DockerV2Restore.NAME)
public class DockerV2Restore
    extends DockerV2RestoreSupport
    implements DockerRestore
{
  static final String NAME = "v2";

  private static final String BLOBS_PREFIX = "/v2/-/blobs/";

  private static final String CATALOG_NAME = "/v2/_catalog";

  private static final TokenParser manifestTokenParser = new TokenParser(
      "/v2/{name:.+}/manifests/{tag}");

  /**
   * Used together with the "/tags/list" suffix test, so any path under "/v2" ending that way
   * counts as a tag list.
   */
  private static final String TAG_LIST_PREFIX = "/v2";

  public DockerV2Restore() {
    super(manifestTokenParser, CATALOG_NAME, BLOBS_PREFIX, TAG_LIST_PREFIX);
  }

  @Override
  public void doRestore(final Blob blob, final DockerRestoreFacet facet, final String blobName) {
    // Content under "/v2/-/blobs/" is recognised by prefix alone, before any manifest parsing.
    if (isBlob(blobName)) {
      facet.restoreV2Blob(blobName, blob);
    }
    else {
      Map<String, String> token;
      // A digest reference, such as tag "sha256:abc", restores the manifest itself. A plain tag,
      // such as "latest", falls through to restoreV2Tag, which gets the name and tag but not the
      // blob name.
      if ((token = parseManifest(blobName)) != null) {
        facet.restoreV2Manifest(blobName, blob, token.get("name"));
      }
      else if ((token = parseManifestTag(blobName)) != null) {
        facet.restoreV2Tag(blob, token.get("name"), token.get("tag"));
      }
      else if (isCatalog(blobName)) {
        facet.restoreV2Catalog(blobName, blob);
      }
      else if (isTagList(blobName)) {
        facet.restoreV2TagsList(blobName, blob);
      }
      else {
        log.warn("Unable to determine the asset type for restore {}", blobName);
      }
    }
  }

  @Override
  public boolean requiresComponent(String blobName) {
    // Any manifest path needs a component, whether its reference is a plain tag or a digest;
    // blobs, the catalog and tag lists do not.
    if (parseManifestTag(blobName) != null) {
      return true;
    }
    return false;
  }
}
