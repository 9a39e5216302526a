// Stand-in for Minecraft's NBT list tag: a mutable list whose elements share one tag type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Offers the List methods and getElementType but not the game's typed getters such as
 * getCompound(int).
 */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> elements = new ArrayList<>();

    public ListTag() {}

    /** The type id shared by the elements, or TAG_END while the list is empty. */
    public int getElementType() { return elements.isEmpty() ? TAG_END : elements.get(0).getId(); }

    private void check(Tag tag, boolean replacingOnly) {
        Objects.requireNonNull(tag, "tag");
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Cannot add an end tag to a list");
        if (elements.isEmpty() || replacingOnly && elements.size() == 1) return;
        if (tag.getId() != getElementType())
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + getElementType());
    }

    @Override public Tag get(int index) { return elements.get(index); }
    @Override public int size() { return elements.size(); }
    @Override public Tag set(int index, Tag tag) {
        Objects.checkIndex(index, elements.size());
        check(tag, true);
        return elements.set(index, tag);
    }
    @Override public void add(int index, Tag tag) {
        check(tag, false);
        elements.add(index, tag);
        modCount++;
    }
    @Override public Tag remove(int index) {
        modCount++;
        return elements.remove(index);
    }

    @Override public byte getId() { return TAG_LIST; }
    @Override public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : elements) copy.elements.add(tag.copy());
        return copy;
    }
    @Override public String getAsString() { return elements.stream().map(Object::toString).collect(Collectors.joining(",", "[", "]")); }
    @Override public String toString() { return getAsString(); }
    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.elements.equals(elements); }
    @Override public int hashCode() { return elements.hashCode(); }
}
