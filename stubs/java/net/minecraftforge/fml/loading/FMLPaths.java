// Stand-in for Forge's FMLPaths: folders under the game folder.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir = Path.of("run");

    public Path get() {
        return gameDir.resolve("config");
    }

    public static void setGameDir(Path dir) {
        gameDir = dir;
    }
}
