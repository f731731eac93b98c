/*
 * Classifies Docker V2 blob names as blobs, manifests, manifest tags, the catalog or tag lists. It
 * uses one manifest TokenParser plus fixed prefixes and names supplied by the subclass.
 */
package com.telralix.nexus.blobstore.restore.internal;

import java.util.Map;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.view.matchers.token.TokenParser;

public class DockerV2RestoreSupport
    extends ComponentSupport
{
  private TokenParser manifestTokenParser;

  private String catalogName;

  private String blobsPrefix;

  private String tagListPrefix;

  public DockerV2RestoreSupport(final TokenParser manifestTokenParser, final String catalogName, final String blobsPrefix, final String tagListPrefix) {
    this.manifestTokenParser = manifestTokenParser;
    this.catalogName = catalogName;
    this.blobsPrefix = blobsPrefix;
    this.tagListPrefix = tagListPrefix;
  }

  protected Map<String, String> parseManifest(final String blobName) {
    Map<String, String> parsedManifest = manifestTokenParser.parse(blobName);
    // A manifest match counts only when its tag token contains a colon, such as a "sha256:..."
    // digest. A plain tag like "latest" returns null here and is left for parseManifestTag.
    if (parsedManifest != null && parsedManifest.containsKey("name") &&
        parsedManifest.containsKey("tag") &&
        parsedManifest.get("tag").contains(":")) {
      return parsedManifest;
    }
    return null;
  }

  /**
   * Returns any manifest-pattern match, including digest references, so callers must try
   * parseManifest first to tell the two apart.
   */
  protected Map<String, String> parseManifestTag(final String blobName) {
    return manifestTokenParser.parse(blobName);
  }

  protected boolean isTagList(final String blobName) {
    // Both checks must hold: the configured prefix at the start and "/tags/list" at the end.
    if (blobName.startsWith(tagListPrefix) && blobName.endsWith("/tags/list")) {
      return true;
    }
    return false;
  }

  protected boolean isCatalog(final String blobName) {
    return catalogName.equals(blobName);
  }

  protected boolean isBlob(final String blobName) {
    return blobName.startsWith(blobsPrefix);
  }
}
