// Stand-in for Minecraft 1.21.1's FriendlyByteBuf: a growable byte buffer with length-limited UTF strings, written from this project's calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] bytes;
    private int writer, reader;

    public FriendlyByteBuf() { bytes = new byte[256]; }
    public FriendlyByteBuf(byte[] data) { bytes = data; writer = data.length; }

    public byte[] array() { return Arrays.copyOf(bytes, writer); }

    private void writeVarInt(int value) {
        while ((value & ~0x7f) != 0) { writeByte(value & 0x7f | 0x80); value >>>= 7; }
        writeByte(value);
    }

    private void writeByte(int value) {
        if (writer == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writer++] = (byte) value;
    }

    private int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            // A buffer that ends mid-number throws IllegalStateException here; the game's buffer
            // throws IndexOutOfBoundsException.
            if (reader >= writer || shift > 28) throw new IllegalStateException("VarInt too big or buffer ended");
            byte next = bytes[reader++];
            value |= (next & 0x7f) << shift;
            if (next >= 0) return value;
        }
    }

    /** A string of more than maxLength characters, or more than three bytes a character, cannot be written. */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // Throws IllegalStateException here, where the game throws an EncoderException with the
        // same message.
        if (text.length() > maxLength || data.length > maxLength * 3) throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        writeVarInt(data.length);
        for (byte b : data) writeByte(b);
        return this;
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        // Bad lengths throw IllegalStateException here; the game throws a DecoderException.
        if (length > maxLength * 3 || length < 0 || reader + length > writer) throw new IllegalStateException("The received encoded string buffer length is too long (" + length + ")");
        String text = new String(bytes, reader, length, StandardCharsets.UTF_8);
        reader += length;
        if (text.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }
}
