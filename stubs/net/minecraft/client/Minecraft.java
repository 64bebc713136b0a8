// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.client.Minecraft（单人游戏的客户端：当前世界、玩家、界面）。
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen screen;
    private final Window window;
    private final MinecraftServer server;

    /** 连上单人游戏服务器里的某个玩家；界面按缩放后的窗口尺寸排版。 */
    public Minecraft(MinecraftServer server, ServerPlayer player, Window window) {
        this.server = server;
        this.window = window;
        this.f_91073_ = new ClientLevel(player.m_284548_(), player::m_284548_);
        this.f_91074_ = new LocalPlayer(f_91073_, player.m_7755_().getString(), player.m_20148_());
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    /** 换界面：新界面按窗口尺寸初始化；null 表示回到游戏画面。 */
    public void m_91152_(Screen next) {
        // The old screen gets no removed() call and null stays null, whereas Minecraft calls
        // removed() and may show the title or death screen instead.
        this.screen = next;
        if (next != null) {
            next.init(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** 客户端过一刻。 */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        f_91073_.tick();
        if (screen != null) {
            screen.m_86600_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** 画游戏画面上的覆盖层：快捷栏画完后发事件；返回这一层记下的文字。 */
    public GuiGraphics renderHud() {
        GuiGraphics graphics = new GuiGraphics();
        // Only the hotbar's Post event is sent, while Forge's GUI sends Pre and Post for each
        // overlay.
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, VanillaGuiOverlay.HOTBAR.type()));
        return graphics;
    }
}
