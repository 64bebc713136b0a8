// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.storage.DimensionDataStorage（存档里的 data/*.dat）。
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /** 已落盘的数据：名字 → {data: …}。 */
    private final CompoundTag saved;

    public DimensionDataStorage(CompoundTag saved) {
        this.saved = saved;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            data = saved.m_128441_(name) ? load.apply(saved.m_128469_(name).m_128469_("data")) : create.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** 把改过的数据写进存档，返回整份存档数据。 */
    public CompoundTag save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.m_128365_("data", data.m_7176_(new CompoundTag()));
                // Entries go into one in-memory tag, where Minecraft writes each named entry to
                // its own file.
                saved.m_128365_(name, file);
                data.setDirty(false);
            }
        });
        return saved;
    }
}
