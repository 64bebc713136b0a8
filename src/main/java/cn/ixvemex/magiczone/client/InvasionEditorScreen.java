/*
 * Builds a client-side editor for the invasion configuration. The server's catalog JSON is parsed
 * into a mutable InvasionDraft plus picker catalogs, and every button and box writes straight into
 * that draft; save checks it, clamps it and sends it back as JSON. The layout is rebuilt from
 * scratch on each init. Each builder method takes a starting y, registers its widgets at their
 * unscrolled y and returns the next free y, so the last return value sets contentEnd. A hand-made
 * viewport shifts those widgets by scroll and clips drawing to the band between VIEW_TOP and
 * viewBottom, while the bottom buttons stay outside it. Tooltips are pulled off before the normal
 * render and drawn afterwards by this class, with a delay and a viewport check.
 */
package cn.ixvemex.magiczone.client;

import cn.ixvemex.magiczone.ModNetwork;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class InvasionEditorScreen extends Screen {

    /**
     * Shared serializer: it reads the draft from the catalog's config object and writes it back in
     * save, so the draft's field names are the JSON keys in both directions.
     */
    private static final Gson GSON = new Gson();
    /**
     * Gray used for row labels, wrapped text blocks and the scroll hint in the header.
     */
    private static final int TEXT_GRAY = 0xA8A8A8;
    /** 笔记用的柔和金色：不刺眼，但和正文拉开一点。 */
    private static final int HINT_GOLD = 0xFFE08A;
    /**
     * Drop-chance steps cycled by nextChance. They must stay ascending, because nextChance returns
     * the first entry greater than the current chance.
     */
    private static final int[] CHANCES = {0, 5, 10, 15, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100};

    // ===== 居中滚动视口 =====
    /** 视口上沿（标题和提示条在它上面：标题 y=6，提示 y=17）。 */
    private static final int VIEW_TOP = 27;
    /** 屏底行占位高度（常量）。 */
    private static final int BOTTOM_BAND = 44;
    /** 滚动条宽。 */
    private static final int BAR_W = 7;
    /** 一格滚动对应像素。 */
    private static final int WHEEL_STEP = 24;
    /** 悬浮提示要在控件上稳定停留多久才弹（毫秒）：短一点更跟手，但别抖。 */
    private static final int TIP_DELAY_MS = 250;

    /**
     * The single working copy. Widget callbacks mutate it in place, and nothing reaches the server
     * until save sends it.
     */
    private final InvasionDraft draft;
    /**
     * Picker catalogs, one per OptionPickerScreen.Kind. entityOptions also feeds
     * definedBossOptions, which filters it down to the defined boss ids.
     */
    private final List<OptionPickerScreen.Option> entityOptions;
    private final List<OptionPickerScreen.Option> itemOptions;
    private final List<OptionPickerScreen.Option> dimensionOptions;
    private final List<OptionPickerScreen.Option> enchantOptions;
    private final List<OptionPickerScreen.Option> effectOptions;
    /** Boss 入侵各场的出场概率标签（按场次下标）。 */
    private final List<String> bossWeights;
    /** 实时状态（服务器发来的一段纯文本，可能多行）。 */
    private final String liveStatus;

    /** 入侵预设下标；等于 waves.size() 时就是「Boss 入侵」页签。 */
    private int selected;
    /** Boss 入侵下钻进第几场（0 起）。 */
    private int selectedRaid;
    /** Boss 页签内是在看「入侵列表」还是某一场的「详细设置」。 */
    private boolean bossDetailView;
    /**
     * Message drawn in gold just above the bottom buttons; null hides it. Tab switches and a
     * successful quick-pick clear it.
     */
    private String lastError;

    // ===== 居中滚动视口：一切横向坐标/滚动状态 =====
    /** 内容列居中起点（contentW 由 init 算出）。 */
    private int left;
    /**
     * Width of the content column: the window width minus 34, capped at 420. It is set in init and
     * read by every builder to size rows.
     */
    private int contentW;
    /** 视口左右沿：内容列两侧留出内边距，右侧含滚动条。 */
    private int viewLeft;
    private int viewRight;
    /** 视口下沿：屏底往上留出 BOTTOM_BAND。 */
    private int viewBottom;
    /**
     * scrollWidgets and scrollBaseY are parallel lists: entry i of scrollBaseY is the unscrolled y
     * of widget i. applyScroll and ensureFocusedInView read them by index, so entries must be
     * added in pairs, which addScrollable does.
     */
    private final List<AbstractWidget> scrollWidgets = new ArrayList<>();
    private final List<Integer> scrollBaseY = new ArrayList<>();
    /**
     * Bottom-row buttons. They are excluded from scrolling and from the clip, and they are the
     * only widgets that get clicks outside the viewport.
     */
    private final List<AbstractWidget> fixedWidgets = new ArrayList<>();
    private final List<RowLabel> labels = new ArrayList<>();   // 滚动区文字（滚动时跟着动）
    private final List<TextView> textViews = new ArrayList<>(); // 滚动区自动换行的只读文本块
    /**
     * Set in init to the last builder's returned y plus 20 px of padding; maxScroll subtracts
     * viewBottom from it.
     */
    private int contentEnd;     // 内容最底端（决定能滚多远）
    /**
     * Current offset in pixels, kept within 0..maxScroll(). Every scrollable widget sits at its
     * base y minus this value.
     */
    private int scroll;
    /**
     * Focused element seen on the previous frame. ensureFocusedInView only acts when the focus
     * differs from it, so a focused box can still be scrolled away afterwards.
     */
    private Object lastFocus;
    /** 刚从选择窗口选回了怪/掉落：下次重建布局要直接滚到最底，让新行立刻可见。 */
    private boolean scrollToEnd;
    /** 是否正拖着滚动条。 */
    private boolean draggingBar;
    /** 鼠标是否悬在滚动条滑块上。 */
    private boolean thumbHover;
    /**
     * Scroll bar geometry, recomputed in drawScrollBar each frame. barX is also read by onBar for
     * click hit tests, so clicks use the position from the last drawn frame.
     */
    private int barX, thumbY, thumbH;
    /**
     * Every EditBox built for the current layout, number boxes included, so tick can advance each
     * one.
     */
    private final List<EditBox> boxes = new ArrayList<>();

    /**
     * Private: instances come from fromCatalog, which guarantees a non-null, normalized draft.
     */
    private InvasionEditorScreen(InvasionDraft draft,
                                  List<OptionPickerScreen.Option> entityOptions,
                                  List<OptionPickerScreen.Option> itemOptions,
                                  List<OptionPickerScreen.Option> dimensionOptions,
                                  List<OptionPickerScreen.Option> enchantOptions,
                                  List<OptionPickerScreen.Option> effectOptions,
                                  List<String> bossWeights,
                                  String liveStatus) {
        super(Component.m_237113_("自定义入侵 · 配置面板"));
        this.draft = draft;
        this.entityOptions = entityOptions;
        this.itemOptions = itemOptions;
        this.dimensionOptions = dimensionOptions;
        this.enchantOptions = enchantOptions;
        this.effectOptions = effectOptions;
        this.bossWeights = bossWeights;
        // A null status becomes empty, so the split in buildTopSwitch has a string to work on and
        // yields no visible lines.
        this.liveStatus = liveStatus == null ? "" : liveStatus;
        // 默认落在第一个预设页签；没预设时下标 0 就是 Boss 页签。
        this.selected = 0;
    }

    /** 从服务器发来的目录包构造（目录 + 当前配置副本）。 */
    public static InvasionEditorScreen fromCatalog(String catalogJson) {
        // The catalog is one JSON object. entities, items, dimensions, enchantments and effects
        // feed the pickers, bossWeights holds a probability label per raid, config holds the draft
        // and live holds the status text.
        JsonObject root = JsonParser.parseString(catalogJson).getAsJsonObject();

        List<OptionPickerScreen.Option> entities = OptionPickerScreen.parseCatalog(
                OptionPickerScreen.Kind.ENTITY, root.get("entities"));
        List<OptionPickerScreen.Option> items = OptionPickerScreen.parseCatalog(
                OptionPickerScreen.Kind.ITEM, root.get("items"));
        List<OptionPickerScreen.Option> dimensions = OptionPickerScreen.parseCatalog(
                OptionPickerScreen.Kind.DIMENSION, root.get("dimensions"));
        List<OptionPickerScreen.Option> enchants = OptionPickerScreen.parseCatalog(
                OptionPickerScreen.Kind.ENCHANT, root.get("enchantments"));
        List<OptionPickerScreen.Option> effects = OptionPickerScreen.parseCatalog(
                OptionPickerScreen.Kind.EFFECT, root.get("effects"));
        List<String> weights = new ArrayList<>();
        // A missing or non-array bossWeights leaves the list empty, and raid rows then show "-" as
        // their probability.
        if (root.has("bossWeights") && root.get("bossWeights").isJsonArray()) {
            for (JsonElement el : root.getAsJsonArray("bossWeights")) {
                weights.add(el.getAsString());
            }
        }

        // Gson returns null for a missing or JSON-null config; a default draft replaces it so
        // normalize and the builders always have an object.
        InvasionDraft draft = GSON.fromJson(root.get("config"), InvasionDraft.class);
        if (draft == null) {
            draft = new InvasionDraft();
        }
        draft.normalize();

        // Without a live key the status is empty and no status lines are drawn.
        String live = root.has("live") ? root.get("live").getAsString() : "";
        return new InvasionEditorScreen(draft, entities, items, dimensions, enchants, effects, weights, live);
    }

    // ===================================================== 选中页与下钻状态

    private boolean bossTab() {
        // The boss tab has no wave of its own: any selected index at or past the wave count means
        // boss. With 3 waves, index 3 is the boss tab.
        return selected >= draft.waves.size();
    }

    /**
     * Runs on open, on resize and whenever a callback calls m_232761_. It discards the previous
     * layout and rebuilds it from the draft, so each widget captures current values at build time,
     * and callbacks only need to change the draft and rebuild.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // 每次重建都从零生成，不做控件复用。
        scrollWidgets.clear();
        scrollBaseY.clear();
        fixedWidgets.clear();
        labels.clear();
        textViews.clear();
        boxes.clear();
        // Only the boss list page sets notes. Resetting them here keeps them from being drawn or
        // counted on other pages.
        notesTop = -1;
        notes = List.of();

        // Worked example for a 480x300 window: contentW = min(446, 420) = 420, left = 30, viewLeft
        // = 25, viewRight = min(477, 462) = 462, viewBottom = max(57, 256) = 256.
        contentW = Math.min(this.f_96543_ - 34, 420);
        left = (this.f_96543_ - contentW) / 2;
        viewLeft = Math.max(3, left - 5);
        viewRight = Math.min(this.f_96543_ - 3, left + contentW + BAR_W + 5);
        viewBottom = Math.max(VIEW_TOP + 30, this.f_96544_ - BOTTOM_BAND);

        // Pulls selected back into range after waves were removed. An index equal to the size
        // lands on the boss tab.
        if (selected > draft.waves.size()) {
            selected = draft.waves.size();
        }

        // The builders chain: each one starts at the y where the previous one stopped.
        int y = buildTopSwitch(30);
        y = buildTabRow(y);
        if (bossTab()) {
            contentEnd = buildBossBody(y) + 20;
        } else if (selected < draft.waves.size()) {
            contentEnd = buildWaveBody(draft.waves.get(selected), y) + 20;
        } else {
            contentEnd = y + 20;
        }

        // The order matters. The old scroll is first clamped to the new content height, then a
        // pending scroll-to-end request overrides it, and only then are widgets moved. The bottom
        // buttons are added after applyScroll because they never scroll.
        clampScroll();
        if (scrollToEnd) {
            scroll = maxScroll();
            scrollToEnd = false;
        }
        applyScroll();
        bottomButtons();
    }

    /**
     * Builds the global switches, the spawn-guard radius, the server's status lines and the
     * diagnose button, and returns the y below them.
     */
    private int buildTopSwitch(int y) {
        Button master = Button.m_253074_(
                        Component.m_237113_("入侵系统总开关: " + (draft.enabled ? "开" : "关")),
                        b -> {
                            draft.enabled = !draft.enabled;
                            // Rebuilding refreshes the button text, which is fixed when the widget
                            // is built.
                            m_232761_();
                        })
                .m_252987_(left, y, Math.min(200, contentW), 20)
                .m_253136_();
        master.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                """
                        关：什么入侵都不会发生（已出兵的继续存在）
                        开：自动入侵；任何时刻场上只有一场，
                        它结束（或出兵15分钟没打完自动消散）后所有间隔从头重算
                        服务器上没有玩家在线时，所有间隔与Boss冷却都停表，
                        玩家回来接着走——离线多久都不会攒出"进服就被守尸\""""
        )));
        addScrollable(master, y);
        y += 24;

        Button guard = Button.m_253074_(
                        Component.m_237113_("重生点保护: " + (draft.spawnGuardEnabled ? "开" : "关")),
                        b -> {
                            draft.spawnGuardEnabled = !draft.spawnGuardEnabled;
                            m_232761_();
                        })
                .m_252987_(left, y, Math.min(200, contentW), 20)
                .m_253136_();
        guard.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                """
                        开：玩家站在自己重生点（睡过的床/重生锚，没睡过床算世界出生点）
                        保护半径内时，入侵不对他发起；走出圈后到期的入侵随时开始
                        关：入侵照旧可能在任何地方发起（面板手动触发永远不受限）""")));
        addScrollable(guard, y);
        y += 24;

        String gText = "保护半径(格):";
        int gw = this.f_96547_.m_92895_(gText) + 3;
        label(gText, y + 6);
        // The label's pixel width plus 3 px puts the box right after its caption, whatever the
        // font measures.
        EditBox gBox = numBox(left + gw, y, 70, draft.spawnGuardDistance, v -> draft.spawnGuardDistance = v);
        gBox.m_257544_(Tooltip.m_257550_(Component.m_237113_("重生点周围多少格内不发起入侵（0~512，默认 100）")));
        addScrollable(gBox, y);
        y += 24;

        // Each non-blank status line becomes its own wrapped block. The §e prefix is a formatting
        // code the font renders as yellow.
        for (String line : liveStatus.split("\n")) {
            if (!line.isBlank()) {
                y = addWrappedView("§e" + line, y);
            }
        }

        Button why = Button.m_253074_(Component.m_237113_("？为什么没触发（查排期）"), b -> {
                    if (this.f_96541_ != null) {
                        // Opens chat with the command already typed instead of running it, so the
                        // player still presses Enter to send it.
                        this.f_96541_.m_91152_(new ChatScreen("/magiczone invasion why"));
                    }
                })
                .m_252987_(left, y, Math.min(200, contentW), 20)
                .m_253136_();
        why.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                """
                        把 /magiczone invasion why 填进聊天框，按回车：
                        逐条告诉你总开关、场上是否被占、每条预设还有多久到点、
                        是不是被重生点保护或生效维度拦住、配置有没有漏项"""
        )));
        addScrollable(why, y);
        return y + 26;
    }

    /**
     * Lays out one tab per wave, then the boss tab, the add button and, on wave tabs, the delete
     * button. It wraps to a new 24 px row when the next button would pass the column's right edge.
     * With contentW 420 and 65 px per tab, six tabs fit on a row (the sixth ends at 387) and the
     * seventh wraps.
     */
    private int buildTabRow(int y) {
        int tx = left;
        int tabW = 62;
        for (int i = 0; i < draft.waves.size(); i++) {
            if (tx + tabW > left + contentW) {
                tx = left;
                y += 24;
            }
            final int idx = i;
            Button tab = Button.m_253074_(
                            Component.m_237113_((idx == selected ? "▶" : "·") + shorten(draft.waves.get(idx).displayName(), 5)),
                            b -> {
                                // Switching tabs resets scroll and error, so the new page opens at
                                // its top with no stale message.
                                selected = idx;
                                lastError = null;
                                scroll = 0;
                                m_232761_();
                            })
                    .m_252987_(tx, y, tabW, 20)
                    .m_253136_();
            tab.m_257544_(Tooltip.m_257550_(Component.m_237113_(draft.waves.get(idx).displayName())));
            addScrollable(tab, y);
            tx += tabW + 3;
        }
        if (tx + tabW > left + contentW) {
            tx = left;
            y += 24;
        }
        Button bossBtn = Button.m_253074_(
                        Component.m_237113_((bossTab() ? "▶" : "·") + "☠BOSS"),
                        b -> {
                            // The boss tab always opens on the raid list, never inside a raid's
                            // details.
                            selected = draft.waves.size();
                            bossDetailView = false;
                            lastError = null;
                            scroll = 0;
                            m_232761_();
                        })
                .m_252987_(tx, y, tabW, 20)
                .m_253136_();
        bossBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("特殊的 BOSS 复仇入侵设置页")));
        addScrollable(bossBtn, y);
        tx += tabW + 3;

        if (tx + 78 > left + contentW) {
            tx = left;
            y += 24;
        }
        Button add = Button.m_253074_(
                        Component.m_237113_("＋预设"),
                        b -> {
                            draft.waves.add(new InvasionDraft.WaveDraft());
                            // The new wave is appended, so its index is size - 1, and it becomes
                            // the selected tab.
                            selected = draft.waves.size() - 1;
                            lastError = null;
                            scroll = 0;
                            m_232761_();
                        })
                .m_252987_(tx, y, 52, 20)
                .m_253136_();
        add.m_257544_(Tooltip.m_257550_(Component.m_237113_("新建一个入侵预设")));
        addScrollable(add, y);
        tx += 55;

        if (!bossTab()) {
            Button del = Button.m_253074_(
                            Component.m_237113_("×删"),
                            b -> {
                                // remove shifts later waves left, so selected now points at the
                                // next wave, or equals the size (the boss tab) when the last wave
                                // was deleted. Example: with 3 waves and selected 2, the size
                                // becomes 2 after removal and the boss page is shown.
                                draft.waves.remove(selected);
                                if (selected > draft.waves.size()) {
                                    selected = draft.waves.size();
                                }
                                lastError = null;
                                scroll = 0;
                                m_232761_();
                            })
                    .m_252987_(tx, y, 40, 20)
                    .m_253136_();
            del.m_257544_(Tooltip.m_257550_(Component.m_237113_("删除当前入侵预设（保存后生效）")));
            addScrollable(del, y);
        }
        return y + 26;
    }

    // ===================================================== 普通预设页体

    private int buildWaveBody(InvasionDraft.WaveDraft wave, int y) {
        // 名称（输入框，记进 boxes 以便每帧 tick）
        label("名称:", y + 6);
        // Text boxes are added to boxes so tick reaches them. The responder writes every edit into
        // the wave, and names are capped at 40 characters.
        EditBox nameBox = new EditBox(this.f_96547_, left + 42, y, contentW - 42, 18, Component.m_237113_("入侵名称"));
        nameBox.m_94199_(40);
        nameBox.m_94144_(wave.name);
        nameBox.m_94151_(text -> wave.name = text);
        addScrollable(nameBox, y);
        boxes.add(nameBox);
        y += 24;

        // 怪物选择
        Button mobBtn = Button.m_253074_(
                        Component.m_237113_("选择生物 ▾  已选 " + wave.mobs.size()),
                        b -> openPicker(OptionPickerScreen.Kind.ENTITY, entityOptions, mobIdsOf(wave.mobs), picked -> {
                            // Rebuilds the mob list in the picked order. Existing MobDraft
                            // entries, with their counts, are kept for ids still picked, new ids
                            // start at count 1 and unpicked ids drop out.
                            Map<String, InvasionDraft.MobDraft> byId = new HashMap<>();
                            for (InvasionDraft.MobDraft m : wave.mobs) {
                                byId.put(m.id, m);
                            }
                            List<InvasionDraft.MobDraft> next = new ArrayList<>();
                            for (String id : picked) {
                                next.add(byId.getOrDefault(id, new InvasionDraft.MobDraft(id, 1)));
                            }
                            wave.mobs = next;
                            // Asks the next init to scroll to the bottom so the new rows are
                            // visible. An empty result leaves the scroll position to the normal
                            // clamp.
                            scrollToEnd = !next.isEmpty();
                        }))
                .m_252987_(left, y, Math.min(190, contentW), 20)
                .m_253136_();
        mobBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                """
                        勾选这次入侵要出的生物，回来后用每行的 −/+ 调数量
                        例：僵尸×2 + 骷髅×1 = 一次出兵 2 僵尸 1 骷髅""")));
        addScrollable(mobBtn, y);
        y += 22;

        if (wave.mobs.isEmpty()) {
            label("（还没选生物：上面按钮勾选）", y);
            y += 14;
        }
        List<InvasionDraft.MobDraft> mobs = wave.mobs;
        for (InvasionDraft.MobDraft mob : mobs) {
            // Wave mobs allow up to 64 of each kind; boss raid rows pass 10.
            y = buildMobRow(mobs, mob, y, 64) + 2;
        }
        y += 6;

        // 最小/最大间隔
        String minText = "最小间隔(秒):";
        String maxText = "最大间隔(秒):";
        int minLabelW = this.f_96547_.m_92895_(minText) + 3;
        int maxLabelW = this.f_96547_.m_92895_(maxText) + 3;
        // The two interval boxes split what is left after both labels and a 10 px margin. With 70
        // px labels and contentW 420, each box gets (420-70-70-10)/2 = 135 px, and numBox widens
        // anything under 36.
        int boxW = (contentW - minLabelW - maxLabelW - 10) / 2;
        label(minText, y + 6);
        // The value only changes when the text parses, so clearing the box keeps the previous
        // interval.
        EditBox minBox = numBox(left + minLabelW, y, boxW, wave.minInterval, v -> wave.minInterval = v);
        minBox.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                """
                        这个预设多久轮到一次
                        场上有入侵进行时这条也停表，那场结束后全部间隔从头重算
                        服务器上没有玩家在线时同样停表，玩家回来接着数""")));
        addScrollable(minBox, y);
        labelAt(left + minLabelW + boxW + 6, maxText, y + 6);
        EditBox maxBox = numBox(left + minLabelW + boxW + 6 + maxLabelW, y, boxW, wave.maxInterval, v -> wave.maxInterval = v);
        addScrollable(maxBox, y);
        y += 22;

        // 提示词
        label("提示词:", y + 6);
        EditBox msgBox = new EditBox(this.f_96547_, left + 54, y, contentW - 54, 18, Component.m_237113_("入侵提示词"));
        msgBox.m_94199_(80);
        msgBox.m_94144_(wave.warnMessage);
        msgBox.m_94151_(text -> wave.warnMessage = text);
        // The hint shows only while the box is empty.
        msgBox.m_257771_(Component.m_237113_("入侵前发给目标玩家的文字，{player}=玩家名，{wave}=预设名"));
        addScrollable(msgBox, y);
        boxes.add(msgBox);
        y += 22;

        // 倒计时 / 半径
        String cdText = "倒计时(秒):";
        String rText = "半径(格):";
        int cdLabelW = this.f_96547_.m_92895_(cdText) + 3;
        int radiusLabelW = this.f_96547_.m_92895_(rText) + 3;
        // The radius box takes what remains after the fixed 90 px countdown box, both labels and
        // 12 px of gaps; the call below raises it to at least 40 px.
        int radiusBoxW = contentW - cdLabelW - radiusLabelW - 12 - 90;
        label(cdText, y + 6);
        EditBox cdBox = numBox(left + cdLabelW, y, 90, wave.countdown, v -> wave.countdown = v);
        addScrollable(cdBox, y);
        labelAt(left + cdLabelW + 90 + 6, rText, y + 6);
        EditBox rBox = numBox(left + cdLabelW + 90 + 6 + radiusLabelW, y, Math.max(40, radiusBoxW), wave.radius, v -> wave.radius = v);
        addScrollable(rBox, y);
        y += 22;

        // 仇恨开关
        Button aggro = Button.m_253074_(
                        Component.m_237113_("不丢失玩家仇恨: " + (wave.keepAggro ? "开" : "关")),
                        b -> {
                            wave.keepAggro = !wave.keepAggro;
                            m_232761_();
                        })
                .m_252987_(left, y, Math.min(220, contentW), 20)
                .m_253136_();
        aggro.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "开：这波怪会一直盯着玩家，目标跑了或被别的怪打了也不会转移仇恨")));
        addScrollable(aggro, y);
        y += 24;

        // 维度 / 禁魔 / Buff
        return buildCommonExtras(y, wave.dimensions, wave.bannedEnchantments, wave.playerEffects) + 6;
    }

    /** 一行怪：[ 显示名（hover 给 registry id+来源） | − | ×数量 | + | × ]。 */
    private int buildMobRow(List<InvasionDraft.MobDraft> list, InvasionDraft.MobDraft mob, int y, int maxCount) {
        // −/+ 只调数量。
        int gap = 2;
        // Row geometry: four 2 px gaps separate five controls.
        int delW = 20;
        int stepW = 20;
        int countW = 44;
        // The name takes all width left over by the fixed controls. With contentW 420 that is
        // 420-20-40-44-8 = 308 px, shown as at most 308/6 = 51 characters.
        int nameW = Math.max(60, contentW - delW - stepW * 2 - countW - gap * 4);
        int x = left;

        Button nameBtn = Button.m_253074_(
                        Component.m_237113_(trim(OptionPickerScreen.display(OptionPickerScreen.Kind.ENTITY, mob.id).getString(), Math.max(4, nameW / 6))),
                        b -> {
                            // 只显示；hover 才看 id。
                        })
                .m_252987_(x, y, nameW, 20)
                .m_253136_();
        // An inactive button serves as a read-only cell: it cannot be clicked but still carries a
        // tooltip.
        nameBtn.f_93623_ = false;
        nameBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(mob.id + "\n来源: " + sourceOf(mob.id))));
        addScrollable(nameBtn, y);
        x += nameW + gap;

        Button minus = Button.m_253074_(Component.m_237113_("−"), b -> {
                    // The count stays between 1 and maxCount. Minus cannot reach zero; removing
                    // the mob goes through ×.
                    mob.count = Math.max(1, mob.count - 1);
                    m_232761_();
                })
                .m_252987_(x, y, stepW, 20)
                .m_253136_();
        addScrollable(minus, y);
        x += stepW + gap;

        Button count = Button.m_253074_(Component.m_237113_("× " + mob.count), b -> {
                    // 仅显示这波出多少个。
                })
                .m_252987_(x, y, countW, 20)
                .m_253136_();
        count.f_93623_ = false;
        count.m_257544_(Tooltip.m_257550_(Component.m_237113_("这次入侵出多少只（用两边 −/+ 调整）")));
        addScrollable(count, y);
        x += countW + gap;

        Button plus = Button.m_253074_(Component.m_237113_("+"), b -> {
                    mob.count = Math.min(maxCount, mob.count + 1);
                    m_232761_();
                })
                .m_252987_(x, y, stepW, 20)
                .m_253136_();
        addScrollable(plus, y);
        x += stepW + gap;

        Button del = Button.m_253074_(Component.m_237113_("×"), b -> {
                    // Takes this entry out of the list the row was built from, then rebuilds so
                    // the row disappears.
                    list.remove(mob);
                    m_232761_();
                })
                .m_252987_(x, y, delW, 20)
                .m_253136_();
        del.m_257544_(Tooltip.m_257550_(Component.m_237113_("从这次入侵里移除这种生物")));
        addScrollable(del, y);
        return y + 20;
    }

    // ===================================================== Boss 页：列表 / 详细设置

    private int buildBossBody(int y) {
        // The boss tab shows either the raid list or one raid's details, depending on
        // bossDetailView.
        return bossDetailView ? buildBossRaidDetail(y) : buildBossList(y);
    }

    /** 列表页：总开关 + 已定义boss + 共用时间 + 入侵清单（每行一场，点我下钻）。 */
    private int buildBossList(int y) {
        InvasionDraft.BossDraft boss = draft.boss;
        // Keeps selectedRaid a valid index, or 0 when there are no raids. An empty list also
        // forces the list view.
        if (selectedRaid >= boss.raids.size()) {
            selectedRaid = Math.max(0, boss.raids.size() - 1);
        }
        if (boss.raids.isEmpty()) {
            bossDetailView = false;
        }

        // === Boss 入侵总开关 ===
        Button enable = Button.m_253074_(
                        Component.m_237113_("BOSS复仇入侵: " + (boss.enabled ? "开" : "关")),
                        b -> {
                            boss.enabled = !boss.enabled;
                            m_232761_();
                        })
                .m_252987_(left, y, Math.min(220, contentW), 20)
                .m_253136_();
        enable.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                """
                        开：按下面共用的间隔到点后，按概率抽一场 Boss 入侵出动（各场均分；
                        出动过的场次缩到 1%，其余瓜分剩下的；过半出动后恢复均分）
                        关：只有普通入侵，不会有 Boss 上门""")));
        addScrollable(enable, y);
        y += 24;

        // === 已定义boss（这张清单每场入侵都能用）===
        Button defBtn = Button.m_253074_(
                        Component.m_237113_("定义Boss生物 ▾  已选 " + boss.bossTypes.size()),
                        b -> openPicker(OptionPickerScreen.Kind.ENTITY, entityOptions, boss.bossTypes, picked -> {
                            // The picked ids replace the defined list wholesale, in the picker's
                            // order.
                            boss.bossTypes = picked;
                            m_232761_();
                        }))
                .m_252987_(left, y, Math.min(220, contentW), 20)
                .m_253136_();
        defBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                """
                        这里勾的生物：被玩家击杀一次后，自动新建一场以它为主角的 Boss 入侵
                        拿「Boss标记杖」右键任意生物也能快速记进来
                        下面每一行右边的「＋入侵」：立刻为它开一场 Boss 入侵""")));
        addScrollable(defBtn, y);
        y += 22;

        if (boss.bossTypes.isEmpty()) {
            label("（还没定义Boss：点上面勾选，或拿Boss标记杖右键生物）", y);
            y += 16;
        } else {
            label("已定义Boss（行尾「＋入侵」快速开一场）:", y + 6);
            y += 20;
            // Returns the y below one 22 px row per defined boss plus 4 px.
            y = buildBossTypeRows(boss, y);
        }

        // === 共用时间（整条 Boss 入侵排期线）===
        String bMinText = "最小间隔(秒):";
        String bMaxText = "最大间隔(秒):";
        int bMinLabelW = this.f_96547_.m_92895_(bMinText) + 3;
        int bMaxLabelW = this.f_96547_.m_92895_(bMaxText) + 3;
        // Same split as the wave interval boxes, applied to the shared boss schedule.
        int bBoxW = (contentW - bMinLabelW - bMaxLabelW - 10) / 2;
        label(bMinText, y + 6);
        EditBox bMinBox = numBox(left + bMinLabelW, y, bBoxW, boss.minInterval, v -> boss.minInterval = v);
        bMinBox.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                """
                        Boss 入侵整条排期线的间隔：到点后按概率抽一场出动
                        （任何时刻场上只有一场入侵，占场期间这条线也停表）""")));
        addScrollable(bMinBox, y);
        labelAt(left + bMinLabelW + bBoxW + 6, bMaxText, y + 6);
        addScrollable(numBox(left + bMinLabelW + bBoxW + 6 + bMaxLabelW, y, bBoxW, boss.maxInterval, v -> boss.maxInterval = v), y);
        y += 22;

        // === 冷却保护 ===
        String coolText = "冷却保护(秒):";
        int coolL = this.f_96547_.m_92895_(coolText) + 3;
        label(coolText, y + 6);
        EditBox cool = numBox(left + coolL, y, 110, boss.cooldown, v -> boss.cooldown = v);
        cool.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                """
                        上一场 Boss 入侵结束后先走完整段冷却，冷却期内 Boss 排期线停表
                        冷却走完才开始随机“最小~最大”间隔。例：冷却 5 秒 + 间隔 3~6 秒
                        → Boss 消失后最快 8 秒、最慢 11 秒才会有下一场""")));
        addScrollable(cool, y);
        y += 24;

        label("Boss入侵列表（点一场进去详细设置）:", y + 6);
        y += 20;
        // Each raid gets one row; its index is also the lookup key into bossWeights.
        for (int i = 0; i < boss.raids.size(); i++) {
            y = buildRaidListRow(boss.raids.get(i), i, y);
        }
        if (boss.raids.isEmpty()) {
            label("（还没有 Boss 入侵：点下面按钮组合你的第一队 Boss）", y);
            y += 16;
        }

        Button add = Button.m_253074_(Component.m_237113_("＋ 新建Boss入侵"), b -> {
                    // New raids come with the default bans and buff, and open straight into their
                    // detail page.
                    draft.boss.raids.add(newRaidWithDefaults());
                    selectedRaid = draft.boss.raids.size() - 1;
                    bossDetailView = true;
                    scroll = 0;
                    m_232761_();
                })
                .m_252987_(left, y, Math.min(180, contentW), 20)
                .m_253136_();
        add.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "新建一场独立的 Boss 入侵：选 boss/boss 组合，再逐项设置参数")));
        addScrollable(add, y);
        y += 26;
        // Only records where the notes start. drawContentText draws them, and only while the boss
        // list is showing.
        addNotes(y, List.of(
                "冷却保护期间不计 Boss 间隔：冷却走完才开始随机最小~最大",
                "例：冷却5秒 + 间隔3~6秒 → Boss消失后最快8秒、最慢11秒才会来",
                "到点按概率抽一场出动：默认均分，也可给某场单独填权重",
                "出动过的缩到 1%，其余瓜分剩下的；过半出动后恢复",
                "组合里任一 Boss 近 3 次出场过 → 这场跳过，除非实在没别人",
                "任何时刻场上只有一场入侵；它结束后所有间隔从头重算",
                "出兵超过 15 分钟没打完：这一场自己冒烟消散",
                "组合里一只满足离场条件（击杀玩家2次 / 超时）→ 全部一起离场",
                "Boss 找不到你（身边48格没玩家）：倒数5秒随机点一名玩家",
                "（可跨维度）在其周围登场；累计击杀玩家2次冒烟离场不掉落",
                "Boss 到场：自动开死亡不掉落、关生物破坏，离场恢复（不提示）",
                "新场默认 ban 虚空行者、给缓降 I 15 秒（时长可改，0=无限）",
                "拿「Boss标记杖」右键生物即可记进已定义清单；行尾「＋入侵」开一场",
                "每场可配：生效维度／在场期间封印玩家附魔／给玩家Buff",
                "封印和无限Buff在入侵结算后自动撤销；有时长的Buff让它自然走完"
        ));
        // With 15 lines, notesHeight is 15*10 + 4 = 154 px reserved below the add button.
        return y + notesHeight();
    }

    /** Boss 入侵列表的一行：[ ▶ 名称 · boss组合数 · 维度/封禁/Buff 数 · 概率 | × ]。 */
    private int buildRaidListRow(InvasionDraft.BossPresetDraft raid, int idx, int y) {
        int delW = 22;
        // The row button takes the full width except the 22 px delete button and a 4 px gap, with
        // a floor of 80 px.
        int nameW = Math.max(80, contentW - delW - 4);
        StringBuilder line = new StringBuilder();
        // The arrow marks the raid that was last opened or selected.
        line.append(idx == selectedRaid ? "▶ " : "· ");
        line.append(shorten(raid.displayName(), 10));
        line.append("  boss组合×").append(raid.mobs.size());
        if (!raid.dimensions.isEmpty()) {
            line.append("  维度").append(raid.dimensions.size());
        }
        if (!raid.bannedEnchantments.isEmpty()) {
            line.append("  封禁").append(raid.bannedEnchantments.size());
        }
        if (!raid.playerEffects.isEmpty()) {
            line.append("  Buff").append(raid.playerEffects.size());
        }
        // A raid with no matching weight label shows "-".
        String weight = idx < bossWeights.size() ? bossWeights.get(idx) : "-";
        line.append("  概率").append(weight);
        // trim cuts to nameW/6 characters without an ellipsis; e.g. nameW 394 allows 65.
        Button nameBtn = Button.m_253074_(
                        Component.m_237113_(trim(line.toString(), Math.max(6, nameW / 6))),
                        b -> {
                            selectedRaid = idx;
                            bossDetailView = true;
                            scroll = 0;
                            m_232761_();
                        })
                .m_252987_(left, y, nameW, 20)
                .m_253136_();
        nameBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                raid.displayName() + "\n出场概率: " + weight
                        + (raid.chanceWeight > 0 ? "（单独权重 " + raid.chanceWeight + "）" : "（均分）")
                        + "\nBoss: " + (raid.mobs.isEmpty() ? "还没组合" : raid.mobs.size() + " 种")
                        + "\n生效维度: " + (raid.dimensions.isEmpty() ? "所有维度" : joinLocalized(raid.dimensions, OptionPickerScreen.Kind.DIMENSION))
                        + "\n在场封印附魔: " + raid.bannedEnchantments.size() + " 个"
                        + "\n在场玩家Buff: " + raid.playerEffects.size() + " 条"
                        + "\n\n点我进入这一场的详细设置")));
        addScrollable(nameBtn, y);

        Button del = Button.m_253074_(Component.m_237113_("×"), b -> {
                    // After removal, selectedRaid is pulled back to the last raid if it fell off
                    // the end. Example: 3 raids with selected 2; deleting any row leaves 2 raids
                    // and selectedRaid 1.
                    draft.boss.raids.remove(idx);
                    if (selectedRaid >= draft.boss.raids.size()) {
                        selectedRaid = Math.max(0, draft.boss.raids.size() - 1);
                    }
                    bossDetailView = false;
                    scroll = 0;
                    m_232761_();
                })
                .m_252987_(left + nameW + 4, y, delW, 20)
                .m_253136_();
        del.m_257544_(Tooltip.m_257550_(Component.m_237113_("删掉这一场 Boss 入侵（保存后生效）")));
        addScrollable(del, y);
        return y + 22;
    }

    /** 已定义boss 行：[ 显示名 | ＋入侵 | × ]。 */
    private int buildBossTypeRows(InvasionDraft.BossDraft boss, int y) {
        int addW = 52;
        int delW = 22;
        // The name cell takes what is left after the 52 px add button, the 22 px delete button and
        // two 4 px gaps, with a floor of 80 px.
        int nameW = Math.max(80, contentW - addW - delW - 8);
        for (int i = 0; i < boss.bossTypes.size(); i++) {
            // The index is captured per row so the delete button removes that row's entry.
            final int idx = i;
            String id = boss.bossTypes.get(i);
            String name = OptionPickerScreen.display(OptionPickerScreen.Kind.ENTITY, id).getString();
            Button nameBtn = Button.m_253074_(Component.m_237113_(trim(name, Math.max(6, nameW / 6))), b -> {
                    })
                    .m_252987_(left, y, nameW, 20)
                    .m_253136_();
            nameBtn.f_93623_ = false;
            nameBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(name + "\n" + id + "\n拿「Boss标记杖」右键也能记进来")));
            addScrollable(nameBtn, y);

            Button add = Button.m_253074_(Component.m_237113_("＋入侵"), b -> quickAddRaidFromBossType(id, name))
                    .m_252987_(left + nameW + 4, y, addW, 20)
                    .m_253136_();
            add.m_257544_(Tooltip.m_257550_(Component.m_237113_("立刻为它新建一场独立的 Boss 入侵，并跳进详情页改参数")));
            addScrollable(add, y);

            Button del = Button.m_253074_(Component.m_237113_("×"), b -> {
                        // Removes by index from the defined list only; raids already built keep
                        // their own mob lists.
                        boss.bossTypes.remove(idx);
                        m_232761_();
                    })
                    .m_252987_(left + nameW + 4 + addW + 4, y, delW, 20)
                    .m_253136_();
            del.m_257544_(Tooltip.m_257550_(Component.m_237113_("从已定义清单里拿掉（不影响已经建好的入侵场次）")));
            addScrollable(del, y);
            y += 22;
        }
        return y + 4;
    }

    /** 已定义boss的快捷入口：新建一场把它带入的 Boss 入侵（禁魔/缓降默认填好），直接下钻改参数。 */
    private void quickAddRaidFromBossType(String id, String displayName) {
        // Starts from the same defaults as a manually added raid, then names it after the boss and
        // adds that boss with count 1.
        InvasionDraft.BossPresetDraft raid = newRaidWithDefaults();
        raid.name = displayName + " 复仇";
        raid.mobs.add(new InvasionDraft.MobDraft(id, 1));
        draft.boss.raids.add(raid);
        // The new raid is the last entry, so it is selected and opened in detail view.
        selectedRaid = draft.boss.raids.size() - 1;
        bossDetailView = true;
        scroll = 0;
        m_232761_();
    }

    /** 新建一场 Boss 入侵的默认值：预封印虚空行者类附魔 + 缓降 I 15 秒。 */
    private InvasionDraft.BossPresetDraft newRaidWithDefaults() {
        // Defaults: every voidwalker-like enchantment found in the catalog is banned, and the
        // effect is given at amplifier 0 (level I) for 15 seconds.
        InvasionDraft.BossPresetDraft raid = new InvasionDraft.BossPresetDraft();
        raid.bannedEnchantments.addAll(defaultVoidwalkerBans());
        raid.playerEffects.add(new InvasionDraft.EffectDraft("minecraft:slow_falling", 0, 15));
        return raid;
    }

    /** 附魔目录里路径含 void 且含 walk/step/strid 的都预勾；目录里没有就是空。 */
    private List<String> defaultVoidwalkerBans() {
        // Matching is done on the lower-cased registry path. Example: "example:void_step" has path
        // "void_step", which contains void and step, so it is added; "example:voidling" has no
        // walk/step/strid part and is skipped.
        List<String> out = new ArrayList<>();
        for (OptionPickerScreen.Option o : enchantOptions) {
            if (o == null || o.id == null) {
                continue;
            }
            String path = o.id;
            // The namespace is cut off so only the path is matched.
            int colon = path.indexOf(':');
            if (colon >= 0) {
                path = path.substring(colon + 1);
            }
            path = path.toLowerCase(Locale.ROOT);
            if (path.contains("void") && (path.contains("walk") || path.contains("step") || path.contains("strid"))) {
                out.add(o.id);
            }
        }
        return out;
    }

    /** Boss 入侵详细设置页：一场入侵自己的怪、时间、掉落、封印、Buff。 */
    private int buildBossRaidDetail(int y) {
        // Falls back to the list page when the selected raid no longer exists, for example after
        // deletion.
        if (draft.boss.raids.isEmpty() || selectedRaid >= draft.boss.raids.size()) {
            bossDetailView = false;
            return buildBossList(y);
        }
        InvasionDraft.BossPresetDraft raid = draft.boss.raids.get(selectedRaid);

        Button back = Button.m_253074_(Component.m_237113_("← 返回Boss入侵列表"), b -> {
                    bossDetailView = false;
                    scroll = 0;
                    m_232761_();
                })
                .m_252987_(left, y, Math.min(190, contentW), 20)
                .m_253136_();
        back.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "回到 Boss 入侵列表（本页改动已记在草稿里，最终要点“保存并生效”）")));
        addScrollable(back, y);
        // Caption next to the back button, using a 1-based raid number and the raid's probability
        // label.
        labelAt(left + Math.min(190, contentW) + 8,
                "正在配置第 " + (selectedRaid + 1) + " 场（概率 "
                        + (selectedRaid < bossWeights.size() ? bossWeights.get(selectedRaid) : "-") + "）",
                y + 6);
        y += 24;

        return buildRaidBody(raid, y);
    }

    /** 一场 Boss 入侵的完整设置体：组合、掉落、提示、倒计时、半径、维度、封印、Buff。 */
    private int buildRaidBody(InvasionDraft.BossPresetDraft raid, int y) {
        // 名称
        label("名称:", y + 6);
        // Same name box as the wave page, but bound to the raid.
        EditBox nameBox = new EditBox(this.f_96547_, left + 42, y, contentW - 42, 18, Component.m_237113_("Boss入侵名称"));
        nameBox.m_94199_(40);
        nameBox.m_94144_(raid.name);
        nameBox.m_94151_(text -> raid.name = text);
        addScrollable(nameBox, y);
        boxes.add(nameBox);
        y += 24;

        // Boss 组合（点开更大的多选窗口）+ 已定义boss快捷
        int pickW = Math.min(200, contentW - 110);
        Button mobBtn = Button.m_253074_(
                        Component.m_237113_("选择Boss生物 ▾  已选 " + raid.mobs.size()),
                        b -> openPicker(OptionPickerScreen.Kind.ENTITY, entityOptions, mobIdsOf(raid.mobs), picked -> {
                            Map<String, InvasionDraft.MobDraft> byId = new HashMap<>();
                            for (InvasionDraft.MobDraft m : raid.mobs) {
                                byId.put(m.id, m);
                            }
                            List<InvasionDraft.MobDraft> next = new ArrayList<>();
                            for (String id : picked) {
                                next.add(byId.getOrDefault(id, new InvasionDraft.MobDraft(id, 1)));
                            }
                            raid.mobs = next;
                            scrollToEnd = !next.isEmpty();
                        }))
                .m_252987_(left, y, pickW, 20)
                .m_253136_();
        mobBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "勾选这一场要出的 Boss（可多种组合）\n回来后用每行 −/+ 调数量，例如 凋灵×1 + 末影龙×2")));
        addScrollable(mobBtn, y);
        Button quick = Button.m_253074_(Component.m_237113_("＋已定义Boss"), b -> {
                    // With no defined boss in the entity catalog, the error is set and no picker
                    // opens. render reads lastError directly, so it shows on the next frame
                    // without a rebuild.
                    List<OptionPickerScreen.Option> defined = definedBossOptions();
                    if (defined.isEmpty()) {
                        lastError = "还没有已定义的 Boss：先回列表页勾选，或拿 Boss 标记杖右键生物";
                        return;
                    }
                    lastError = null;
                    openPicker(OptionPickerScreen.Kind.ENTITY, defined, mobIdsOf(raid.mobs), picked -> {
                        Map<String, InvasionDraft.MobDraft> byId = new HashMap<>();
                        for (InvasionDraft.MobDraft m : raid.mobs) {
                            byId.put(m.id, m);
                        }
                        List<InvasionDraft.MobDraft> next = new ArrayList<>();
                        for (String id : picked) {
                            next.add(byId.getOrDefault(id, new InvasionDraft.MobDraft(id, 1)));
                        }
                        raid.mobs = next;
                        scrollToEnd = !next.isEmpty();
                    });
                })
                .m_252987_(left + pickW + 4, y, Math.min(106, contentW - pickW - 4), 20)
                .m_253136_();
        quick.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "只从已定义的 Boss 清单里勾选，快速加进这一场\n（清单空的话先回列表页勾，或拿 Boss 标记杖右键生物）")));
        addScrollable(quick, y);
        y += 22;
        if (raid.mobs.isEmpty()) {
            label("（这一场还没选 Boss：上面按钮勾选）", y);
            y += 14;
        }
        List<InvasionDraft.MobDraft> mobs = raid.mobs;
        for (InvasionDraft.MobDraft mob : mobs) {
            // Boss rows cap each kind at 10.
            y = buildMobRow(mobs, mob, y, 10) + 2;
        }
        y += 6;

        // 提示词
        label("提示词:", y + 6);
        EditBox msgBox = new EditBox(this.f_96547_, left + 54, y, contentW - 54, 18, Component.m_237113_("Boss入侵提示词"));
        msgBox.m_94199_(80);
        msgBox.m_94144_(raid.warnMessage);
        msgBox.m_94151_(text -> raid.warnMessage = text);
        msgBox.m_257771_(Component.m_237113_("留空也会提示“这场Boss入侵即将入侵”；{player}=玩家名，{wave}=预设名"));
        addScrollable(msgBox, y);
        boxes.add(msgBox);
        y += 22;

        // 倒计时 / 半径
        String bCdText = "倒计时(秒):";
        String bRText = "半径(格):";
        int bCdLabelW = this.f_96547_.m_92895_(bCdText) + 3;
        int bRadiusLabelW = this.f_96547_.m_92895_(bRText) + 3;
        label(bCdText, y + 6);
        addScrollable(numBox(left + bCdLabelW, y, 90, raid.countdown, v -> raid.countdown = v), y);
        labelAt(left + bCdLabelW + 90 + 6, bRText, y + 6);
        // The radius box width is the column minus both labels and 102 px (the 90 px countdown box
        // plus gaps), but at least 40 px.
        addScrollable(numBox(left + bCdLabelW + 90 + 6 + bRadiusLabelW, y, Math.max(40, contentW - bCdLabelW - bRadiusLabelW - 102), raid.radius, v -> raid.radius = v), y);
        y += 22;

        // 出场权重（0=均分）
        String wText = "出场权重(0=均分):";
        int wL = this.f_96547_.m_92895_(wText) + 3;
        label(wText, y + 6);
        // Written to the raid as typed; the tooltip describes 0 as even share and 1 to 100 as its
        // own weight.
        EditBox weightBox = numBox(left + wL, y, 90, raid.chanceWeight, v -> raid.chanceWeight = v);
        weightBox.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                """
                        0：跟没填权重的场次一起均分概率
                        1~100：单独按这个数字抽（越大越容易抽到）
                        组合里任一 Boss 近 3 次出场过 → 这场跳过，除非实在没别人""")));
        addScrollable(weightBox, y);
        y += 24;

        // 额外掉落
        Button dropBtn = Button.m_253074_(
                        Component.m_237113_("＋ 额外掉落 ▾  已选 " + raid.extraDrops.size()),
                        b -> openPicker(OptionPickerScreen.Kind.ITEM, itemOptions, dropIdsOf(raid.extraDrops), picked -> {
                            Map<String, InvasionDraft.DropDraft> byId = new HashMap<>();
                            for (InvasionDraft.DropDraft d : raid.extraDrops) {
                                byId.put(d.id, d);
                            }
                            List<InvasionDraft.DropDraft> next = new ArrayList<>();
                            for (String id : picked) {
                                next.add(byId.getOrDefault(id, new InvasionDraft.DropDraft(id, 1, 100)));
                            }
                            raid.extraDrops = next;
                            scrollToEnd = !next.isEmpty();
                        }))
                .m_252987_(left, y, Math.min(240, contentW), 20)
                .m_253136_();
        dropBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "这一场的 Boss 被杀死时，在正常掉落之外再掉这些物品（数量/概率逐行调）")));
        addScrollable(dropBtn, y);
        y += 22;
        for (InvasionDraft.DropDraft drop : raid.extraDrops) {
            y = buildDropRow(raid.extraDrops, drop, y) + 2;
        }
        y += 6;

        // Dimension, ban and buff editing is shared with the wave page through the raid's own
        // lists.
        return buildCommonExtras(y, raid.dimensions, raid.bannedEnchantments, raid.playerEffects) + 6;
    }

    /** 维度 / 禁魔 / 玩家Buff：普通预设页与 Boss 入侵详情页共用。 */
    private int buildCommonExtras(int y, List<String> dims, List<String> bans, List<InvasionDraft.EffectDraft> buffs) {
        // 生效维度
        String dimLabel = dims.isEmpty()
                ? "生效维度 ▾  不限（所有维度）"
                : "生效维度 ▾  已选 " + dims.size();
        // The dimension and ban callbacks empty and refill the given list in place, so the owning
        // wave or raid sees the change without reassignment.
        Button dimBtn = Button.m_253074_(Component.m_237113_(dimLabel),
                        b -> openPicker(OptionPickerScreen.Kind.DIMENSION, dimensionOptions, dims, picked -> {
                            dims.clear();
                            dims.addAll(picked);
                            m_232761_();
                        }))
                .m_252987_(left, y, Math.min(240, contentW), 20)
                .m_253136_();
        dimBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                """
                        这场入侵只在选中的维度里挑玩家、生成怪物；不选＝所有维度都生效
                        （手动测试命令 trigger/bosstest 不受维度限制）""")));
        addScrollable(dimBtn, y);
        y += 22;
        // Selected dimensions are listed by their localized names under the button, wrapped to the
        // column.
        if (!dims.isEmpty()) {
            y = addWrappedView(joinLocalized(dims, OptionPickerScreen.Kind.DIMENSION), y);
        }

        // 在场期间封印玩家的附魔
        String banLabel = bans.isEmpty() ? "禁止附魔 ▾  不ban" : "禁止附魔 ▾  已选 " + bans.size();
        Button banBtn = Button.m_253074_(Component.m_237113_(banLabel),
                        b -> openPicker(OptionPickerScreen.Kind.ENCHANT, enchantOptions, bans, picked -> {
                            bans.clear();
                            bans.addAll(picked);
                            m_232761_();
                        }))
                .m_252987_(left, y, Math.min(240, contentW), 20)
                .m_253136_();
        banBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                """
                        这场入侵期间，玩家身上这些附魔暂时失效（和结界区同款封印）
                        入侵结束后自动恢复；不影响别人给的封印""")));
        addScrollable(banBtn, y);
        y += 22;
        if (!bans.isEmpty()) {
            y = addWrappedView(joinLocalized(bans, OptionPickerScreen.Kind.ENCHANT), y);
        }

        // 给玩家 Buff（药水；每条带等级 Lv 和时长调节）
        Button buffBtn = Button.m_253074_(
                        Component.m_237113_("玩家Buff ▾  已选 " + buffs.size()),
                        b -> openPicker(OptionPickerScreen.Kind.EFFECT, effectOptions, effectIdsOf(buffs), picked -> {
                            // Keeps existing EffectDraft entries, with their level and duration,
                            // for ids still picked; new ids start at amplifier 0.
                            Map<String, InvasionDraft.EffectDraft> byId = new HashMap<>();
                            for (InvasionDraft.EffectDraft e : buffs) {
                                byId.put(e.id, e);
                            }
                            List<InvasionDraft.EffectDraft> next = new ArrayList<>();
                            for (String id : picked) {
                                next.add(byId.getOrDefault(id, new InvasionDraft.EffectDraft(id, 0)));
                            }
                            // Refilled in place rather than reassigned, because buffs is the
                            // owner's own list reference.
                            buffs.clear();
                            buffs.addAll(next);
                        }))
                .m_252987_(left, y, Math.min(240, contentW), 20)
                .m_253136_();
        buffBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                """
                        这场入侵发给所有在线玩家的药水效果
                        时长填 0 = 无限（在场期间一直挂着、结算收回）
                        填秒数 = 出兵那一刻一次性给这么久，到时自然消退""")));
        addScrollable(buffBtn, y);
        y += 22;
        for (InvasionDraft.EffectDraft buff : buffs) {
            y = buildEffectRow(buffs, buff, y) + 2;
        }
        return y;
    }

    /** 一条玩家 Buff：[ 效果名(hover id+来源) | − | Lv等级 | + | 时长 | × ]。等级存 amplifier（0起，Lv=amp+1）。 */
    private int buildEffectRow(List<InvasionDraft.EffectDraft> list, InvasionDraft.EffectDraft buff, int y) {
        int gap = 2;
        int delW = 20;
        int stepW = 18;
        int ampW = 44;   // 「Lv1」文本，只显示不编辑；调整用两边 −/+
        int durW = 70;   // 时长数字框（秒，0=无限）
        // The name takes what is left after five fixed cells and five 2 px gaps. With contentW 420
        // that is 420-20-36-44-70-10 = 240 px.
        int nameW = Math.max(48, contentW - delW - stepW * 2 - ampW - durW - gap * 5);
        int x = left;

        Button nameBtn = Button.m_253074_(
                        Component.m_237113_(trim(OptionPickerScreen.display(OptionPickerScreen.Kind.EFFECT, buff.id).getString(), Math.max(4, nameW / 6))),
                        b -> {
                        })
                .m_252987_(x, y, nameW, 20)
                .m_253136_();
        nameBtn.f_93623_ = false;
        nameBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(buff.id + "\n来源: " + sourceOf(buff.id))));
        addScrollable(nameBtn, y);
        x += nameW + gap;

        Button minus = Button.m_253074_(Component.m_237113_("−"), b -> {
                    // The amplifier stays within 0..10, shown as Lv1..Lv11.
                    buff.amplifier = Math.max(0, buff.amplifier - 1);
                    m_232761_();
                })
                .m_252987_(x, y, stepW, 20)
                .m_253136_();
        addScrollable(minus, y);
        x += stepW + gap;

        Button amp = Button.m_253074_(Component.m_237113_("Lv" + (buff.amplifier + 1)), b -> {
                })
                .m_252987_(x, y, ampW, 20)
                .m_253136_();
        amp.f_93623_ = false;
        amp.m_257544_(Tooltip.m_257550_(Component.m_237113_("效果等级（Lv1 = I 级，用两边 −/+ 调整）")));
        addScrollable(amp, y);
        x += ampW + gap;

        Button plus = Button.m_253074_(Component.m_237113_("+"), b -> {
                    buff.amplifier = Math.min(10, buff.amplifier + 1);
                    m_232761_();
                })
                .m_252987_(x, y, stepW, 20)
                .m_253136_();
        addScrollable(plus, y);
        x += stepW + gap;

        // Duration in seconds goes through the digit-only box; the tooltip describes 0 as no time
        // limit.
        EditBox durBox = numBox(x, y, durW, buff.durationSeconds, v -> buff.durationSeconds = v);
        durBox.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                """
                        时长（秒）。0 = 无限（在场期间一直挂着）
                        填数字 = 出兵那一刻一次性给这么久，到时自然消退""")));
        addScrollable(durBox, y);
        x += durW + gap;

        Button del = Button.m_253074_(Component.m_237113_("×"), b -> {
                    list.remove(buff);
                    m_232761_();
                })
                .m_252987_(x, y, delW, 20)
                .m_253136_();
        del.m_257544_(Tooltip.m_257550_(Component.m_237113_("移除这条玩家Buff")));
        addScrollable(del, y);
        return y + 20;
    }

    /**
     * Flattens the entries to their ids, in order, for the picker's pre-checked set.
     */
    private static List<String> effectIdsOf(List<InvasionDraft.EffectDraft> buffs) {
        List<String> ids = new ArrayList<>();
        for (InvasionDraft.EffectDraft e : buffs) {
            ids.add(e.id);
        }
        return ids;
    }

    /** 一条额外掉落：[ 物品名 | 概率% | − | 数量 | + | × ]（概率点击轮换）。 */
    private int buildDropRow(List<InvasionDraft.DropDraft> list, InvasionDraft.DropDraft drop, int y) {
        // 概率按钮较宽，名字按钮占剩余宽度。
        int gap = 2;
        int delW = 20;
        int stepW = 18;
        int countW = 34;
        int chanceW = 64;
        // With contentW 420 the name gets 420-20-36-34-64-10 = 256 px.
        int nameW = Math.max(60, contentW - delW - stepW * 2 - countW - chanceW - gap * 5);
        int x = left;

        Button nameBtn = Button.m_253074_(
                        Component.m_237113_(trim(OptionPickerScreen.display(OptionPickerScreen.Kind.ITEM, drop.id).getString(), Math.max(4, nameW / 6))),
                        b -> {
                        })
                .m_252987_(x, y, nameW, 20)
                .m_253136_();
        nameBtn.f_93623_ = false;
        nameBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(drop.id + "\n来源: " + sourceOf(drop.id))));
        addScrollable(nameBtn, y);
        x += nameW + gap;

        Button chanceBtn = Button.m_253074_(Component.m_237113_(drop.chance + "%"), b -> {
                    // Each click advances one step through CHANCES; see nextChance for the wrap.
                    drop.chance = nextChance(drop.chance);
                    m_232761_();
                })
                .m_252987_(x, y, chanceW, 20)
                .m_253136_();
        chanceBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("每次击杀这只 Boss 有百分之几掉这个（点击轮换）")));
        addScrollable(chanceBtn, y);
        x += chanceW + gap;

        Button minus = Button.m_253074_(Component.m_237113_("−"), b -> {
                    // The drop count stays within 1..64.
                    drop.count = Math.max(1, drop.count - 1);
                    m_232761_();
                })
                .m_252987_(x, y, stepW, 20)
                .m_253136_();
        addScrollable(minus, y);
        x += stepW + gap;

        Button count = Button.m_253074_(Component.m_237113_("×" + drop.count), b -> {
                })
                .m_252987_(x, y, countW, 20)
                .m_253136_();
        count.f_93623_ = false;
        addScrollable(count, y);
        x += countW + gap;

        Button plus = Button.m_253074_(Component.m_237113_("+"), b -> {
                    drop.count = Math.min(64, drop.count + 1);
                    m_232761_();
                })
                .m_252987_(x, y, stepW, 20)
                .m_253136_();
        addScrollable(plus, y);
        x += stepW + gap;

        Button del = Button.m_253074_(Component.m_237113_("×"), b -> {
                    list.remove(drop);
                    m_232761_();
                })
                .m_252987_(x, y, delW, 20)
                .m_253136_();
        del.m_257544_(Tooltip.m_257550_(Component.m_237113_("移除这条额外掉落")));
        addScrollable(del, y);
        return y + 20;
    }

    /**
     * For each defined id, in order, takes the first catalog option with that id. Ids missing from
     * the entity catalog are skipped, so the result can be shorter than bossTypes.
     */
    private List<OptionPickerScreen.Option> definedBossOptions() {
        List<OptionPickerScreen.Option> out = new ArrayList<>();
        for (String id : draft.boss.bossTypes) {
            for (OptionPickerScreen.Option opt : entityOptions) {
                if (opt.id.equals(id)) {
                    out.add(opt);
                    break;
                }
            }
        }
        return out;
    }

    private static List<String> mobIdsOf(List<InvasionDraft.MobDraft> mobs) {
        List<String> ids = new ArrayList<>();
        for (InvasionDraft.MobDraft m : mobs) {
            ids.add(m.id);
        }
        return ids;
    }

    private static List<String> dropIdsOf(List<InvasionDraft.DropDraft> drops) {
        List<String> ids = new ArrayList<>();
        for (InvasionDraft.DropDraft d : drops) {
            ids.add(d.id);
        }
        return ids;
    }

    /**
     * Returns the first step above the current value. Examples: 0→5, 25→30, 35→40, and 100 wraps
     * to CHANCES[1] = 5, so cycling skips 0.
     */
    private static int nextChance(int current) {
        for (int option : CHANCES) {
            if (option > current) {
                return option;
            }
        }
        return CHANCES[1];
    }

    /** 注册表 id 的命名空间来源，交给 OptionPickerScreen.prettySource 美化；没有命名空间就原样返回。 */
    private static String sourceOf(String id) {
        // "minecraft:zombie" passes "minecraft" to prettySource; an id with no colon is returned
        // unchanged.
        int colon = id.indexOf(':');
        return colon < 0 ? id : OptionPickerScreen.prettySource(id.substring(0, colon));
    }

    /**
     * Creates a digit-only box at least 36 px wide. A 7-character limit keeps the largest input,
     * 9999999, inside int range. The box is added to boxes here, but callers still have to pass it
     * to addScrollable to place it.
     */
    private EditBox numBox(int x, int y, int w, int value, IntConsumer setter) {
        EditBox box = new DigitBox(this.f_96547_, x, y, Math.max(36, w), 18, Component.m_237113_("数字"));
        box.m_94199_(7);
        box.m_94144_(Integer.toString(value));
        box.m_94151_(text -> {
            try {
                setter.accept(Integer.parseInt(text.trim()));
            } catch (NumberFormatException ignored) {
            }
        });
        boxes.add(box);
        return box;
    }

    /** 只收数字的输入框：输入/粘贴的内容会自动剔除非数字。 */
    private static final class DigitBox extends EditBox {
        DigitBox(Font font, int x, int y, int w, int h, Component message) {
            super(font, x, y, w, h, message);
        }

        /**
         * Non-digits are stripped from typed or pasted text, e.g. pasting "1a2" inserts "12". If
         * nothing is left, the insert is dropped.
         */
        @Override
        public void m_94164_(String text) {
            String cleaned = text == null ? "" : text.replaceAll("[^0-9]", "");
            if (!cleaned.isEmpty()) {
                super.m_94164_(cleaned);
            }
        }
    }

    /** 标签登记为「内容列左边」（滚动区）。 */
    private void label(String text, int y) {
        // The label's y is a layout y and is shifted by scroll only when drawn.
        labels.add(new RowLabel(left, text, y));
    }

    /** 标签登记为绝对 x（跟在或对齐输入框） */
    private void labelAt(int x, String text, int y) {
        labels.add(new RowLabel(x, text, y));
    }

    private static final class RowLabel {
        final int x;
        final String text;
        final int y;

        RowLabel(int x, String text, int y) {
            this.x = x;
            this.text = text;
            this.y = y;
        }
    }

    /** 自动换行的只读文本块（滚动区） */
    private int addWrappedView(String text, int y) {
        // Wraps to contentW - 12 because the block is drawn at left + 6. Each line takes 10 px
        // plus 6 px after the block, so 3 lines return y + 36.
        List<FormattedCharSequence> lines =
                this.f_96547_.m_92923_(Component.m_237113_(text), contentW - 12);
        textViews.add(new TextView(lines, y));
        return y + lines.size() * 10 + 6;
    }

    private static final class TextView {
        final List<FormattedCharSequence> lines;
        final int baseY;

        TextView(List<FormattedCharSequence> lines, int baseY) {
            this.lines = lines;
            this.baseY = baseY;
        }
    }

    // ===== 操作说明（绘制期加滚动偏移，只在 Boss 页非下钻态画）=====
    private int notesTop = -1;
    private List<String> notes = List.of();

    private void addNotes(int y, List<String> lines) {
        notesTop = y;
        notes = lines;
    }

    private int notesHeight() {
        // 10 px per line plus 4 px of padding, or nothing when there are no notes.
        return notes.isEmpty() ? 0 : notes.size() * 10 + 4;
    }

    private void openPicker(OptionPickerScreen.Kind kind,
                            List<OptionPickerScreen.Option> catalog,
                            List<String> current,
                            Consumer<List<String>> onOk) {
        // Without a client there is nowhere to show the picker, so the click does nothing.
        if (this.f_96541_ == null) {
            return;
        }
        // This screen is passed as the picker's parent, and onOk receives the picked ids.
        this.f_96541_.m_91152_(new OptionPickerScreen(this, kind, catalog, current, onOk));
    }

    // ===== 滚动视口工具 =====

    /** 内容控件：记基准 y、登记、加进控件树。布局坐标一律按「滚动前」算。 */
    private void addScrollable(AbstractWidget widget, int baseY) {
        // baseY must be the unscrolled layout y; applyScroll later places the widget at baseY
        // minus scroll.
        this.m_142416_(widget);
        scrollWidgets.add(widget);
        scrollBaseY.add(baseY);
    }

    /** 固定控件 */
    private void addFixed(AbstractWidget widget) {
        // Fixed widgets are tracked separately so render can draw them outside the clip and
        // mouseClicked can let them through.
        this.m_142416_(widget);
        fixedWidgets.add(widget);
    }

    private void applyScroll() {
        for (int i = 0; i < scrollWidgets.size(); i++) {
            // Moves each widget to its base y minus the offset; widgets scrolled outside the view
            // still exist and are only hidden by the clip.
            scrollWidgets.get(i).m_253211_(scrollBaseY.get(i) - scroll);
        }
    }

    private int maxScroll() {
        // Example: contentEnd 400 and viewBottom 256 give 144. It is 0 when the content fits,
        // which turns off the wheel, the bar and the header hint.
        return Math.max(0, contentEnd - viewBottom);
    }

    private void clampScroll() {
        // Unlike scrollTo, this does not move widgets; init calls applyScroll afterwards.
        int max = maxScroll();
        if (scroll > max) {
            scroll = max;
        }
        if (scroll < 0) {
            scroll = 0;
        }
    }

    private void scrollTo(int value) {
        int max = maxScroll();
        // Clamps to 0..maxScroll() and moves the widgets at once.
        scroll = Math.max(0, Math.min(value, max));
        applyScroll();
    }

    private int thumbHeight() {
        // The thumb is proportional to how much of the content is visible, but at least 22 px.
        // Example: track 173 (256-27... with viewBottom 200) and contentEnd 400 give span 373 and
        // 173*173/373 = 80 px. The long cast keeps the square from overflowing.
        int trackH = Math.max(1, viewBottom - VIEW_TOP);
        int span = Math.max(1, contentEnd - VIEW_TOP);
        return Math.max(22, (int) ((long) trackH * trackH / span));
    }

    /** 鼠标 y → 滚动位置（点轨道/拖滑块共用） */
    private void scrollThumbTo(int pointerY) {
        // Centers the thumb on the pointer and maps its top onto the scroll range. Example: track
        // 173, thumb 80, range 93; pointer y 100 gives 100-40-27 = 33, and with max 200 that is
        // round(33/93*200) = 71.
        int trackH = Math.max(1, viewBottom - VIEW_TOP);
        int range = Math.max(1, trackH - thumbHeight());
        int top = Math.max(0, Math.min(range, pointerY - thumbHeight() / 2 - VIEW_TOP));
        int max = maxScroll();
        scrollTo((int) Math.round(top / (double) range * max));
    }

    private boolean onBar(double x, double y) {
        // A 2 px margin on each side makes the thin bar easier to hit. Clicks count only when
        // there is something to scroll.
        return maxScroll() > 0 && x >= barX - 2 && x <= barX + BAR_W + 2
                && y >= VIEW_TOP && y <= viewBottom;
    }

    /** 键盘到焦点（Tab 切换）时，把控件滚进视口；只在焦点换了的那一帧拉，之后滚轮/滑块可以把它滚走。 */
    private void ensureFocusedInView() {
        // Example: a focused widget at base 300, 20 px tall, with viewBottom 256 and scroll 0 ends
        // at 320 > 256, so scroll becomes 64 and its bottom aligns with the viewport's bottom
        // edge.
        Object focus = this.m_7222_();
        if (focus == lastFocus) {
            return;
        }
        lastFocus = focus;
        if (!(focus instanceof AbstractWidget w)) {
            return;
        }
        int index = scrollWidgets.indexOf(w);
        if (index < 0) {
            return;
        }
        int base = scrollBaseY.get(index);
        if (base - scroll < VIEW_TOP) {
            scrollTo(base - VIEW_TOP);
        } else if (base + w.m_93694_() - scroll > viewBottom) {
            scrollTo(base + w.m_93694_() - viewBottom);
        }
    }

    /**
     * One wheel notch (delta 1) moves 24 px; a positive delta scrolls toward the top. When nothing
     * can scroll, the default handling runs.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (maxScroll() > 0) {
            scrollTo(scroll - (int) Math.round(delta * WHEEL_STEP));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A left click on the bar starts a drag and jumps the thumb to the pointer right away.
        if (button == 0 && onBar(mouseX, mouseY)) {
            draggingBar = true;
            scrollThumbTo((int) mouseY);
            return true;
        }
        // 视口外只放行固定控件；点在空白处就清掉焦点。
        if (mouseY < VIEW_TOP || mouseY > viewBottom) {
            for (AbstractWidget fixed : fixedWidgets) {
                if (fixed.m_5953_(mouseX, mouseY)) {
                    return super.m_6375_(mouseX, mouseY, button);
                }
            }
            this.m_7522_(null);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        // While dragging, the pointer's y alone drives the scroll, even when it leaves the bar.
        if (draggingBar) {
            scrollThumbTo((int) mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Consumes the release that ends a drag, so it is not passed on to widgets.
        if (draggingBar) {
            draggingBar = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    // ===== 底部按钮（固定）=====

    private void bottomButtons() {
        // Total width is 84+6+108+6+56 = 260, centered: x0 = width/2 - 130, placed 26 px above the
        // bottom.
        int backW = 84;
        int saveW = 108;
        int closeW = 56;
        int totalW = backW + 6 + saveW + 6 + closeW;
        int x0 = this.f_96543_ / 2 - totalW / 2;
        int y = this.f_96544_ - 26;

        // Only sends the request; the draft is not saved and this screen does not close itself.
        Button backBtn = Button.m_253074_(Component.m_237113_("← 结界配置"), b -> ModNetwork.CHANNEL.sendToServer(new ModNetwork.RequestZoneGuiPacket()))
                .m_252987_(x0, y, backW, 20)
                .m_253136_();
        backBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("切回结界区配置面板（本页没保存的改动会丢失）")));
        addFixed(backBtn);

        Button saveBtn = Button.m_253074_(Component.m_237113_("保存并生效"), b -> save())
                .m_252987_(x0 + backW + 6, y, saveW, 20)
                .m_253136_();
        saveBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("把整份入侵配置发回服务端，写进 config/magiczone_invasion.json 并立刻生效")));
        addFixed(saveBtn);

        Button closeBtn = Button.m_253074_(Component.m_237115_("gui.done"), b -> this.m_7379_())
                .m_252987_(x0 + backW + 6 + saveW + 6, y, closeW, 20)
                .m_253136_();
        closeBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("关闭面板；没点“保存并生效”的改动不会写入")));
        addFixed(closeBtn);
    }

    /**
     * Checks every wave before any raid. The first one with no mobs is opened with an error, and
     * nothing is sent.
     */
    private void save() {
        for (int i = 0; i < draft.waves.size(); i++) {
            InvasionDraft.WaveDraft wave = draft.waves.get(i);
            if (wave.mobs.isEmpty()) {
                selected = i;
                lastError = "入侵预设「" + wave.displayName() + "」还没选任何生物";
                scroll = 0;
                m_232761_();
                return;
            }
        }
        for (int i = 0; i < draft.boss.raids.size(); i++) {
            InvasionDraft.BossPresetDraft raid = draft.boss.raids.get(i);
            if (raid.mobs.isEmpty()) {
                // Jumps to the boss tab's detail view of the raid with no bosses, so the problem
                // is on screen.
                selected = draft.waves.size();
                selectedRaid = i;
                bossDetailView = true;
                lastError = "Boss入侵「" + raid.displayName() + "」还没组合任何Boss";
                scroll = 0;
                m_232761_();
                return;
            }
        }
        // Clamping runs only after the checks pass, right before the draft is serialized. The
        // screen closes after sending.
        draft.clamp();
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.SaveInvasionConfigPacket(GSON.toJson(draft)));
        this.m_7379_();
    }

    // ===== 渲染 =====

    /**
     * 悬浮提示与滚动视口的两个冲突，一起处理：
     * 1. 原生渲染时先把所有控件的提示收走（stash→super 渲染→restore，只藏一帧）；
     * 2. 自己实现提示：短延迟 + 弹在鼠标旁，滚动区控件要和视口相交才认。
     */
    private final List<Tooltip> stashScroll = new ArrayList<>();
    /**
     * These hold each widget's tooltip by the same index as its list, and keep serving as the
     * tooltip source for drawHoverTooltip after the tooltips are put back.
     */
    private final List<Tooltip> stashFixed = new ArrayList<>();
    /**
     * tipWidget is the widget currently under the pointer; tipSince is when the pointer reached
     * it, and it drives the delay.
     */
    private AbstractWidget tipWidget;
    private Tooltip tipText;
    private long tipSince;

    /**
     * Order per frame: pull focus into view, background and header, clip and shade the viewport,
     * content text, the normal widget render with fixed buttons hidden and tooltips removed, then
     * fixed buttons unclipped, scroll bar, custom tooltip and error line.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        ensureFocusedInView();
        this.m_280273_(guiGraphics);
        drawHeader(guiGraphics);

        // 滚动区：裁进视口，并铺一层底色
        guiGraphics.m_280588_(viewLeft, VIEW_TOP, viewRight, viewBottom);
        // A translucent panel behind the scrolling content, drawn inside the clip.
        guiGraphics.m_280509_(viewLeft, VIEW_TOP, viewRight, viewBottom, 0x70101014);
        drawContentText(guiGraphics);

        // 固定控件先藏起来免得被裁剪；原生悬浮提示先收走
        hide(fixedWidgets);
        stashTooltips();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        show(fixedWidgets);

        // 固定控件画在 scissor 外（底按钮）
        guiGraphics.m_280618_();
        for (AbstractWidget fixed : fixedWidgets) {
            fixed.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
        restoreTooltips();

        // 滚动条：卡槽 + 滑块
        drawScrollBar(guiGraphics, mouseX, mouseY);
        drawHoverTooltip(guiGraphics, mouseX, mouseY);

        if (lastError != null) {
            // Drawn 38 px above the bottom, just over the 26 px button row.
            guiGraphics.m_280653_(
                    this.f_96547_,
                    Component.m_237113_("⚠ " + lastError).m_130940_(ChatFormatting.GOLD),
                    this.f_96543_ / 2, this.f_96544_ - 38, 0xFFFFFF);
        }
    }

    private void stashTooltips() {
        stashInto(scrollWidgets, stashScroll);
        stashInto(fixedWidgets, stashFixed);
    }

    private void restoreTooltips() {
        restoreFrom(scrollWidgets, stashScroll);
        restoreFrom(fixedWidgets, stashFixed);
    }

    private static void stashInto(List<AbstractWidget> widgets, List<Tooltip> out) {
        // Adds one entry per widget, nulls included, so indices stay aligned with the widget list.
        out.clear();
        for (AbstractWidget w : widgets) {
            out.add(w.m_278622_());
            w.m_257544_(null);
        }
    }

    private static void restoreFrom(List<AbstractWidget> widgets, List<Tooltip> saved) {
        for (int i = 0; i < widgets.size() && i < saved.size(); i++) {
            Tooltip t = saved.get(i);
            // Widgets with no tooltip are skipped, so nothing is set on them.
            if (t != null) {
                widgets.get(i).m_257544_(t);
            }
        }
    }

    /** 自己算 hover：先认滚动区（要和视口相交），再认固定控件。 */
    private void drawHoverTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Scrolled widgets are checked first; fixed buttons are checked only when none of them is
        // under the pointer.
        AbstractWidget hit = pickTooltip(scrollWidgets, stashScroll, mouseX, mouseY, true);
        if (hit == null) {
            hit = pickTooltip(fixedWidgets, stashFixed, mouseX, mouseY, false);
        }
        if (hit == null || tipText == null) {
            tipWidget = null;
            return;
        }
        // The timer restarts only when the hovered widget changes. Example: pointer arrives at
        // time t, tooltip appears from t + 250 ms.
        if (hit != tipWidget) {
            tipWidget = hit;
            tipSince = Util.m_137550_();
        }
        if (Util.m_137550_() - tipSince < TIP_DELAY_MS) {
            return;
        }
        guiGraphics.m_280245_(this.f_96547_, tipText.m_257408_(this.f_96541_), mouseX, mouseY);
    }

    private AbstractWidget pickTooltip(
            List<AbstractWidget> widgets,
            List<Tooltip> tips, int mouseX, int mouseY, boolean clipToViewport) {
        // Returns the first visible hovered widget that has a stashed tooltip, and sets tipText as
        // a side effect. The hover flag comes from the widget's own render earlier in this frame.
        for (int i = 0; i < widgets.size() && i < tips.size(); i++) {
            AbstractWidget w = widgets.get(i);
            Tooltip t = tips.get(i);
            if (t == null || !w.f_93624_) {
                continue;
            }
            if (clipToViewport) {
                int top = w.m_252907_();
                // A widget whose current, scrolled y puts it wholly outside the viewport is
                // ignored, even if the pointer is over its invisible area.
                if (top + w.m_93694_() <= VIEW_TOP || top >= viewBottom) {
                    continue; // 控件整个在视口外，不认
                }
            }
            if (w.m_274382_()) {
                tipText = t;
                return w;
            }
        }
        return null;
    }

    private void drawHeader(GuiGraphics guiGraphics) {
        // The title sits at y 6 and the hint at y 17, both above VIEW_TOP, so they never scroll.
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 6, 0xFFFFFF);
        if (maxScroll() > 0) {
            String hint;
            // The hint text depends on position: at the top, at the bottom or in between.
            if (scroll <= 0) {
                hint = "▼ 下面还有内容：滚动鼠标滚轮或拖右侧滑块";
            } else if (scroll >= maxScroll()) {
                hint = "▲ 上面还有内容：滚动鼠标滚轮或拖右侧滑块";
            } else {
                hint = "▲▼ 上下都有内容：滚动鼠标滚轮或拖右侧滑块";
            }
            guiGraphics.m_280488_(this.f_96547_, fitHint(hint), Math.max(4, viewLeft), 17, TEXT_GRAY);
        }
    }

    private void drawContentText(GuiGraphics guiGraphics) {
        for (RowLabel row : labels) {
            // Labels are drawn at their layout y minus scroll and skipped when their 9 px line
            // lies fully outside the viewport.
            int drawY = row.y - scroll;
            if (drawY + 9 <= VIEW_TOP || drawY >= viewBottom) {
                continue;
            }
            guiGraphics.m_280488_(this.f_96547_, row.text, row.x, drawY, TEXT_GRAY);
        }
        for (TextView view : textViews) {
            int drawY = view.baseY - scroll;
            // Whole blocks outside the view are skipped; partly visible blocks are culled line by
            // line below.
            if (drawY + view.lines.size() * 10 < VIEW_TOP || drawY > viewBottom) {
                continue;
            }
            for (FormattedCharSequence line : view.lines) {
                if (drawY + 9 > VIEW_TOP && drawY < viewBottom) {
                    guiGraphics.m_280648_(this.f_96547_, line, left + 6, drawY, TEXT_GRAY);
                }
                drawY += 10;
            }
        }
        // Notes appear only on the boss list, not in a raid's details, even if notesTop were left
        // set.
        if (notesTop >= 0 && !notes.isEmpty() && bossTab() && !bossDetailView) {
            int drawY = notesTop - scroll;
            for (String line : notes) {
                if (drawY + 9 > VIEW_TOP && drawY < viewBottom) {
                    guiGraphics.m_280488_(this.f_96547_, line, left, drawY, HINT_GOLD);
                }
                drawY += 10;
            }
        }
    }

    private void drawScrollBar(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The bar sits 4 px right of the content column. barX is stored before the early return so
        // onBar has a position even when nothing scrolls.
        barX = left + contentW + 4;
        int max = maxScroll();
        if (max <= 0) {
            return;
        }
        thumbH = thumbHeight();
        int range = Math.max(1, (viewBottom - VIEW_TOP) - thumbH);
        // Maps scroll onto the free track. Example: range 93, scroll 71 and max 200 give 27 + 33 =
        // 60.
        thumbY = VIEW_TOP + (int) ((long) range * scroll / max);
        thumbHover = mouseX >= barX - 2 && mouseX <= barX + BAR_W + 2
                && mouseY >= thumbY && mouseY <= thumbY + thumbH;

        guiGraphics.m_280509_(barX, VIEW_TOP, barX + BAR_W, viewBottom, 0x80202024);
        // The thumb lightens while hovered or dragged.
        int color = !draggingBar && !thumbHover ? 0xFFADADAD : 0xFFE8E8E8;
        guiGraphics.m_280509_(barX + 1, thumbY, barX + BAR_W - 1, thumbY + thumbH, color);
        // 卡槽描边。
        guiGraphics.m_280637_(barX, VIEW_TOP, BAR_W, viewBottom - VIEW_TOP, 0x80000000);
    }

    private static void hide(List<AbstractWidget> widgets) {
        for (AbstractWidget w : widgets) {
            // Changes only the visible flag, so the widgets stay in the screen's widget tree.
            w.f_93624_ = false;
        }
    }

    private static void show(List<AbstractWidget> widgets) {
        for (AbstractWidget w : widgets) {
            w.f_93624_ = true;
        }
    }

    /** 顶栏提示条按剩余宽度截断。 */
    private String fitHint(String text) {
        // Room is the screen width after the left inset and 8 px, at least 24 px; the hint is cut
        // to fit it.
        int room = Math.max(24, this.f_96543_ - 8 - Math.max(4, viewLeft));
        return this.f_96547_.m_92834_(text, room);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Advances each text box once per client tick, including number boxes, since numBox adds
        // them to boxes.
        for (EditBox box : boxes) {
            box.m_94120_();
        }
    }

    private static String joinLocalized(List<String> ids, OptionPickerScreen.Kind kind) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            // Names are joined with a dot separator. An empty list gives the "not chosen yet"
            // placeholder instead of an empty string.
            if (sb.length() > 0) {
                sb.append("  ·  ");
            }
            sb.append(OptionPickerScreen.display(kind, id).getString());
        }
        return sb.length() == 0 ? "（还没选）" : sb.toString();
    }

    /** 按字符数截断（按钮文字用），加省略标记。 */
    private static String shorten(String text, int maxChars) {
        // Cuts by character count, not pixels, and marks the cut with an ellipsis:
        // shorten("abcdefg", 5) gives "abcde…".
        if (text.length() <= maxChars) {
            return text;
        }
        return text.substring(0, maxChars) + "…";
    }

    private static String trim(String text, int maxChars) {
        // Like shorten but with no ellipsis; the row builders use it where the width is already
        // estimated at 6 px per character.
        return text.length() <= maxChars ? text : text.substring(0, maxChars);
    }
}
