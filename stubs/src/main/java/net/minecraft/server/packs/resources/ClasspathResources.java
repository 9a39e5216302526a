// Host part of the stand-in resource manager: the data packs found on the class path (the mod's own resources, then
// any built-in packs added by pack finders, later ones on top), plus files a test or run overrides.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ClasspathResources implements ResourceManager {
    private final List<String> packs = new ArrayList<>(List.of(""));
    /** data/<ns>/<path> to text: files written over the packs (e.g. an edited data pack). */
    public final Map<String, String> overrides = new LinkedHashMap<>();

    public void addPack(String root) { packs.add(root + "/"); }
    public List<String> packs() { return packs; }

    /**
     * Keys here drop the folder and suffix, and values are the file text; the game's listResources
     * takes a filter predicate and keys each Resource by its full path, with folder and extension
     * included.
     */
    @Override
    public Map<ResourceLocation, String> listResources(String folder, String suffix) {
        var found = new LinkedHashMap<ResourceLocation, String>();
        for (var pack : packs) scan(pack + "data", folder, suffix, found);
        overrides.forEach((path, text) -> {
            var namespace = path.split("/")[1];
            var prefix = "data/" + namespace + "/" + folder + "/";
            if (path.startsWith(prefix) && path.endsWith(suffix))
                found.put(ResourceLocation.fromNamespaceAndPath(namespace, path.substring(prefix.length(), path.length() - suffix.length())), text);
        });
        return found;
    }

    private void scan(String dataRoot, String folder, String suffix, Map<ResourceLocation, String> found) {
        try {
            var roots = ClasspathResources.class.getClassLoader().getResources(dataRoot);
            while (roots.hasMoreElements()) {
                var url = roots.nextElement();
                Path root = url.getProtocol().equals("jar") ? jar(url.toURI()).getPath(dataRoot) : Path.of(url.toURI());
                try (var namespaces = Files.list(root)) {
                    for (var namespace : namespaces.toList()) {
                        var base = namespace.resolve(folder);
                        if (!Files.isDirectory(base)) continue;
                        try (var files = Files.walk(base)) {
                            for (var file : files.filter(f -> f.toString().endsWith(suffix)).toList()) {
                                var relative = base.relativize(file).toString().replace('\\', '/');
                                var id = ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""), relative.substring(0, relative.length() - suffix.length()));
                                found.put(id, Files.readString(file, StandardCharsets.UTF_8));
                            }
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static java.nio.file.FileSystem jar(java.net.URI uri) throws IOException {
        try { return FileSystems.getFileSystem(uri); }
        catch (java.nio.file.FileSystemNotFoundException missing) { return FileSystems.newFileSystem(uri, Map.of()); }
    }
}
