package org.sonatype.nexus.common.log;

/**
 * Stand-in for the host's prefix of dry-run log lines.
 */
public class DryRunPrefix
{
  public String get() {
    return "[dry run] ";
  }
}
