package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

/** Stand-in for Fabric Loader's ModContainer: one loaded mod, as its fabric.mod.json names it, and where it was found. */
public class ModContainer {
    private final String id;
    private final String version;
    private final Path origin;

    public ModContainer(String id, String version, Path origin) {
        this.id = id;
        this.version = version;
        this.origin = origin;
    }

    public Metadata getMetadata() {
        return new Metadata();
    }

    public Origin getOrigin() {
        return () -> List.of(origin);
    }

    public class Metadata {
        public String getId() {
            return id;
        }

        public Version getVersion() {
            return () -> version;
        }
    }

    public interface Version {
        String getFriendlyString();
    }

    public interface Origin {
        List<Path> getPaths();
    }
}
