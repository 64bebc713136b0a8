// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.network.NetworkEvent。
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        /**
         * The flag is stored but nothing here reads it, and there is no getter.
         */
        private boolean packetHandled;

        /** sender：客户端发来的包是发包的玩家；服务端发往客户端的包为 null。 */
        public Context(@Nullable ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        /** 放到接收方主线程执行；替身收包就在主线程上，当场执行。 */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            return CompletableFuture.runAsync(work, Runnable::run);
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
