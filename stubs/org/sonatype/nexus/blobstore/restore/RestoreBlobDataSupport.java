package org.sonatype.nexus.blobstore.restore;

/**
 * Stand-in for the host's base of format-specific restore data wrapping the generic one.
 */
public class RestoreBlobDataSupport
{
  private final RestoreBlobData blobData;

  public RestoreBlobDataSupport(final RestoreBlobData blobData) {
    this.blobData = blobData;
  }

  public RestoreBlobData getBlobData() {
    return blobData;
  }
}
