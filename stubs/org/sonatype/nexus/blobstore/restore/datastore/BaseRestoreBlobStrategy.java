package org.sonatype.nexus.blobstore.restore.datastore;

import java.util.Properties;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.restore.RestoreBlobData;
import org.sonatype.nexus.blobstore.restore.RestoreBlobStrategy;
import org.sonatype.nexus.common.log.DryRunPrefix;

/**
 * Stand-in for the host's base of datastore restore strategies: restore() asks the hooks whether
 * and how a blob is restored.
 */
public abstract class BaseRestoreBlobStrategy<T extends RestoreBlobData>
    extends ComponentSupport
    implements RestoreBlobStrategy
{
  private final DryRunPrefix dryRunPrefix;

  protected BaseRestoreBlobStrategy(final DryRunPrefix dryRunPrefix) {
    this.dryRunPrefix = dryRunPrefix;
  }

  @Override
  public void restore(final Properties properties, final Blob blob, final BlobStore blobStore, final boolean isDryRun) {
    T data = createRestoreData(properties, blob, blobStore);
    if (data.getRepository() == null) {
      log.warn("Skipping blob {}: its repository is unknown", data.getBlobName());
      return;
    }
    if (!canAttemptRestore(data)) {
      return;
    }
    String path = getAssetPath(data);
    boolean componentRequired = isComponentRequired(data);
    if (isDryRun) {
      log.info("{}Would restore {}, component required: {}", dryRunPrefix.get(), path, componentRequired);
      return;
    }
    createAssetFromBlob(blob, data);
    log.info("Restored {}, component required: {}", path, componentRequired);
  }

  protected abstract T createRestoreData(Properties properties, Blob blob, BlobStore blobStore);

  protected abstract boolean canAttemptRestore(T data);

  protected abstract String getAssetPath(T data);

  protected abstract boolean isComponentRequired(T data);

  protected abstract void createAssetFromBlob(Blob blob, T data);
}
