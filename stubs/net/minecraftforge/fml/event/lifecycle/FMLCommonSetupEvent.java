// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent。
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    /** 原版放到主线程排队执行；替身在主线程上，当场执行。 */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        return CompletableFuture.runAsync(work, Runnable::run);
    }
}
