package com.telralix.nexus.blobstore.restore.internal;

import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.docker.DockerRestoreFacet;
import org.sonatype.nexus.repository.storage.AssetBlob;
import org.sonatype.nexus.repository.view.matchers.token.TokenParser;

/**
 * Docker V1 Restore implementation with restore methods for each asset type
 *
 */
@Singleton
@Named(DockerV1Restore.NAME)
public class DockerV1Restore
    extends ComponentSupport
    implements DockerRestore
{
  /**
   * Injection name used to pick this implementation for v1 paths.
   */
  public static final String NAME = "v1";

  private static final String EXTENSION = "extension";

  private static final String ID = "id";

  /**
   * The id token allows slashes, so a namespaced repository such as library/busybox matches as one
   * id.
   */
  private static final TokenParser imagesTokenParser = new TokenParser("v1/repositories/{id:.+}/images");

  /**
   * The id token here has no pattern and so cannot span a slash; a path like v1/images/abc/json
   * yields id abc and extension json.
   */
  private static final TokenParser layerMetadataParser = new TokenParser("v1/images/{id}/{extension}");

  private static final TokenParser tagParser = new TokenParser("v1/repositories/{id:.+}/tags/{tag}");

  private static final TokenParser tagsParser = new TokenParser("v1/repositories/{id:.+}/tags");


  /**
   * Handle restoring various Docker v1 components
   */
  @Override
  public void doRestore(final AssetBlob assetBlob,
                        final DockerRestoreFacet restoreFacet,
                        final String path)
  {
    // Images paths are checked first because they are a separate pattern from the layer patterns
    // below.
    if (isImages(path)) {
      restoreFacet.restoreV1Image(path, assetBlob);
    }
    else {
      Map<String, String> parsed;
      // Order matters only for readability: metadata excludes the layer and ancestry extensions,
      // so the three layer checks never overlap.
      if ((parsed = isLayerMetadata(path)) != null) {
        restoreFacet.restoreV1LayerMetadata(path, assetBlob, parsed.get(ID), parsed.get(EXTENSION));
      }
      else if ((parsed = isLayerContent(path)) != null) {
        restoreFacet.restoreV1LayerContent(path, assetBlob, parsed.get(ID), parsed.get(EXTENSION));
      }
      else if ((parsed = isLayerAncestry(path)) != null) {
        restoreFacet.restoreV1LayerAncestry(path, assetBlob, parsed.get(ID), parsed.get(EXTENSION));
      }
      else if ((parsed = isTag(path)) != null) {
        restoreFacet.restoreV1Tag(path, assetBlob, parsed.get(ID), parsed.get("tag"));
      }
      else if (isTags(path)) {
        restoreFacet.restoreV1Tags(path, assetBlob);
      }
      else {
        // Unmatched paths are logged and skipped rather than failing the whole restore.
        log.warn("Unable to determine the asset type for restore {}", path);
      }
    }
  }

  @Override
  public boolean requiresComponent(final String path) {
    // Only tag and tags assets report that they need a component; layers and images do not.
    if (isTag(path) != null || isTags(path)) {
      return true;
    }
    return false;
  }

  /**
   * Determine if the given path is a Docker v1 tags asset
   * @param path asset path
   * @return true if the asset is a tags asset
   */
  private boolean isTags(final String path) {
    Map<String, String> parsed = tagsParser.parse(path);

    if (parsed != null) {
      return true;
    }
    return false;
  }

  /**
   * If the given path is for a Docker v1 tag token map will be returned
   * @param path asset path
   * @return tag asset token map or null if not a tag asset
   */
  private Map<String, String> isTag(final String path) {
    return tagParser.parse(path);
  }

  /**
   * If the given path is a ancestry layer the token map will be returned
   * @param path asset path
   * @return ancestry token map or null if not ancestry layer
   */
  private Map<String, String> isLayerAncestry(final String path) {
    Map<String, String> parsed = layerMetadataParser.parse(path);

    // Same parser as layer metadata; the extension alone tells an ancestry file apart.
    if (parsed != null && isExtensionLayer(parsed.get(EXTENSION), "ancestry")) {
      return parsed;
    }
    return null;
  }

  /**
   * If the given path is a layer the token map will be returned
   * @param path asset path
   * @return layer token map or null if not layer
   */
  private Map<String, String> isLayerContent(final String path) {
    Map<String, String> parsed = layerMetadataParser.parse(path);

    if (parsed != null && isExtensionLayer(parsed.get(EXTENSION), "layer")) {
      return parsed;
    }
    return null;
  }

  /**
   * If the given path is a layer metadata token map will be returned
   * @param path asset path
   * @return layer metadata token map or null if not layer metadata
   */
  private Map<String, String> isLayerMetadata(final String path) {
    Map<String, String> parsed = layerMetadataParser.parse(path);

    // Any extension other than layer or ancestry counts as metadata, including ones not otherwise
    // known.
    if (parsed != null && !isExtensionLayer(parsed.get(EXTENSION), "layer", "ancestry")) {
      return parsed;
    }
    return null;
  }

  /**
   * Determine if the given path is a images asset
   * @param path asset path
   * @return true if the given path is a images asset
   */
  private boolean isImages(final String path) {
    Map<String, String> parsed = imagesTokenParser.parse(path);

    if (parsed != null) {
      return true;
    }
    return false;
  }

  /**
   * Determine if the given extension matches the names
   * @param extension extension to compare
   * @param names possible names to be matched
   * @return true if extension matches a name
   */
  private boolean isExtensionLayer(final String extension, final String... names) {
    for (String name : names) {
      // Comparing from the literal side means a null extension yields false instead of throwing.
      if (name.equals(extension)) {
        return true;
      }
    }
    return false;
  }

}
