package com.telralix.nexus.blobstore.restore.example;

import java.nio.file.Paths;
import java.util.List;

import javax.inject.Named;

import com.telralix.nexus.blobstore.restore.internal.datastore.DockerRestore;
import com.telralix.nexus.blobstore.restore.internal.datastore.DockerRestoreBlobStrategy;
import com.telralix.nexus.blobstore.restore.internal.datastore.DockerV1Restore;
import com.telralix.nexus.blobstore.restore.internal.datastore.DockerV2Restore;
import com.telralix.nexus.blobstore.restore.internal.orient.OrientDockerRestore;
import com.telralix.nexus.blobstore.restore.internal.orient.OrientDockerRestoreBlobStrategy;
import com.telralix.nexus.blobstore.restore.internal.orient.OrientDockerV1Restore;
import com.telralix.nexus.blobstore.restore.internal.orient.OrientDockerV2Restore;
import com.google.inject.Binder;
import com.google.inject.Guice;
import com.google.inject.multibindings.MapBinder;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.restore.RestoreBlobStrategy;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.docker.DockerRestoreFacet;
import org.sonatype.nexus.repository.manager.RepositoryManager;

/**
 * Plays the host's part, and is not part of the plug-in: creates the named strategy with Guice as
 * the host's injector would, hands it every blob of a folder blob store as the host's reconcile
 * task does, then prints what the Docker repository holds.
 * Arguments: orient|datastore BLOB_FOLDER [--dry-run]
 */
public final class ReconcileExample
{
  public static void main(final String[] args) throws Exception {
    if (args.length < 2 || !List.of("orient", "datastore").contains(args[0])) {
      System.err.println("Arguments: orient|datastore BLOB_FOLDER [--dry-run]");
      System.exit(2);
    }
    boolean orient = args[0].equals("orient");
    boolean dryRun = args.length > 2 && args[2].equals("--dry-run");

    Repository docker = new Repository("docker-hosted");
    docker.attach(orient ? new DockerRestoreFacet(docker)
        : new org.sonatype.nexus.repository.docker.datastore.restore.DockerRestoreFacet(docker));
    RepositoryManager repositoryManager = new RepositoryManager(docker, new Repository("raw-hosted"));

    Class<? extends RestoreBlobStrategy> strategyType =
        orient ? OrientDockerRestoreBlobStrategy.class : DockerRestoreBlobStrategy.class;
    RestoreBlobStrategy strategy = Guice.createInjector(binder -> {
      binder.bind(RepositoryManager.class).toInstance(repositoryManager);
      if (orient) {
        bindRestorers(binder, OrientDockerRestore.class, OrientDockerV1Restore.class, OrientDockerV2Restore.class);
      }
      else {
        bindRestorers(binder, DockerRestore.class, DockerV1Restore.class, DockerV2Restore.class);
      }
    }).getInstance(strategyType);

    BlobStore blobStore = new BlobStore(Paths.get(args[1]));
    for (String blobId : blobStore.getBlobIds()) {
      Blob blob = blobStore.get(blobId);
      strategy.restore(blob.getProperties(), blob, blobStore, dryRun);
    }
    strategy.after(!dryRun, docker);

    docker.getAssets().forEach((path, restoredAs) -> System.out.println("asset " + path + ": " + restoredAs));
    docker.getComponents().forEach(component -> System.out.println("component " + component));
  }

  /**
   * Keys each restorer by its @Named value, as the host's injector does.
   */
  private static <T> void bindRestorers(
      final Binder binder,
      final Class<T> type,
      final Class<? extends T> v1,
      final Class<? extends T> v2)
  {
    MapBinder<String, T> restorers = MapBinder.newMapBinder(binder, String.class, type);
    for (Class<? extends T> restorer : List.of(v1, v2)) {
      restorers.addBinding(restorer.getAnnotation(Named.class).value()).to(restorer);
    }
  }
}
