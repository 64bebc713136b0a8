/*
 * Keeps a client-side set of entity UUIDs and, at the end of each client tick, walks the loaded
 * entities and resets two timer fields to 10 on each marked living entity for which m_213877_() is
 * false.
 */
package cn.ixvemex.magiczone.client;

import cn.ixvemex.magiczone.MagicZoneMod;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端 Boss 红色受伤闪烁标记。
 * 每 10 tick（或受伤计时已结束时）刷新一次被标记实体的受伤计时，使其持续显示为红色。
 */
@Mod.EventBusSubscriber(modid = MagicZoneMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientBossRed {
    /**
     * Insertion-ordered set of marked UUIDs; adding a UUID twice changes nothing, and removing one
     * that is absent does nothing.
     */
    private static final Set<UUID> MARKED = new LinkedHashSet<>();

    private ClientBossRed() {}

    public static void set(UUID id, boolean red) {
        if (red) MARKED.add(id); else MARKED.remove(id);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase does work, so the handler runs once per tick, and it costs nothing
        // while no entity is marked.
        if (event.phase != TickEvent.Phase.END || MARKED.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        long t = mc.f_91073_.m_46467_();
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!MARKED.contains(entity.m_20148_())) continue;
            if (!(entity instanceof LivingEntity living) || living.m_213877_()) continue;
            // Refresh when game time is a multiple of 10 or when the second timer has run out. For
            // example, at t=20 every marked entity is reset, while at t=23 only one whose value
            // has dropped to 0 or below is reset.
            if (t % 10L == 0L || living.f_20916_ <= 0) {
                living.f_20917_ = 10;
                living.f_20916_ = 10;
            }
        }
    }
}
