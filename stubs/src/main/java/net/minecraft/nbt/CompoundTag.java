// Stand-in for Minecraft's NBT compound tag: a mutable map of named tags.
package net.minecraft.nbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    /** Stores {@code tag} under {@code key}, returning what was there before. */
    public Tag put(String key, Tag tag) { return tags.put(Objects.requireNonNull(key, "key"), Objects.requireNonNull(tag, "tag")); }
    public Tag get(String key) { return tags.get(key); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public void remove(String key) { tags.remove(key); }
    public Set<String> getAllKeys() { return Collections.unmodifiableSet(tags.keySet()); }

    /** The stored compound itself, or a new detached empty compound when there is none. */
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag(); }

    /** The stored list itself when it is empty or holds {@code type}, otherwise a new detached empty list. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) return list;
        return new ListTag();
    }

    private long number(String key) { return tags.get(key) instanceof NumericTag number ? number.asLong() : 0; }
    public boolean getBoolean(String key) { return (byte) number(key) != 0; }
    public void putBoolean(String key, boolean value) { put(key, NumericTag.ofByte((byte) (value ? 1 : 0))); }
    public int getInt(String key) { return (int) number(key); }
    public void putInt(String key, int value) { put(key, NumericTag.ofInt(value)); }
    public long getLong(String key) { return number(key); }
    public void putLong(String key, long value) { put(key, NumericTag.ofLong(value)); }

    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }
    @Override public String getAsString() {
        return tags.entrySet().stream().map(e -> key(e.getKey()) + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
    private static String key(String key) { return key.matches("[A-Za-z0-9._+-]+") ? key : StringTag.quote(key); }
    @Override public String toString() { return getAsString(); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
