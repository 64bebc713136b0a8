// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.GameRules（模组用到的两条布尔规则）。
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> f_46133_ = new Key<>("keepInventory", false);
    public static final Key<BooleanValue> f_46132_ = new Key<>("mobGriefing", true);

    private final Map<Key<?>, BooleanValue> rules = new HashMap<>();

    public GameRules() {
        rules.put(f_46133_, new BooleanValue(f_46133_.defaultValue));
        rules.put(f_46132_, new BooleanValue(f_46132_.defaultValue));
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) rules.get(key);
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).get();
    }

    /** 随存档保存：规则名 → 值。 */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        rules.forEach((key, value) -> tag.m_128379_(key.id, value.get()));
        return tag;
    }

    public void load(CompoundTag tag) {
        rules.forEach((key, value) -> {
            if (tag.m_128441_(key.id)) {
                value.value = tag.m_128471_(key.id);
            }
        });
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        public void m_46246_(boolean value, MinecraftServer server) {
            // The server argument is ignored and no change hook runs, unlike Minecraft, which
            // notifies the rule's change callback with it.
            this.value = value;
        }
    }
}
