package com.telralix.nexus.blobstore.restore.internal;

import org.sonatype.nexus.blobstore.restore.RestoreBlobData;
import org.sonatype.nexus.blobstore.restore.RestoreBlobDataSupport;

/**
 * Docker restore blob data support
 *
 */
public class DockerRestoreBlobData
    extends RestoreBlobDataSupport
{

  /**
   * Constructor
   * @param blobData Restore blob data
   */
  public DockerRestoreBlobData(final RestoreBlobData blobData) {
    // Only wraps the generic restore data so Docker restores have their own type; all state lives
    // in the support class.
    super(blobData);
  }
}
