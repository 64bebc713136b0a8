// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.fml.ModContainer（连同它的模组信息）。
package net.minecraftforge.fml;

public class ModContainer {
    private final ModInfo info;

    public ModContainer(String modId, String displayName) {
        this.info = new ModInfo(displayName);
    }

    public ModInfo getModInfo() {
        return info;
    }

    /** 代替 Forge 的 IModInfo。 */
    public record ModInfo(String getDisplayName) {
    }
}
