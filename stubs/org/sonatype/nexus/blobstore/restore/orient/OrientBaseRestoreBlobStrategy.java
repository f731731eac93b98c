package org.sonatype.nexus.blobstore.restore.orient;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.google.common.hash.HashCode;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.restore.RestoreBlobData;
import org.sonatype.nexus.blobstore.restore.RestoreBlobStrategy;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.sonatype.nexus.common.node.NodeAccess;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.storage.AssetBlob;

/**
 * Stand-in for the host's base of orient restore strategies: restore() asks the hooks whether and
 * how a blob is restored.
 */
public abstract class OrientBaseRestoreBlobStrategy<T>
    extends ComponentSupport
    implements RestoreBlobStrategy
{
  private final RepositoryManager repositoryManager;

  private final DryRunPrefix dryRunPrefix;

  protected OrientBaseRestoreBlobStrategy(
      final NodeAccess nodeAccess,
      final RepositoryManager repositoryManager,
      final BlobStoreManager blobStoreManager,
      final DryRunPrefix dryRunPrefix)
  {
    this.repositoryManager = repositoryManager;
    this.dryRunPrefix = dryRunPrefix;
  }

  @Override
  public void restore(final Properties properties, final Blob blob, final BlobStore blobStore, final boolean isDryRun)
      throws IOException
  {
    RestoreBlobData blobData = new RestoreBlobData(blob, properties, blobStore, repositoryManager);
    T data = createRestoreData(blobData);
    Repository repository = getRepository(data);
    if (repository == null) {
      log.warn("Skipping blob {}: its repository is unknown", blobData.getBlobName());
      return;
    }
    if (!canAttemptRestore(data)) {
      return;
    }
    String path = getAssetPath(data);
    if (assetExists(data)) {
      if (!shouldDeleteAsset(data, blobData, path)) {
        log.info("Skipping {}: the asset exists", path);
        return;
      }
      if (!isDryRun) {
        repository.getAssets().remove(path);
      }
    }
    boolean componentRequired = componentRequired(data);
    if (isDryRun) {
      log.info("{}Would restore {}, component required: {}", dryRunPrefix.get(), path, componentRequired);
      return;
    }
    Map<HashAlgorithm, HashCode> hashes = new EnumMap<>(HashAlgorithm.class);
    for (HashAlgorithm algorithm : getHashAlgorithms()) {
      hashes.put(algorithm, algorithm.function().hashBytes(blob.getContent()));
    }
    createAssetFromBlob(new AssetBlob(blob, hashes), data);
    log.info("Restored {}, component required: {}", path, componentRequired);
  }

  protected abstract T createRestoreData(RestoreBlobData blobData);

  protected abstract boolean canAttemptRestore(T data);

  protected abstract boolean componentRequired(T data) throws IOException;

  protected abstract boolean shouldDeleteAsset(T data, RestoreBlobData blobData, String path) throws IOException;

  protected abstract Repository getRepository(T data);

  protected abstract String getAssetPath(T data);

  protected abstract boolean assetExists(T data) throws IOException;

  protected abstract void createAssetFromBlob(AssetBlob assetBlob, T data) throws IOException;

  protected abstract List<HashAlgorithm> getHashAlgorithms();
}
