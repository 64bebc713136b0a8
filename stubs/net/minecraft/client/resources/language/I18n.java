// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.client.resources.language.I18n。
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class I18n {
    public static boolean m_118936_(String key) {
        return Language.getInstance().has(key);
    }

    /** 缺条目时与原版一样返回键本身。 */
    public static String m_118938_(String key, Object... args) {
        String text = Language.getInstance().getOrDefault(key);
        return args.length == 0 ? text : String.format(text, args);
    }
}
