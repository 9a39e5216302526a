// Stand-in for Minecraft's packet buffer: big-endian primitives, var-ints and length-capped UTF-8 strings.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Is either write-only or read-only, chosen by constructor, where the game's buffer wraps one
 * Netty ByteBuf that does both.
 */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream out;
    private final ByteBuffer in;

    public FriendlyByteBuf() { out = new ByteArrayOutputStream(); in = null; }
    public FriendlyByteBuf(byte[] data) { out = null; in = ByteBuffer.wrap(data); }

    public byte[] toByteArray() { return out.toByteArray(); }
    private FriendlyByteBuf put(ByteBuffer buffer) { out.write(buffer.array(), 0, buffer.position()); return this; }

    public FriendlyByteBuf writeByte(int value) { out.write(value); return this; }
    public byte readByte() { return in.get(); }
    public FriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeLong(long value) { return put(ByteBuffer.allocate(8).putLong(value)); }
    public long readLong() { return in.getLong(); }
    public FriendlyByteBuf writeFloat(float value) { return put(ByteBuffer.allocate(4).putFloat(value)); }
    public float readFloat() { return in.getFloat(); }
    public FriendlyByteBuf writeDouble(double value) { return put(ByteBuffer.allocate(8).putDouble(value)); }
    public double readDouble() { return in.getDouble(); }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) { out.write((value & 0x7F) | 0x80); value >>>= 7; }
        out.write(value);
        return this;
    }
    public int readVarInt() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = in.get();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        // Throws IllegalStateException on too long a string and skips the game's check of the
        // encoded byte length; the game throws Netty's EncoderException.
        if (value.length() > maxLength) throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        var bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.write(bytes, 0, bytes.length);
        return this;
    }
    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed");
        var bytes = new byte[length];
        in.get(bytes);
        var value = new String(bytes, StandardCharsets.UTF_8);
        if (value.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed");
        return value;
    }
}
