// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.core.Registry（按 id 登记对象，可遍历）。
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** 查不到的 id：有默认项的表（实体类型→猪、物品/方块→空气）像原版一样返回默认项，其余返回 null；getOptional 一律为空。 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> idOf = new IdentityHashMap<>();
    private final ResourceLocation defaultId;

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public Holder.Reference<T> register(ResourceLocation id, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        // Any id can be added at any time and a repeated id replaces its entry, whereas
        // Minecraft's registries refuse additions once frozen.
        byId.put(id, holder);
        idOf.put(value, id);
        return holder;
    }

    public Holder.Reference<T> getHolder(ResourceLocation id) {
        return byId.get(id);
    }

    public Set<ResourceLocation> m_6566_() {
        return byId.keySet();
    }

    public T m_7745_(ResourceLocation id) {
        return m_6612_(id).or(() -> m_6612_(defaultId)).orElse(null);
    }

    public Optional<T> m_6612_(ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        return holder == null ? Optional.empty() : Optional.of(holder.m_203334_());
    }

    public ResourceLocation m_7981_(T value) {
        return idOf.get(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::m_203334_).iterator();
    }
}
