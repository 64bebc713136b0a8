/*
 * Bootstraps the mod: the constructor attaches common setup and item registration to the mod event
 * bus, then puts ZoneManager, ZoneCommands and InvasionManager on the Forge game bus for runtime
 * events. Network messages and both config files are set up later, during common setup.
 */
package cn.ixvemex.magiczone;

import cn.ixvemex.magiczone.invasion.InvasionConfig;
import cn.ixvemex.magiczone.invasion.InvasionManager;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 禁魔结界模组入口。
 */
@Mod(MagicZoneMod.MOD_ID)
public final class MagicZoneMod {

    public static final String MOD_ID = "magiczone";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public MagicZoneMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::onCommonSetup);

        // 自定义物品：Boss 标记
        ModItems.register(modBus);

        // Forge 事件总线监听（运行时）
        MinecraftForge.EVENT_BUS.register(ZoneManager.class);     // 区域管理
        MinecraftForge.EVENT_BUS.register(ZoneCommands.class);    // 指令
        MinecraftForge.EVENT_BUS.register(InvasionManager.class); // 怪物入侵
    }

    /**
     * ModNetwork.init runs directly inside the event, while the two config loads are queued with
     * enqueueWork to run later, with the zone config queued ahead of the invasion config.
     */
    private void onCommonSetup(FMLCommonSetupEvent event) {
        ModNetwork.init();
        event.enqueueWork(ZoneConfig::load);
        event.enqueueWork(InvasionConfig::load);
    }
}
