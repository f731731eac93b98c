/*
 * Sorts Docker V1 blob names into asset kinds by matching them against four TokenParser patterns
 * that the subclass passes in. Subclasses call the parse and is methods in turn to choose a
 * restore action. A parse method returns the token map on a match and null otherwise. The layer
 * methods share one parser and split its matches by the extension token, so any name that parser
 * accepts satisfies exactly one of ancestry, layer content or other metadata.
 */
package com.telralix.nexus.blobstore.restore.internal;

import java.util.Map;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.view.matchers.token.TokenParser;

public class DockerV1RestoreSupport
    extends ComponentSupport
{
  /**
   * Token keys that callers read from the maps returned by the layer and tag parsers.
   */
  protected static final String EXTENSION = "extension";

  protected static final String ID = "id";

  private TokenParser tagParser;

  private TokenParser tagsParser;

  private TokenParser layerMetadataParser;

  private TokenParser imagesTokenParser;

  protected DockerV1RestoreSupport(final TokenParser tagParser, final TokenParser tagsParser, final TokenParser layerMetadataParser,
                                   final TokenParser imagesTokenParser) {
    this.tagParser = tagParser;
    this.tagsParser = tagsParser;
    this.layerMetadataParser = layerMetadataParser;
    this.imagesTokenParser = imagesTokenParser;
  }

  protected Map<String, String> parseTag(final String blobName) {
    return tagParser.parse(blobName);
  }

  protected boolean isTags(final String blobName) {
    // A non-null parse result means the name matched the tags pattern; the tokens themselves are
    // discarded.
    if (tagsParser.parse(blobName) != null) {
      return true;
    }

    return false;
  }

  /**
   * Parses the ancestry url.
   */
  protected Map<String, String> parseLayerAncestry(final String blobName) {
    Map<String, String> parsed = layerMetadataParser.parse(blobName);
    // Only the extension value "ancestry" is accepted here, so "layer" and every other extension
    // fall through to the sibling methods.
    if (parsed != null && isExtensionLayer(parsed.get(EXTENSION), "ancestry")) {
      return parsed;
    }
    return null;
  }

  /**
   * Parses the layer urls for content of type "layer".
   */
  protected Map<String, String> parseLayerContent(final String blobName) {
    Map<String, String> parsed = layerMetadataParser.parse(blobName);
    if (parsed != null && isExtensionLayer(parsed.get(EXTENSION), "layer")) {
      return parsed;
    }
    return null;
  }

  /**
   * Parses the layer urls for content other than "layer" or "ancestry".
   */
  protected Map<String, String> parseLayerMetadata(final String blobName) {
    Map<String, String> parsed = layerMetadataParser.parse(blobName);
    // This is the complement of the two methods above: any extension other than "layer" or
    // "ancestry", for example "json", is accepted. An absent extension token is also accepted,
    // because isExtensionLayer returns false for null.
    if (parsed != null && !isExtensionLayer(parsed.get(EXTENSION), "layer", "ancestry")) {
      return parsed;
    }
    return null;
  }

  protected boolean isImages(final String blobName) {
    if (imagesTokenParser.parse(blobName) != null) {
      return true;
    }
    return false;
  }

  /**
   * The comparison calls equals on the expected names, so a null actualName yields false rather
   * than throwing.
   */
  private boolean isExtensionLayer(final String actualName, final String... names) {
    for (String name : names) {
      if (name.equals(actualName)) {
        return true;
      }
    }
    return false;
  }
}
