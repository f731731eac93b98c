/*
 * Restores Docker V1 assets by testing a blob name against its paths in a fixed order and calling
 * the matching DockerRestoreFacet method. The first match wins, and names that match nothing are
 * only logged. The class is bound under "v1", the key the strategy expects.
 */
package com.telralix.nexus.blobstore.restore.internal.datastore;

import com.telralix.nexus.blobstore.restore.internal.DockerV1RestoreSupport;

import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.repository.docker.datastore.restore.DockerRestoreFacet;
import org.sonatype.nexus.repository.view.matchers.token.TokenParser;

@Singleton
@Named(DockerV1Restore.NAME)
public class DockerV1Restore
    extends DockerV1RestoreSupport
    implements DockerRestore
{
  static final String NAME = "v1";

  /**
   * The ".+" in {id:.+} lets the repository id span several path segments, such as
   * "library/ubuntu".
   */
  private static final TokenParser imagesTokenParser = new TokenParser(
      "/v1/repositories/{id:.+}/images");

  private static final TokenParser layerMetadataParser = new TokenParser(
      "/v1/images/{id}/{extension}");

  private static final TokenParser tagParser = new TokenParser(
      "/v1/repositories/{id:.+}/tags/{tag}");

  private static final TokenParser tagsParser = new TokenParser(
      "/v1/repositories/{id:.+}/tags");

  public DockerV1Restore() {
    super(tagParser, tagsParser, layerMetadataParser, imagesTokenParser);
  }

  @Override
  public void doRestore(final Blob assetBlob, final DockerRestoreFacet facet, final String blobName) {
    // Image lists are checked before any layer or tag pattern.
    if (isImages(blobName)) {
      facet.restoreV1Image(blobName, assetBlob);
    }
    else {
      Map<String, String> token;
      // The three layer branches are mutually exclusive because they split one parser's matches by
      // extension, so their order does not change the result.
      if ((token = parseLayerMetadata(blobName)) != null) {
        facet.restoreV1LayerMetadata(blobName, assetBlob, token.get(ID), token.get(EXTENSION));
      }
      else if ((token = parseLayerContent(blobName)) != null) {
        facet.restoreV1LayerContent(blobName, assetBlob, token.get(ID), token.get(EXTENSION));
      }
      else if ((token = parseLayerAncestry(blobName)) != null) {
        facet.restoreV1LayerAncestry(blobName, assetBlob, token.get(ID), token.get(EXTENSION));
      }
      else if ((token = parseTag(blobName)) != null) {
        facet.restoreV1Tag(blobName, assetBlob, token.get(ID), token.get("tag"));
      }
      else if (isTags(blobName)) {
        facet.restoreV1Tags(blobName, assetBlob);
      }
      else {
        log.warn("Unable to determine the asset type for restore {}", blobName);
      }
    }
  }

  @Override
  public boolean requiresComponent(String blobName) {
    // Only tag and tags paths need a component; images and layer paths are restored as plain
    // assets.
    if (parseTag(blobName) != null || isTags(blobName)) {
      return true;
    }
    return false;
  }
}
