/*
 * Restores Docker registry v1 blobs by matching the blob path against v1 layouts and calling the
 * matching DockerRestoreFacet method. The token parsers for image lists, layer metadata, tags and
 * tag lists go to DockerV1RestoreSupport. doRestore then tries its parse and is helpers in a fixed
 * order, and the first match decides the facet call. Paths that match nothing are logged and
 * skipped. Only tag and tag-list paths require a component.
 */
package com.telralix.nexus.blobstore.restore.internal.orient;

import com.telralix.nexus.blobstore.restore.internal.DockerV1RestoreSupport;

import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.docker.DockerRestoreFacet;
import org.sonatype.nexus.repository.storage.AssetBlob;
import org.sonatype.nexus.repository.view.matchers.token.TokenParser;

@Singleton
@Named(OrientDockerV1Restore.NAME)
public class OrientDockerV1Restore
    extends DockerV1RestoreSupport
    implements OrientDockerRestore
{
  public static final String NAME = "v1";

  private static final String EXTENSION = "extension";

  private static final String ID = "id";

  /**
   * The {id:.+} pattern lets a repository id span several segments, e.g.
   * "v1/repositories/lib/app/images" gives id "lib/app".
   */
  private static final TokenParser imagesTokenParser = new TokenParser("v1/repositories/{id:.+}/images");

  private static final TokenParser layerMetadataParser = new TokenParser("v1/images/{id}/{extension}");

  /**
   * For example, "v1/repositories/lib/app/tags/latest" yields id "lib/app" and tag "latest", the
   * two values handed to restoreV1Tag.
   */
  private static final TokenParser tagParser = new TokenParser("v1/repositories/{id:.+}/tags/{tag}");

  private static final TokenParser tagsParser = new TokenParser("v1/repositories/{id:.+}/tags");

  public OrientDockerV1Restore() {
    super(tagParser, tagsParser, layerMetadataParser, imagesTokenParser);
  }

  @Override
  public void doRestore(final AssetBlob assetBlob, final DockerRestoreFacet dockerRestoreFacet, final String path) {
    // Image-list paths are handled first and return early, before any token map is parsed.
    if (isImages(path)) {
      dockerRestoreFacet.restoreV1Image(path, assetBlob);
      return;
    }
    Map<String, String> token;
    if ((token = parseLayerMetadata(path)) != null) { // NOSONAR
      dockerRestoreFacet.restoreV1LayerMetadata(path, assetBlob, token.get(ID), token.get(EXTENSION));
    }
    else if ((token = parseLayerContent(path)) != null) { // NOSONAR
      dockerRestoreFacet.restoreV1LayerContent(path, assetBlob, token.get(ID), token.get(EXTENSION));
    }
    else if ((token = parseLayerAncestry(path)) != null) { // NOSONAR
      dockerRestoreFacet.restoreV1LayerAncestry(path, assetBlob, token.get(ID), token.get(EXTENSION));
    }
    else if ((token = parseTag(path)) != null) { // NOSONAR
      dockerRestoreFacet.restoreV1Tag(path, assetBlob, token.get(ID), token.get("tag"));
    }
    else if (isTags(path)) {
      dockerRestoreFacet.restoreV1Tags(path, assetBlob);
    }
    else {
      log.warn("Unable to determine the asset type for restore {}", path);
    }
  }

  @Override
  public boolean requiresComponent(final String path) {
    return parseTag(path) != null || isTags(path);
  }
}
