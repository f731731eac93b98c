package org.sonatype.nexus.blobstore.api;

/**
 * Stand-in for the host's blob store manager: only handed to the orient strategy base, which
 * calls none of it.
 */
public class BlobStoreManager
{
}
