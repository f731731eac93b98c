package org.sonatype.nexus.blobstore.api;

import java.util.Properties;

/**
 * Stand-in for the host's blob: its properties and its content.
 */
public class Blob
{
  private final Properties properties;

  private final byte[] content;

  public Blob(final Properties properties, final byte[] content) {
    this.properties = properties;
    this.content = content;
  }

  public Properties getProperties() {
    return properties;
  }

  public byte[] getContent() {
    return content;
  }
}
