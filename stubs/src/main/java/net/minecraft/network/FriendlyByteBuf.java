// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/** A byte buffer: written in order, read back in the same order. */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    /**
     * Reads and writes use separate streams, so a buffer never reads back its own writes, unlike
     * Minecraft's single Netty buffer.
     */
    private DataInputStream in;

    public FriendlyByteBuf() { }

    public FriendlyByteBuf(byte[] data) { in = new DataInputStream(new ByteArrayInputStream(data)); }

    public byte[] array() { return bytes.toByteArray(); }

    private interface Op<T> { T run() throws IOException; }
    private static <T> T io(Op<T> op) {
        try {
            return op.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FriendlyByteBuf m_130130_(int v) {
        io(() -> {
            int x = v;
            while ((x & -128) != 0) { out.writeByte(x & 127 | 128); x >>>= 7; }
            out.writeByte(x);
            return null;
        });
        return this;
    }
    public int m_130242_() {
        return io(() -> {
            int v = 0, shift = 0;
            byte b;
            do {
                b = in.readByte();
                v |= (b & 127) << shift;
                shift += 7;
                if (shift > 35) throw new RuntimeException("VarInt too big");
            } while ((b & 128) != 0);
            return v;
        });
    }
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) throw new RuntimeException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(b.length);
        io(() -> { out.write(b); return null; });
        return this;
    }
    public String m_130136_(int maxLength) {
        int len = m_130242_();
        // Takes the length unchecked and may get fewer bytes at the end of the data, while
        // Minecraft rejects a length below zero or above three times maxLength.
        byte[] b = io(() -> in.readNBytes(len));
        String s = new String(b, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new RuntimeException("The received string length is longer than maximum allowed");
        return s;
    }
    public void writeDouble(double v) { io(() -> { out.writeDouble(v); return null; }); }
    public void writeInt(int v) { io(() -> { out.writeInt(v); return null; }); }
    public void writeByte(int v) { io(() -> { out.writeByte(v); return null; }); }
    public void writeFloat(float v) { io(() -> { out.writeFloat(v); return null; }); }
    public double readDouble() { return io(in::readDouble); }
    public int readInt() { return io(in::readInt); }
    public byte readByte() { return io(in::readByte); }
    public float readFloat() { return io(in::readFloat); }
}
