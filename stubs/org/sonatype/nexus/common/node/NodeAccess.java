package org.sonatype.nexus.common.node;

/**
 * Stand-in for the host's node access: only handed to the orient strategy base, which calls none
 * of it.
 */
public class NodeAccess
{
}
