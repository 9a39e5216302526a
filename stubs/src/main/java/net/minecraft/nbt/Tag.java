// Stand-in for Minecraft's NBT tag interface.
package net.minecraft.nbt;

public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;

    /** The type id, one of the TAG_ constants. */
    byte getId();

    /** A deep copy; immutable tags may return themselves. */
    Tag copy();

    /** The plain text of a string tag or number, or the SNBT form of a container. */
    String getAsString();
}
