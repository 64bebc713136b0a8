/*
 * Assembles one JSON snapshot of what the server offers for the invasion panel. It holds the
 * current invasion config nested as parsed JSON, spawnable entity ids, item ids, dimension ids,
 * enchantment and effect registry keys, one boss-weight entry per preset, and a "live" property
 * from InvasionManager. build is the only public entry, and each private helper returns one
 * JsonArray. The registry-backed lists pass through sortedKeys, so their ids come out in natural
 * string order, e.g. "minecraft:apple" before "minecraft:stone". The entity list is filtered by
 * probing against the requesting player's level.
 */
package cn.ixvemex.magiczone.invasion;

import cn.ixvemex.magiczone.MagicZoneMod;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * 游戏目录 —— 管理端「入侵面板」要的一包「服务器现有什么」数据：
 * 能生成的生物全集、物品全集、维度列表、附魔/药水效果全集、Boss 池权重。
 * 对外就 {@link #build(ServerPlayer)} 一个入口。
 */
public final class InvasionCatalog {

    private InvasionCatalog() {}

    /**
     * 一包服务器现有的目录数据，以 JSON 字符串返回。
     * 各列表按 {@code id} 字母序。
     */
    public static String build(ServerPlayer sp) {
        JsonObject root = new JsonObject();
        // The config string is parsed back into a JsonElement, so it nests as real JSON rather
        // than as one escaped string value.
        root.add("config", JsonParser.parseString(InvasionConfig.toJsonString()));
        root.add("entities", entities(sp.m_284548_()));
        root.add("items", items());
        root.add("dimensions", dimensions(sp));
        root.add("enchantments", plain(BuiltInRegistries.f_256876_.m_6566_()));
        root.add("effects", plain(BuiltInRegistries.f_256974_.m_6566_()));
        root.add("bossWeights", bossWeights(sp));
        root.addProperty("live", InvasionManager.liveStatus(sp.f_8924_));
        return root.toString();
    }

    /** 实体类型全集，只保留 {@link InvasionConfig#probeSpawnable} 探测通过的。 */
    private static JsonArray entities(ServerLevel level) {
        JsonArray out = new JsonArray();
        for (String id : sortedKeys(BuiltInRegistries.f_256780_.m_6566_())) {
            // Ids come from the registry's own keys; the null check skips any id the parse
            // rejects.
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            if (rl == null) continue;
            EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(rl);
            if (type == null) continue;
            // Each registered type is probed once against this level, so the work grows with the
            // size of the entity registry.
            if (!InvasionConfig.probeSpawnable(type, level)) continue;
            out.add(id);
        }
        return out;
    }

    /** 服务器现有维度列表（按 id 字母序）。 */
    private static JsonArray dimensions(ServerPlayer sp) {
        JsonArray out = new JsonArray();
        try {
            // 已加载的维度不在注册表里，从服务器取；按 id 字母序排，保证顺序固定
            List<String> ids = new ArrayList<>();
            // Ids are the full "namespace:path" text, so the natural-order sort below groups them
            // by namespace first.
            for (ServerLevel level : sp.f_8924_.m_129785_()) ids.add(level.m_46472_().m_135782_().toString());
            // A fixed sort keeps the list identical between requests even if the server hands back
            // levels in a different order.
            ids.sort(Comparator.naturalOrder());
            for (String id : ids) out.add(id);
        } catch (Exception e) {
            // 维度列表取不到时退化到玩家当前维度
            if (sp.m_284548_() != null) out.add(sp.m_284548_().m_46472_().m_135782_().toString());
        }
        return out;
    }

    /** 通用：注册表 key 集合 → 排序后的 JsonArray。 */
    private static JsonArray plain(Set<ResourceLocation> keys) {
        JsonArray out = new JsonArray();
        for (String id : sortedKeys(keys)) out.add(id);
        return out;
    }

    /** Boss 池权重目录，每个 Boss 预设一项。 */
    private static JsonArray bossWeights(ServerPlayer sp) {
        JsonArray out = new JsonArray();
        List<InvasionConfig.BossPreset> raids = InvasionConfig.get().boss().raids();
        // Output follows the preset list order rather than alphabetical order, and each call gets
        // both the index and the whole list.
        for (int i = 0; i < raids.size(); i++) {
            out.add(InvasionManager.describeBossWeight(i, raids));
        }
        return out;
    }

    /** 物品全集，剔除 AIR。 */
    private static JsonArray items() {
        JsonArray out = new JsonArray();
        for (String id : sortedKeys(BuiltInRegistries.f_257033_.m_6566_())) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            if (rl == null) continue;
            Item item = BuiltInRegistries.f_257033_.m_7745_(rl);
            // The entry equal to Items.f_41852_ is dropped along with any null lookup.
            if (item == null || item == Items.f_41852_) continue;
            out.add(id);
        }
        return out;
    }

    /**
     * Converts keys to strings before sorting, so order is plain String comparison of the whole
     * "namespace:path", not registry order.
     */
    private static List<String> sortedKeys(Set<ResourceLocation> keys) {
        List<String> out = new ArrayList<>();
        for (ResourceLocation rl : keys) out.add(rl.toString());
        out.sort(Comparator.naturalOrder());
        return out;
    }

    /** 包级可见的日志薄包装。 */
    static void log(String message) {
        MagicZoneMod.LOGGER.info(message);
    }
}
