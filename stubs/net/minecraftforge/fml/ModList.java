// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.fml.ModList。
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
        // Preloaded here; Forge fills the list from discovered mods.
        add("minecraft", "Minecraft");
        add("forge", "Forge");
    }

    public static ModList get() {
        return INSTANCE;
    }

    public void add(String modId, String displayName) {
        mods.put(modId, new ModContainer(modId, displayName));
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
