package org.sonatype.goodies.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host's component base class: gives each subclass a logger named after it.
 */
public class ComponentSupport
{
  protected final Logger log = LoggerFactory.getLogger(getClass());
}
