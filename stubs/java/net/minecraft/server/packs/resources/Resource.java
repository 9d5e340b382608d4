// Stand-in for Minecraft's Resource: one file found in a pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Only the stream, whereas Minecraft's Resource also knows its pack.
 */
public class Resource {
    private final IoSupplier<InputStream> stream;

    public Resource(IoSupplier<InputStream> stream) {
        this.stream = stream;
    }

    public BufferedReader m_215508_() throws IOException {
        return new BufferedReader(new InputStreamReader(stream.get(), StandardCharsets.UTF_8));
    }
}
