// Stand-in for Minecraft's PathPackResources: a pack read from a folder (<root>/assets|data/<ns>/<path>).
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * Resolves a pack type and location to root/assets or data/namespace/path, giving a null supplier
 * when no such regular file exists; listing walks the folder in sorted path order, and namespaces
 * are simply the folder's subfolder names.
 */
public class PathPackResources extends AbstractPackResources {
    private final Path root;

    public PathPackResources(String name, Path root, boolean builtin) {
        super(name, builtin);
        this.root = root;
    }

    @Override
    public IoSupplier<InputStream> m_8017_(String... elements) {
        return open(root.resolve(String.join("/", elements)));
    }

    @Override
    public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
        return open(root.resolve(type.directory()).resolve(location.m_135827_()).resolve(location.m_135815_()));
    }

    @Override
    public void m_8031_(PackType type, String namespace, String path, ResourceOutput output) {
        Path base = root.resolve(type.directory()).resolve(namespace);
        Path folder = base.resolve(path);
        if (!Files.isDirectory(folder)) return;
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                // Files whose names are not valid ids are skipped.
                String relative = base.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                ResourceLocation location = ResourceLocation.m_135820_(namespace + ":" + relative);
                if (location != null) output.accept(location, () -> Files.newInputStream(file));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Set<String> m_5698_(PackType type) {
        Path folder = root.resolve(type.directory());
        if (!Files.isDirectory(folder)) return Set.of();
        try (Stream<Path> dirs = Files.list(folder)) {
            return dirs.filter(Files::isDirectory).map(dir -> dir.getFileName().toString()).collect(Collectors.toSet());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
    }

    private static IoSupplier<InputStream> open(Path file) {
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }
}
