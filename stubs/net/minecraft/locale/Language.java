// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.locale.Language（当前语言表）。
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

/** 当前语言的翻译表；注册表登记条目时顺带写入英文名，界面文字也在这里。 */
public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new HashMap<>();

    private Language() {
        entries.put("gui.done", "Done");
        entries.put("gui.cancel", "Cancel");
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    /**
     * Minecraft's Language has no such setter; its entries come from loaded files.
     */
    public void put(String key, String value) {
        entries.put(key, value);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    /** 缺条目时与原版一样显示键本身。 */
    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
