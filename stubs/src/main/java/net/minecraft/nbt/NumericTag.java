// Stand-in for Minecraft's numeric NBT tags (byte, int and long), folded into one immutable class.
package net.minecraft.nbt;

final class NumericTag implements Tag {
    private final byte id;
    private final long value;

    private NumericTag(int id, long value) {
        this.id = (byte) id;
        this.value = value;
    }

    /**
     * Builds a new tag on each call, whereas the game's ByteTag.valueOf hands out cached shared
     * instances.
     */
    static NumericTag ofByte(byte value) { return new NumericTag(TAG_BYTE, value); }
    static NumericTag ofInt(int value) { return new NumericTag(TAG_INT, value); }
    static NumericTag ofLong(long value) { return new NumericTag(TAG_LONG, value); }

    long asLong() { return value; }

    @Override public byte getId() { return id; }
    @Override public Tag copy() { return this; }
    @Override public String getAsString() { return Long.toString(value); }
    @Override public String toString() { return value + (id == TAG_BYTE ? "b" : id == TAG_LONG ? "L" : ""); }
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value == value; }
    @Override public int hashCode() { return 31 * id + Long.hashCode(value); }
}
