/*
 * Restores Docker repository metadata from blobs, registered under the name "docker". It overrides
 * the BaseRestoreBlobStrategy hooks: it builds DockerRestoreBlobData per blob, checks that the
 * repository has a DockerRestoreFacet, and sends each blob to a DockerRestore picked from the
 * injected map by the version segment of its name. after can then ask DockerRepairComponent to
 * repair the repository's assets.
 */
package com.telralix.nexus.blobstore.restore.internal.datastore;

import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.restore.datastore.BaseRestoreBlobStrategy;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.docker.datastore.restore.DockerRepairComponent;
import org.sonatype.nexus.repository.docker.datastore.restore.DockerRestoreFacet;
import org.sonatype.nexus.repository.manager.RepositoryManager;

/**
 * Docker Restore metadata by checking the docker blob stores for missing db
 * entries
 */
@Singleton
@Named("docker")
public class DockerRestoreBlobStrategy
    extends BaseRestoreBlobStrategy<DockerRestoreBlobData>
{
  private final DockerRepairComponent dockerRepairComponent;

  private final RepositoryManager repositoryManager;

  /**
   * Keyed by each DockerRestore's named binding; canAttemptRestore needs both "v1" and "v2" to be
   * present.
   */
  private final Map<String, DockerRestore> restoreVersion;

  @Inject
  protected DockerRestoreBlobStrategy(
      final RepositoryManager repositoryManager,
      final DryRunPrefix dryRunPrefix,
      final Map<String, DockerRestore> restoreVersion,
      final DockerRepairComponent dockerRepairComponent)
  {
    super(dryRunPrefix);

    this.restoreVersion = Preconditions.checkNotNull(restoreVersion);
    this.dockerRepairComponent = Preconditions.checkNotNull(dockerRepairComponent);
    this.repositoryManager = repositoryManager;
  }

  @Override
  protected boolean canAttemptRestore(@Nonnull final DockerRestoreBlobData data) {
    Repository repository = data.getRepository();
    Optional<DockerRestoreFacet> dockerRestoreFacet = repository.optionalFacet(DockerRestoreFacet.class);
    if (!dockerRestoreFacet.isPresent()) {
      log.warn("Skipping as Docker Restore Facet not found on repository: {}", repository.getName());
      return false;
    }
    // Both versions must be registered, otherwise every blob is refused, even one whose own
    // version is available.
    if (restoreVersion.containsKey(DockerV1Restore.NAME) && restoreVersion.containsKey(DockerV2Restore.NAME)) {
      return true;
    }
    log.error("Docker restoration is missing");
    return false;
  }

  @Override
  protected void createAssetFromBlob(final Blob blob, final DockerRestoreBlobData data) {
    // Takes the two characters after the leading slash: "/v2/-/blobs/x" gives "v2". A name shorter
    // than three characters throws StringIndexOutOfBoundsException. An unknown result, such as
    // "v3", is logged and skipped.
    String version = data.getBlobName().substring(1, 3);
    if (restoreVersion.containsKey(version)) {
      log.info("Restoring a {} generated asset/component: {}", version, data.getBlobName());
      restoreVersion.get(version).restore(blob, data);
    }
    else {
      log.error("Unable to restore Docker version {}, blob name {}", version, data.getBlobName());
    }
  }

  @Override
  protected String getAssetPath(@Nonnull final DockerRestoreBlobData data) {
    return data.getBlobName();
  }

  @Override
  protected DockerRestoreBlobData createRestoreData(
      final Properties properties, final Blob blob, final BlobStore blobStore)
  {
    return new DockerRestoreBlobData(blob, properties, blobStore, repositoryManager);
  }

  @Override
  protected boolean isComponentRequired(final DockerRestoreBlobData data) {
    String path = data.getBlobName();
    // Unlike createAssetFromBlob, this reads up to the second slash, so "/v1/images/abc/json"
    // gives "v1". The result is true only when a registered restorer's requiresComponent accepts
    // the full path.
    String dockerVersion = extractDockerVersionFromPath(path);

    if (restoreVersion.containsKey(dockerVersion) && restoreVersion.get(dockerVersion).requiresComponent(path)) {
      return true;
    }
    return false;
  }

  /**
   * When updateAssets is false, no repair runs and only an info message is logged.
   */
  public void after(final boolean updateAssets, final Repository repository) {
    if (updateAssets) {
      dockerRepairComponent.updateAssets(repository);
    }
    else {
      log.info("Updating assets disabled so not running repair of docker package metadata");
    }
  }

  String extractDockerVersionFromPath(String path) {
    // The search starts at index 1 to skip the leading slash. For example, "/v2/_catalog" finds a
    // slash at index 3 and returns "v2", while "/v2" has no second slash and returns null.
    int index = path.indexOf('/', 1);
    if (index != -1) {
      return path.substring(1, index);
    }
    return null;
  }
}
