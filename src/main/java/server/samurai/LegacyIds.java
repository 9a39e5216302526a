/*
 * Maps identifiers from the old server_samurai namespace to samurai_rpg. It adds registry aliases
 * so old ids resolve to current entries, and it rewrites strings and map keys inside NBT or JSON
 * trees. The migrate overloads recurse and copy a container only when something inside it changes.
 * An unchanged tree comes back as the same instance, which is how each parent level detects
 * changes by identity.
 */
package server.samurai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Dynamic;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LegacyIds {
    private LegacyIds() {}

    /**
     * Matches only at the start and is case-sensitive: "server_samurai:" is 15 characters, so
     * "server_samurai:iron_katana" becomes "samurai_rpg:iron_katana". "#server_samurai:" is 16, so
     * "#server_samurai:x" becomes "#samurai_rpg:x". Other strings are returned unchanged.
     */
    public static String current(String value) {
        if (value.startsWith("server_samurai:")) return "samurai_rpg:" + value.substring(15);
        if (value.startsWith("#server_samurai:")) return "#samurai_rpg:" + value.substring(16);
        if (value.equals("mod/server_samurai")) return "mod/samurai_rpg";
        return value;
    }

    private static void aliases(DeferredRegister<?> registry) {
        // Maps the same path under the old namespace to each current entry id; only entries
        // present at call time get an alias.
        for (var entry : registry.getEntries()) registry.addAlias(ResourceLocation.fromNamespaceAndPath(
                "server_samurai", entry.getId().getPath()), entry.getId());
    }

    public static void registerAliases() {
        aliases(Samurai.ITEMS);
        aliases(Samurai.EFFECTS);
        aliases(Samurai.PARTICLES);
        aliases(Samurai.TABS);
        aliases(SamuraiArmor.MATERIALS);
    }

    /**
     * Returns the input itself when nothing changed, so callers compare by identity.
     */
    public static Tag migrate(Tag value) {
        if (value instanceof StringTag string) {
            String converted = current(string.getAsString());
            return converted.equals(string.getAsString()) ? value : StringTag.valueOf(converted);
        }
        if (value instanceof CompoundTag compound) {
            // The copy is made lazily on the first change, and the loop keeps reading the original
            // compound, so removing and adding keys in the copy doesn't affect iteration.
            CompoundTag migrated = null;
            for (String key : compound.getAllKeys()) {
                String converted = current(key);
                // Both the key and its value are migrated.
                Tag child = compound.get(key), tag = migrate(child);
                if (converted.equals(key) && tag == child) continue;
                if (migrated == null) migrated = compound.copy();
                migrated.remove(key);
                // When the converted key already exists in the original, the old-namespace entry
                // is dropped and the existing one wins; for example "server_samurai:a" is
                // discarded if "samurai_rpg:a" is present.
                if (converted.equals(key) || !compound.contains(converted)) migrated.put(converted, tag);
            }
            return migrated == null ? value : migrated;
        }
        if (value instanceof ListTag list) {
            ListTag migrated = null;
            // Elements are replaced by index in the copy, so list order and length are kept.
            for (int i = 0; i < list.size(); i++) {
                Tag child = list.get(i), tag = migrate(child);
                if (child != tag) {
                    if (migrated == null) migrated = list.copy();
                    migrated.set(i, tag);
                }
            }
            return migrated == null ? value : migrated;
        }
        return value;
    }

    /**
     * Mirrors the Tag version for Gson trees, including the lazy deep copy and the same rule when
     * keys collide.
     */
    public static JsonElement migrate(JsonElement value) {
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            String string = value.getAsString(), converted = current(string);
            return string.equals(converted) ? value : new JsonPrimitive(converted);
        }
        if (value.isJsonObject()) {
            JsonObject migrated = null, object = value.getAsJsonObject();
            for (var entry : object.entrySet()) {
                String converted = current(entry.getKey());
                JsonElement child = migrate(entry.getValue());
                if (converted.equals(entry.getKey()) && child == entry.getValue()) continue;
                if (migrated == null) migrated = object.deepCopy();
                migrated.remove(entry.getKey());
                // Same collision rule as for compounds: an existing converted key keeps its value.
                if (converted.equals(entry.getKey()) || !object.has(converted)) migrated.add(converted, child);
            }
            return migrated == null ? value : migrated;
        }
        if (value.isJsonArray()) {
            JsonArray migrated = null, array = value.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                JsonElement child = array.get(i), element = migrate(child);
                if (child != element) {
                    if (migrated == null) migrated = array.deepCopy();
                    migrated.set(i, element);
                }
            }
            return migrated == null ? value : migrated;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Dynamic<T> migrate(Dynamic<T> dynamic) {
        Object value = dynamic.getValue();
        if (value instanceof Tag tag) return new Dynamic<>(dynamic.getOps(), (T) migrate(tag));
        if (value instanceof JsonElement element) return new Dynamic<>(dynamic.getOps(), (T) migrate(element));
        return dynamic;
    }
}
