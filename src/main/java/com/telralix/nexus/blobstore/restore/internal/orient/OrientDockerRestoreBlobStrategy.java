/*
 * Restore strategy for Docker repositories on Orient storage, built as overrides of the
 * base-strategy hooks. canAttemptRestore requires a DockerRestoreFacet and both the v1 and v2
 * handlers. assetExists asks that facet whether an asset already exists. createAssetFromBlob picks
 * a handler from the first two characters of the blob name. componentRequired and
 * shouldDeleteAsset instead ask the handler chosen by the path's first segment. after runs the
 * Docker repair over a whole repository when updateAssets is true.
 */
package com.telralix.nexus.blobstore.restore.internal.orient;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.restore.RestoreBlobData;
import org.sonatype.nexus.blobstore.restore.orient.OrientBaseRestoreBlobStrategy;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.sonatype.nexus.common.node.NodeAccess;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.docker.DockerRestoreFacet;
import org.sonatype.nexus.repository.docker.orient.repair.DockerRepairComponent;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.storage.AssetBlob;

@Singleton
@Named("docker")
public class OrientDockerRestoreBlobStrategy
    extends OrientBaseRestoreBlobStrategy<OrientDockerRestoreBlobData>
{
  /**
   * Version handlers keyed by name, "v1" and "v2", matched against the leading part of each blob
   * name.
   */
  private final Map<String, OrientDockerRestore> restoreVersion;
  private final DockerRepairComponent dockerRepairComponent;

  @Inject
  public OrientDockerRestoreBlobStrategy(
      final NodeAccess nodeAccess,
      final RepositoryManager repositoryManager,
      final BlobStoreManager blobStoreManager,
      final DryRunPrefix dryRunPrefix,
      final Map<String, OrientDockerRestore> restoreVersion,
      final DockerRepairComponent dockerRepairComponent)
  {
    super(nodeAccess, repositoryManager, blobStoreManager, dryRunPrefix);
    this.restoreVersion = Preconditions.checkNotNull(restoreVersion);
    this.dockerRepairComponent = Preconditions.checkNotNull(dockerRepairComponent);
  }

  @Override
  protected OrientDockerRestoreBlobData createRestoreData(final RestoreBlobData blobData) {
    return new OrientDockerRestoreBlobData(blobData);
  }

  @Override
  protected boolean canAttemptRestore(final OrientDockerRestoreBlobData orientRestoreBlobData) {
    Repository repository = orientRestoreBlobData.getBlobData().getRepository();

    Optional<DockerRestoreFacet> dockerRestoreFacet = repository.optionalFacet(DockerRestoreFacet.class);
    if (!dockerRestoreFacet.isPresent()) {
      log.warn("Skipping as Docker Restore Facet not found on repository: {}", repository.getName());
      return false;
    }

    // Both handlers must be injected. When one is missing, the log reports v2 if v1 is present and
    // v1 otherwise.
    if (!restoreVersion.containsKey(OrientDockerV1Restore.NAME) || !restoreVersion.containsKey(OrientDockerV2Restore.NAME)) {
      log.error("Docker restoration of type {} is missing",
          restoreVersion.containsKey(OrientDockerV1Restore.NAME) ? OrientDockerV2Restore.NAME : OrientDockerV1Restore.NAME);
      return false;
    }

    return true;
  }

  @Override
  protected boolean componentRequired(final OrientDockerRestoreBlobData orientRestoreBlobData)
      throws IOException
  {
    String path = orientRestoreBlobData.getBlobData().getBlobName();
    String dockerVersion = extractDockerVersionFromPath(path);

    // For a path such as "v2/lib/app/manifests/latest" the key is "v2", and the v2 handler
    // decides. An unknown first segment means no component is needed.
    if (!restoreVersion.containsKey(dockerVersion) || !restoreVersion.get(dockerVersion).requiresComponent(path)) {
      return false;
    }

    return true;
  }

  @Override
  protected boolean shouldDeleteAsset(
      final OrientDockerRestoreBlobData orientRestoreBlobData,
      final RestoreBlobData blobData,
      final String path) throws IOException
  {
    // Deletion follows exactly the same rule as component handling for this blob's path.
    return componentRequired(orientRestoreBlobData);
  }

  @Override
  protected Repository getRepository(@Nonnull final OrientDockerRestoreBlobData orientRestoreBlobData) {
    return orientRestoreBlobData.getBlobData().getRepository();
  }

  @Override
  protected String getAssetPath(final OrientDockerRestoreBlobData orientRestoreBlobData) {
    return orientRestoreBlobData.getBlobData().getBlobName();
  }

  @Override
  protected boolean assetExists(final OrientDockerRestoreBlobData orientRestoreBlobData) throws IOException {
    Repository repository = orientRestoreBlobData.getBlobData().getRepository();
    // Calls facet() directly, since canAttemptRestore already turns away repositories without the
    // restore facet.
    DockerRestoreFacet dockerRestoreFacet = repository.facet(DockerRestoreFacet.class);
    if (dockerRestoreFacet.findAsset(repository, orientRestoreBlobData.getBlobData().getBlobName()) != null) {
      return true;
    }
    return false;
  }

  @Override
  protected void createAssetFromBlob(
      final AssetBlob assetBlob,
      final OrientDockerRestoreBlobData orientRestoreBlobData) throws IOException
  {
    // The version is the first two characters, so "v1/images/abc/json" gives "v1". Unlike
    // componentRequired, this does not depend on where the first slash falls.
    String version = orientRestoreBlobData.getBlobData().getBlobName().substring(0, 2);

    if (restoreVersion.containsKey(version)) {
      log.info(
          "Restoring a {} generated asset/component: {}",
          version,
          orientRestoreBlobData.getBlobData().getBlobName());
      restoreVersion.get(version).restore(assetBlob, orientRestoreBlobData);
    }
    else {
      // An unknown version is only logged, and no asset is created for this blob.
      log.error("Unable to restore Docker version {}, blob name {}", version,
          orientRestoreBlobData.getBlobData().getBlobName());
    }
  }

  @Nonnull
  protected List<HashAlgorithm> getHashAlgorithms() {
    return ImmutableList.of(HashAlgorithm.SHA1, HashAlgorithm.SHA256);
  }

  public void after(final boolean updateAssets, final Repository repository) {
    if (updateAssets) {
      // Repairs Docker package metadata across the whole repository, not only for the blobs just
      // restored.
      dockerRepairComponent.repairRepository(repository);
    }
    else {
      log.info("Updating assets disabled so not running repair of docker package metadata");
    }
  }

  @VisibleForTesting
  String extractDockerVersionFromPath(final String path) {
    // Returns the text before the first '/', e.g. "v2/-/blobs/sha256:ab" gives "v2". It returns
    // null when the path has no slash.
    int index = path.indexOf('/');
    if (index != -1) {
      return path.substring(0, index);
    }
    return null;
  }
}
