package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Minecraft's RegistryByteBuf (class_9129): the bytes of one packet, written in full
 * before they are read from the start.
 */
public class class_9129 {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private ByteBuffer reading;

    public class_9129 method_53002(int value) {
        written.writeBytes(ByteBuffer.allocate(Integer.BYTES).putInt(value).array());
        return this;
    }

    public int readInt() {
        return reading().getInt();
    }

    public class_9129 method_10814(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The length prefix here is a fixed four-byte int. Minecraft writes a VarInt and enforces
        // a maximum string length.
        method_53002(bytes.length);
        written.writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        byte[] bytes = new byte[readInt()];
        reading().get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private ByteBuffer reading() {
        if (reading == null) {
            reading = ByteBuffer.wrap(written.toByteArray());
        }
        return reading;
    }
}
