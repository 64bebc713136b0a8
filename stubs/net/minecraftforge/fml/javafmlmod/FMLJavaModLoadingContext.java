// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext。
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    /**
     * One static slot shared by every thread, unlike Forge's per-thread loading context.
     */
    private static FMLJavaModLoadingContext current;
    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    /** 加载器构造模组前设好当前模组的上下文。 */
    public static void setCurrent(FMLJavaModLoadingContext context) {
        current = context;
    }

    public static FMLJavaModLoadingContext get() {
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
