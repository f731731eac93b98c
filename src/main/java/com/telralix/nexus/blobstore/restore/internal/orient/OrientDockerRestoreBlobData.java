/*
 * Wraps the generic RestoreBlobData in its own typed class for the Docker strategy, adding no
 * state or behaviour.
 */
package com.telralix.nexus.blobstore.restore.internal.orient;

import org.sonatype.nexus.blobstore.restore.RestoreBlobData;
import org.sonatype.nexus.blobstore.restore.RestoreBlobDataSupport;

public class OrientDockerRestoreBlobData
    extends RestoreBlobDataSupport
{
  public OrientDockerRestoreBlobData(final RestoreBlobData blobData) {
    super(blobData);
  }
}
