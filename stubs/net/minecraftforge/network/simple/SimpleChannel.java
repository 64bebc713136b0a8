// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.network.simple.SimpleChannel。
// 单人游戏：服务端与客户端在同一进程，包照样编码成字节再解码，交给接收方的处理器。
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        messages.put(type, new Message<>(index, encoder, decoder, handler));
    }

    /** 服务端发往客户端：只有本机客户端的玩家在目标里才收得到。 */
    public void send(PacketDistributor.PacketTarget target, Object message) {
        Minecraft client = Minecraft.m_91087_();
        // Only the one local client can receive a packet, and with no client player it is dropped
        // rather than sent over a connection.
        if (client == null || client.f_91074_ == null
                || target.player() != null && !target.player().m_20148_().equals(client.f_91074_.m_20148_())) {
            return;
        }
        deliver(message, null);
    }

    /** 客户端发往服务端：发包人是本机玩家在服务端的那一个。 */
    public void sendToServer(Object message) {
        Minecraft client = Minecraft.m_91087_();
        MinecraftServer server = client == null ? null : client.getSingleplayerServer();
        if (server == null || client.f_91074_ == null) {
            return;
        }
        deliver(message, server.m_6846_().m_11259_(client.f_91074_.m_20148_()));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender) {
        Message<M> registered = (Message<M>) messages.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(registered.id());
        registered.encoder().accept(message, buf);
        if (buf.m_130242_() != registered.id()) {
            throw new IllegalStateException("Bad packet id on channel " + name);
        }
        M decoded = registered.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // The handler runs at once on the sender's thread; in Forge it runs on a network thread
        // after the packet arrives.
        registered.handler().accept(decoded, () -> context);
    }
}
