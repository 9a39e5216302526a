// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.stream.Stream;

/**
 * Overrides get, set, createList, getStream and getStringValue, where the game's NbtOps implements
 * every DynamicOps operation, numbers and maps included.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override public DataResult<Tag> get(Tag input, String key) {
        if (!(input instanceof CompoundTag compound)) return DataResult.error(() -> "Not a compound: " + input);
        Tag field = compound.get(key);
        return field == null ? DataResult.error(() -> "No key " + key + " in " + input) : DataResult.success(field);
    }

    @Override public Tag set(Tag input, String key, Tag value) {
        if (!(input instanceof CompoundTag compound)) return input;
        CompoundTag result = new CompoundTag();
        for (String name : compound.getAllKeys()) result.put(name, compound.get(name));
        result.put(key, value);
        return result;
    }

    @Override public Tag createList(Stream<Tag> elements) {
        ListTag list = new ListTag();
        elements.forEachOrdered(list::add);
        return list;
    }

    @Override public DataResult<Stream<Tag>> getStream(Tag input) {
        if (!(input instanceof ListTag list)) return DataResult.error(() -> "Not a list: " + input);
        return DataResult.success(list.stream());
    }

    @Override public DataResult<String> getStringValue(Tag input) {
        if (input instanceof StringTag string) return DataResult.success(string.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override public String toString() { return "NBT"; }
}
