// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.fml.loading.FMLPaths。
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/** 游戏目录默认是工作目录，系统属性 fml.gameDir 可改到别处（测试用）。 */
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    public Path get() {
        // Read afresh on each call, whereas Forge fixes these paths at startup.
        Path game = Paths.get(System.getProperty("fml.gameDir", ".")).toAbsolutePath().normalize();
        return this == GAMEDIR ? game : game.resolve("config");
    }
}
