/*
 * Declares the mod's one item through a deferred register and lists it in a single creative tab;
 * MagicZoneMod hands its mod bus to register so that both the registry entries and the tab
 * listener attach at load time.
 */
package cn.ixvemex.magiczone;

import cn.ixvemex.magiczone.item.BossMarkerItem;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** 注册模组自定义物品。当前只有一个：「Boss 标记」。 */
public final class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MagicZoneMod.MOD_ID);

    /**
     * The supplier runs only when the deferred register fires, so BOSS_MARKER can be resolved only
     * after item registration.
     */
    public static final RegistryObject<Item> BOSS_MARKER = ITEMS.register("boss_marker", () ->
            new BossMarkerItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    private ModItems() {}

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(ModItems::onCreativeTabs);
    }

    private static void onCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Only the tab keyed CreativeModeTabs.f_256869_ gets the item; other tab events are
        // ignored.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.accept(BOSS_MARKER);
        }
    }
}
