package org.sonatype.nexus.blobstore.api;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the host's file blob store: a folder holding each blob as NAME.properties (its
 * properties) beside NAME.bytes (its content).
 */
public class BlobStore
{
  private static final String PROPERTIES = ".properties";

  private final Path folder;

  public BlobStore(final Path folder) {
    this.folder = folder;
  }

  /**
   * The names of the blobs, in name order.
   */
  public List<String> getBlobIds() throws IOException {
    try (Stream<Path> files = Files.list(folder)) {
      return files.map(file -> file.getFileName().toString())
          .filter(name -> name.endsWith(PROPERTIES))
          .map(name -> name.substring(0, name.length() - PROPERTIES.length()))
          .sorted()
          .collect(Collectors.toList());
    }
  }

  public Blob get(final String blobId) throws IOException {
    Properties properties = new Properties();
    try (Reader reader = Files.newBufferedReader(folder.resolve(blobId + PROPERTIES))) {
      properties.load(reader);
    }
    return new Blob(properties, Files.readAllBytes(folder.resolve(blobId + ".bytes")));
  }
}
