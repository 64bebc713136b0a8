// 替身（非游戏本体）：示例宿主，代替 Forge 加载器与 Minecraft 单人游戏来启动本模组，不是游戏本身。
// 它像 Forge 一样找到 @Mod 类与 @Mod.EventBusSubscriber 类、构造模组、发出初始化事件，
// 开一个内置服务器（主世界/下界/末地，一名 OP 玩家 Dev 在主世界），每秒 20 刻，
// 把标准输入的每一行当作 Dev 在聊天框里敲的命令，打印玩家看到的东西与日志；输入结束即退出。
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import com.mojang.blaze3d.platform.Window;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class ExampleHost {
    public static final String PLAYER_NAME = "Dev";
    /** 界面缩放后的窗口尺寸（1920×1080、缩放 2）。 */
    public static final int GUI_WIDTH = 960;
    public static final int GUI_HEIGHT = 540;
    /** 各创造物品栏收到的物品（模组加载时填好）。 */
    public static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> CREATIVE_TABS = new LinkedHashMap<>();
    private static boolean launched;

    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft client;
    private Set<String> lastHud = Set.of();
    private Screen lastScreen;

    private ExampleHost(CompoundTag save) {
        launchGame();
        server = new MinecraftServer(save);
        ServerLevel overworld = server.m_129783_();
        if (save == null) {
            buildSampleWorld(overworld);
        }
        server.start();
        player = new ServerPlayer(server, overworld, PLAYER_NAME);
        player.setPermissionLevel(4);
        player.m_6034_(0.5, ServerLevel.GROUND_Y + 1, 0.5);
        giveStarterKit(player);
        server.m_6846_().placeNewPlayer(player);
        client = new Minecraft(server, player, new Window(GUI_WIDTH, GUI_HEIGHT));
    }

    /** 开一个新世界（必要时先加载游戏与模组）。 */
    public static ExampleHost start() {
        return new ExampleHost(null);
    }

    /** 关服，读同一份存档重新开服（Dev 重新进服）。 */
    public ExampleHost restart() {
        return new ExampleHost(server.stop());
    }

    // ---- 加载模组：Forge 的那一部分 ----

    /** 每个进程只加载一次：找 @Mod 类并构造、登记订阅类、发注册与初始化事件、填创造物品栏。 */
    public static synchronized void launchGame() {
        if (launched) {
            return;
        }
        launched = true;
        Configurator.setRootLevel(Level.INFO);
        Player.display = (who, text) -> System.out.println((who.m_7755_().getString().equals(PLAYER_NAME) ? "" : who.m_7755_().getString() + " ")
                + text.replaceAll("§.", ""));
        try {
            EventBus modBus = new EventBus();
            for (URL url : Collections.list(ExampleHost.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                Path root = Paths.get(url.toURI()).getParent().getParent();
                String toml = Files.readString(root.resolve("META-INF/mods.toml"), StandardCharsets.UTF_8);
                String modId = tomlValue(toml, "modId");
                ModList.get().add(modId, tomlValue(toml, "displayName"));
                List<Class<?>> classes = scanClasses(root);
                for (Class<?> type : classes) {
                    Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
                    if (sub != null && List.of(sub.value()).contains(Dist.CLIENT)) {
                        (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                    }
                }
                for (Class<?> type : classes) {
                    Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(modId)) {
                        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modBus));
                        type.getDeclaredConstructor().newInstance();
                    }
                }
            }
            modBus.post(new RegisterEvent());
            modBus.post(new FMLCommonSetupEvent());
            for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.allTabs()) {
                BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
                modBus.post(event);
                CREATIVE_TABS.put(tab, event.getEntries());
            }
        } catch (Exception e) {
            throw new IllegalStateException("模组加载失败", e);
        }
    }

    private static String tomlValue(String toml, String key) {
        for (String line : toml.split("\n")) {
            if (line.trim().startsWith(key + "=")) {
                return line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
            }
        }
        return "";
    }

    private static List<Class<?>> scanClasses(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
                out.add(Class.forName(name, false, ExampleHost.class.getClassLoader()));
            }
        }
        return out;
    }

    // ---- 示例世界 ----

    /** 主世界：(200~260, 0~63) 一座要塞，(-260~-200, 0~63) 一座远古城市（深暗之域），z 200~300 是海洋。 */
    private static void buildSampleWorld(ServerLevel overworld) {
        overworld.placeStructure(new ResourceLocation("stronghold"), new BlockPos(200, 10, -30), new BlockPos(260, 80, 30));
        overworld.setBiome(-260, -30, -200, 30, new ResourceLocation("deep_dark"));
        overworld.placeStructure(new ResourceLocation("ancient_city"), new BlockPos(-260, -40, -30), new BlockPos(-200, 80, 30));
        overworld.setBiome(-100, 200, 100, 300, new ResourceLocation("ocean"));
    }

    /** 锋利 V + 耐久 III 的钻石剑、Boss 标记杖、亡灵杀手 II 的钻石胸甲。 */
    private static void giveStarterKit(ServerPlayer player) {
        player.m_150109_().f_35974_.set(0, enchanted(Items.DIAMOND_SWORD, "sharpness", 5, "unbreaking", 3));
        ResourceLocation marker = ResourceLocation.fromNamespaceAndPath("magiczone", "boss_marker");
        if (BuiltInRegistries.f_257033_.m_7745_(marker) != null) {
            player.m_150109_().f_35974_.set(1, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(marker)));
        }
        player.m_150109_().f_35975_.set(2, enchanted(Items.DIAMOND_CHESTPLATE, "smite", 2));
    }

    /** 带附魔的物品：附魔按 id、等级成对给出。 */
    public static ItemStack enchanted(Item item, Object... idAndLevel) {
        ItemStack stack = new ItemStack(item);
        ListTag list = new ListTag();
        for (int i = 0; i < idAndLevel.length; i += 2) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", "minecraft:" + idAndLevel[i]);
            entry.putShort("lvl", (short) (int) (Integer) idAndLevel[i + 1]);
            list.add(entry);
        }
        stack.getOrCreateTag().m_128365_("Enchantments", list);
        return stack;
    }

    // ---- 运行 ----

    /** 过若干刻：服务端一刻、客户端一刻、画一帧。 */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
            printFrame();
        }
    }

    /** 以 Dev 的身份在聊天框里敲一行（开头的 / 可省）。 */
    public int command(String line) {
        return server.getCommands().performPrefixedCommand(player.m_20203_(), line);
    }

    /** 当前界面的一帧：界面上画出的文字；没有界面时为空。 */
    public GuiGraphics frame() {
        GuiGraphics graphics = new GuiGraphics();
        if (client.screen != null) {
            client.screen.m_88315_(graphics, -1, -1, 0.0F);
        }
        return graphics;
    }

    /** 这一帧快捷栏上方的 HUD 文字。 */
    public List<String> hud() {
        return client.renderHud().texts().stream().map(GuiGraphics.Text::text).toList();
    }

    private void printFrame() {
        Set<String> hud = Set.copyOf(hud());
        if (!hud.equals(lastHud) && !hud.isEmpty()) {
            hud.forEach(line -> System.out.println("[HUD] " + line));
        }
        lastHud = hud;
        if (client.screen != lastScreen) {
            lastScreen = client.screen;
            if (lastScreen != null) {
                System.out.println("[界面] " + lastScreen.getTitle().getString());
                for (GuiGraphics.Text text : frame().texts()) {
                    System.out.println("    " + text.text().replaceAll("§.", ""));
                }
            }
        }
    }

    // ---- 鼠标与键盘：按按钮、往输入框打字、点选择列表的行 ----

    /** 按下标签（按钮文字或输入框名字）含 label 的那个控件；它在可视区外时先滚过去。找不到返回 false。 */
    public boolean click(String label) {
        AbstractWidget widget = findWidget(client.screen, label);
        if (widget == null) {
            return false;
        }
        click(widget);
        return true;
    }

    /** 按下当前界面上的这个控件；它在可视区外时先用滚轮滚过去。 */
    public void click(AbstractWidget widget) {
        Screen screen = client.screen;
        for (int i = 0; i < 100 && (widget.m_252907_() < 40 || widget.m_252907_() + widget.m_93694_() > screen.f_96544_ - 50); i++) {
            int before = widget.m_252907_();
            screen.m_6050_(screen.f_96543_ / 2.0, screen.f_96544_ / 2.0, widget.m_252907_() < 40 ? 1 : -1);
            if (widget.m_252907_() == before) {
                break;
            }
        }
        double x = widget.getX() + widget.getWidth() / 2.0;
        double y = widget.m_252907_() + widget.m_93694_() / 2.0;
        screen.m_6375_(x, y, 0);
        screen.m_6348_(x, y, 0);
    }

    private static AbstractWidget findWidget(Screen screen, String label) {
        if (screen == null) {
            return null;
        }
        AbstractWidget partial = null;
        for (Renderable renderable : screen.renderables()) {
            if (renderable instanceof AbstractWidget widget && widget.f_93624_ && widget.f_93623_) {
                String text = widget.getMessage().getString();
                if (text.equals(label)) {
                    return widget;
                }
                if (partial == null && text.contains(label)) {
                    partial = widget;
                }
            }
        }
        return partial;
    }

    /** 往有焦点的输入框里打字：先退格清空，再逐字输入。 */
    public void type(String text) {
        Screen screen = client.screen;
        if (screen.m_7222_() instanceof EditBox box) {
            for (int i = box.m_94155_().length(); i > 0; i--) {
                screen.m_7933_(EditBox.KEY_BACKSPACE, 0, 0);
            }
        }
        for (char c : text.toCharArray()) {
            screen.m_5534_(c, 0);
        }
    }

    /** 点选择列表里旁白文字含 text 的那一行（先把它滚进可视区）。找不到返回 false。 */
    public boolean clickRow(String text) {
        Screen screen = client.screen;
        for (Object child : screen.m_6702_()) {
            if (child instanceof AbstractSelectionList<?> list) {
                List<?> rows = list.m_6702_();
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i) instanceof ObjectSelectionList.Entry<?> row && row.m_142172_().getString().contains(text)) {
                        list.setScrollAmount(i * list.getItemHeight());
                        double y = list.getRowTopOf(i) + 2;
                        double x = list.getRowLeft() + 10;
                        screen.m_6375_(x, y, 0);
                        screen.m_6348_(x, y, 0);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---- 玩家的动作 ----

    /** 离 Dev 最近的某种实体（同一世界）。 */
    public Entity nearest(String type) {
        ResourceLocation id = ResourceLocation.m_135820_(type);
        Entity best = null;
        for (Entity entity : player.m_284548_().m_142646_().m_142273_()) {
            if (id != null && id.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()))
                    && (best == null || entity.m_20280_(player) < best.m_20280_(player))) {
                best = entity;
            }
        }
        return best;
    }

    /** 一行宿主指令：/ 开头的是聊天命令，其余是鼠标键盘与玩家动作。 */
    public void handle(String line) {
        String[] words = line.trim().split(" ", 2);
        String arg = words.length > 1 ? words[1].trim() : "";
        boolean ok = true;
        switch (words[0]) {
            case "" -> { }
            case "click" -> ok = click(arg);
            case "type" -> type(arg);
            case "row" -> ok = clickRow(arg);
            case "close" -> client.m_91152_(null);
            case "tp" -> {
                String[] p = arg.split(" ");
                ServerLevel level = p.length > 3 ? server.m_129880_(ResourceKey.create(
                        Registries.f_256858_, new ResourceLocation(p[3]))) : player.m_284548_();
                player.m_264318_(level, Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Set.of(), 0, 0);
            }
            case "summon" -> {
                Entity entity = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(arg)).m_20615_(player.m_284548_());
                entity.m_6034_(player.m_20185_() + 3, player.m_20186_(), player.m_20189_());
                player.m_284548_().m_7967_(entity);
            }
            case "use" -> {
                Entity target = nearest(arg);
                ok = target != null;
                if (ok) {
                    player.interactOn(target, InteractionHand.MAIN_HAND);
                }
            }
            case "attack" -> ok = nearest(arg) instanceof LivingEntity target && target.hurt(new DamageSource(player), 1000);
            case "respawn" -> player.respawn();
            case "hold" -> player.m_150109_().selected = Integer.parseInt(arg) - 1;
            default -> {
                if (line.startsWith("/")) {
                    command(line);
                } else {
                    ok = false;
                }
            }
        }
        if (!ok) {
            System.out.println("[宿主] 做不到：" + line);
        }
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = start();
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String end = "\u0000";
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // 读不了就当输入结束
            }
            lines.add(end);
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long started = System.nanoTime();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals(end)) {
                    host.server.stop();
                    return;
                }
                System.out.println("> " + line);
                host.handle(line);
            }
            host.tick(1);
            long left = 50 - (System.nanoTime() - started) / 1_000_000;
            if (left > 0) {
                Thread.sleep(left);
            }
        }
    }
}
