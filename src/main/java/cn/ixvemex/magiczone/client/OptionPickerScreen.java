package cn.ixvemex.magiczone.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraftforge.fml.ModList;

/**
 * "Pick from list" screen for editor fields: structures, biomes, enchantments,
 * effects, entities, items and dimensions. Several entries can be ticked at once.
 *
 * Each entry shows the translated display name, the raw ID, which mod it comes
 * from, which dimensions it generates in, which structure set (group) it belongs
 * to, and an icon when one can be found. Entries are matched on name, ID,
 * source, dimension or group, and sortable by name or source; for structures,
 * quick buttons tick or untick every non-vanilla entry shown.
 */
public final class OptionPickerScreen extends Screen {
    private static final int ROW_HEIGHT = 46;
    private static final int COLOR_TITLE = 0xFFFFFF;
    private static final int COLOR_TITLE_ON = 0x8CF08C;
    private static final int COLOR_SUB = 0x9A9A9A;
    private static final int COLOR_META = 0x7E9BB5;
    private static final int COLOR_STATUS = 0xFFE08A;

    /** Labels each entry by the structure set (group) it belongs to; built once. */
    private static volatile Map<String, String> groupIndex;

    /** What is being picked; decides the header and what kind of icon to find. */
    public enum Kind {
        STRUCTURE("选择结构（可多选）", "输入中文名 / 原名 / 来源 / 维度过滤"),
        BIOME("选择群系（可多选）", "输入中文名 / 原名 / 来源 / 维度过滤"),
        ENCHANT("选择要封印的附魔（可多选）", "输入中文名 / 原名 / 来源过滤"),
        EFFECT("选择要给予的药水效果（可多选）", "输入中文名 / 原名 / 来源过滤"),
        ENTITY("选择生物（可多选）", "输入中文名 / 原名 / 来源过滤"),
        ITEM("选择物品（可多选）", "输入中文名 / 原名 / 来源过滤"),
        DIMENSION("选择生效维度（不选＝所有维度）", "输入中文名 / 原名 / 来源过滤");

        final String header;
        final String hint;

        Kind(String header, String hint) {
            this.header = header;
            this.hint = hint;
        }
    }

    /** A resolved registry entry, enough to display and filter it. */
    public static final class Option {
        /** Namespaced ID, the value actually written into the config. */
        public final String id;
        /** The name shown first: the translated display name, or a guess tidied from the ID. */
        public final String mainName;
        /** Whether {@link #mainName} really comes from a translation rather than a guess. */
        public final boolean translated;
        /** Human name of the owning mod, or "Minecraft". */
        public final String source;
        /** IDs of the dimensions this can generate in; empty when none were given. */
        public final List<String> dimensions;
        /**
         * ID of a block whose item stands in as this entry's icon when the kind
         * has no icon of its own; may be null.
         */
        public final String repBlock;
        /** True when provided by something other than vanilla Minecraft (a mod add-on). */
        final boolean nonVanilla;
        /** Structure-set (group) label, filled in afterwards; null when there is none. */
        String group;

        Option(Kind kind, String id,
               List<String> dimensions, String repBlock) {
            this.id = id;
            this.dimensions = dimensions;
            this.repBlock = repBlock;
            // Null when the ID does not parse. Such an entry is never counted as non-vanilla, so
            // the quick buttons skip it, and its source is left blank.
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            this.nonVanilla = rl != null && !"minecraft".equals(rl.m_135827_());

            // Prefer an actual translated display name over a raw-ID guess.
            String key = rl == null ? null : translationKeyFromObject(kind, rl);
            String translatedName = key != null && I18n.m_118936_(key) ? I18n.m_118938_(key) : null;
            // A translation containing "%" is a format template rather than a plain name. One
            // equal to the key means no entry exists. Either way the name is guessed from the ID
            // instead.
            if (translatedName != null && !translatedName.contains("%") && !translatedName.equals(key)) {
                this.mainName = translatedName;
                this.translated = true;
            } else {
                // Fallback name from the path alone, e.g. "minecraft:end_city" shows as "End
                // City".
                this.mainName = rl == null ? id : capitalize(rl.m_135815_());
                this.translated = false;
            }
            this.source = rl == null ? "" : prettySource(rl.m_135827_());
        }

        String sortByName() {
            // The ID after "#" breaks ties, so two entries with the same display name still sort
            // in a fixed order.
            return (mainName + "#" + id).toLowerCase(Locale.ROOT);
        }

        /** Whether {@code query} hits this entry in any of the searchable fields. */
        boolean matches(String query) {
            // Fields are joined with newlines so a query cannot match text straddling two fields.
            // The query is lower-cased by the caller, and the haystack is lower-cased here to
            // match.
            String haystack = (id + "\n" + mainName + "\n" + source + "\n" + String.join(" ", dimensions)
                    + "\n" + (group == null ? "" : group)).toLowerCase(Locale.ROOT);
            return haystack.contains(query);
        }
    }

    private final Screen parent;
    private final Kind kind;
    private final List<Option> all;
    /** Picks accumulate across filter changes; the order they were chosen is kept. */
    private final LinkedHashSet<String> picked = new LinkedHashSet<>();
    private final Consumer<List<String>> onConfirm;

    private EditBox search;
    private PickerList list;
    private Button confirmButton;
    private Button sortButton;
    private boolean sortBySource;
    /** Row hovered by the mouse this frame, read by the tooltip. */
    private Option hoveredOption;
    /** Entries after the filters have been applied, so "select non-vanilla" works on what is shown. */
    private List<Option> shown = List.of();
    /** Short message beside the quick buttons reporting the last quick action. */
    private String statusText;
    private long statusUntil;

    /** Where the quick-button row sits, remembered so the status can sit beside it. */
    private int contentLeft;
    private int contentWidth;
    private int quickNoteX;
    private boolean hasQuickRow;

    private final Map<String, ItemStack> iconCache = new HashMap<>();

    public OptionPickerScreen(Screen parent, Kind kind, List<Option> catalog,
            Collection<String> initial, Consumer<List<String>> onConfirm) {
        super(Component.m_237113_(kind.header));
        this.parent = parent;
        this.kind = kind;
        // A null catalog behaves like an empty one and shows no rows.
        this.all = catalog == null ? List.of() : catalog;
        // Group (structure-set) labels are resolved once and shared (tried again while still empty,
        // e.g. first opened with no level); building them touches the registries, so only do it when needed.
        if (groupIndex == null || groupIndex.isEmpty()) {
            groupIndex = buildGroupIndex();
        }
        Map<String, String> groups = groupIndex;
        for (Option option : this.all) {
            option.group = groups.get(option.id);
        }
        if (initial != null) {
            // Initial IDs stay picked even when the catalog has no row for them, and they are
            // passed back on confirm.
            picked.addAll(initial);
        }
        this.onConfirm = onConfirm;
    }

    /** Wraps a bare ID list (no dimension or icon info) so ad-hoc callers can still use the picker. */
    public static List<Option> itemsFromIds(Kind kind, List<String> ids) {
        List<Option> out = new ArrayList<>();
        for (String id : ids) {
            out.add(new Option(kind, id, List.of(), null));
        }
        return out;
    }

    /** Parses a catalog JSON array (objects with id/dimensions/rep_block, or bare ID strings) into options. */
    public static List<Option> parseCatalog(Kind kind, JsonElement element) {
        List<Option> out = new ArrayList<>();
        if (!(element instanceof JsonArray array)) return out;
        for (JsonElement el : array) {
            if (el.isJsonObject()) {
                JsonObject o = el.getAsJsonObject();
                String id = o.has("id") ? o.get("id").getAsString() : null;
                if (id == null) continue;
                List<String> dims = new ArrayList<>();
                if (o.has("dimensions") && o.get("dimensions").isJsonArray()) {
                    for (JsonElement d : o.getAsJsonArray("dimensions")) {
                        dims.add(d.getAsString());
                    }
                }
                String rep = o.has("rep_block") ? o.get("rep_block").getAsString() : null;
                out.add(new Option(kind, id, dims, rep));
            } else {
                out.add(new Option(kind, el.getAsString(), List.of(), null));
            }
        }
        return out;
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.parent);
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // 12 pixels are kept free on each side, and the column is capped at 440. For example, a
        // 300-wide screen gives contentW 276 and left 12.
        int contentW = Math.min(this.f_96543_ - 24, 440);
        int left = (this.f_96543_ - contentW) / 2;
        this.contentLeft = left;
        this.contentWidth = contentW;
        this.hasQuickRow = kind == Kind.STRUCTURE;

        // This runs again on every resize, so the typed filter is carried into the new search box
        // instead of being lost.
        String keep = this.search == null ? "" : this.search.m_94155_();
        this.search = new EditBox(this.f_96547_, left, 28, contentW - 100, 18, Component.m_237113_("搜索"));
        // Queries are capped at 64 characters.
        this.search.m_94199_(64);
        this.search.m_257771_(Component.m_237113_(kind.hint));
        this.search.m_94144_(keep);
        this.m_142416_(this.search);

        // Sort toggle on the same row as the search box.
        this.sortButton = Button.m_253074_(
                Component.m_237113_(sortBySource ? "排序: 来源" : "排序: 名称"), b -> {
                    sortBySource = !sortBySource;
                    sortButton.m_93666_(Component.m_237113_(sortBySource ? "排序: 来源" : "排序: 名称"));
                    applyFilter();
                })
                .m_252987_(left + contentW - 96, 26, 96, 22).m_253136_();
        this.m_142416_(this.sortButton);

        // Structures get quick buttons to tick or untick every non-vanilla entry shown.
        int listTop = 52;
        if (kind == Kind.STRUCTURE) {
            // Each quick button is at most 88 wide, and two of them plus a 4-pixel gap fit in the
            // column. For example, contentW 150 gives quickW 73.
            int quickW = Math.min(88, (contentW - 4) / 2);
            Button allMod = Button.m_253074_(Component.m_237113_("☑ 选非原版"),
                            b -> pickNonVanilla(true))
                    .m_252987_(left, 50, quickW, 20).m_253136_();
            allMod.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                    "把不是 Minecraft 自带的结构全部勾上\n"
                            + "（只作用在当前显示的条目上：搜索框过滤出来的就只选这些）\n"
                            + "判定方法：ID 的命名空间不是 minecraft 就算非原版")));
            this.m_142416_(allMod);

            Button noMod = Button.m_253074_(Component.m_237113_("☐ 去非原版"),
                            b -> pickNonVanilla(false))
                    .m_252987_(left + quickW + 4, 50, quickW, 20).m_253136_();
            noMod.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                    "把当前显示条目里已勾的非原版结构取消勾选\n"
                            + "原版结构（minecraft: 开头）不受影响")));
            this.m_142416_(noMod);

            // The note starts 8 pixels past the second button. For example, left 12 and quickW 88
            // give x 200.
            quickNoteX = left + quickW * 2 + 12;
            // The list moves down 22 pixels to make room for the quick-button row.
            listTop = 74;
        }

        int btnY = this.f_96544_ - 28;
        // The list stays at least 20 pixels tall even when the screen is too short for the buttons
        // below it.
        int listBottom = Math.max(listTop + 20, btnY - 6);
        this.list = new PickerList(this, left, listTop, contentW, listBottom);
        this.m_142416_(this.list);

        this.confirmButton = Button.m_253074_(Component.m_237119_(), b -> {
            // The callback gets a copy, in the order the entries were ticked. Later clicks on this
            // screen do not alter the list it received.
            onConfirm.accept(new ArrayList<>(picked));
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(this.parent);
            }
        }).m_252987_(this.f_96543_ / 2 - 120, btnY, 110, 20).m_253136_();
        this.m_142416_(this.confirmButton);

        this.m_142416_(Button.m_253074_(Component.m_237113_("清空已选"), b -> {
            picked.clear();
            updateConfirmLabel();
        }).m_252987_(this.f_96543_ / 2 - 6, btnY, 66, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), b -> m_7379_())
                .m_252987_(this.f_96543_ / 2 + 64, btnY, 56, 20).m_253136_());

        // The responder is attached only after the initial text is set and the list exists. The
        // first filter pass is then run explicitly.
        this.search.m_94151_(text -> applyFilter());
        applyFilter();
        updateConfirmLabel();
    }

    private void applyFilter() {
        String q = this.search == null ? "" : this.search.m_94155_().trim().toLowerCase(Locale.ROOT);
        List<Option> out = new ArrayList<>();
        for (Option option : this.all) {
            // An empty or blank query shows every entry.
            if (!q.isEmpty() && !option.matches(q)) continue;
            out.add(option);
        }
        Comparator<Option> byName = Comparator.comparing(Option::sortByName);
        // Sorting by source groups entries by mod, ordered by name within each mod.
        Comparator<Option> cmp = sortBySource
                ? Comparator.<Option, String>comparing(it -> it.source.toLowerCase(Locale.ROOT)).thenComparing(byName)
                : byName;
        out.sort(cmp);
        this.shown = out;
        // The list is null when this runs before the list has been created.
        if (this.list != null) this.list.setItems(out);
    }

    /** Marks or clears every non-vanilla entry among the currently filtered, shown rows. */
    private void pickNonVanilla(boolean select) {
        int changed = 0;
        int total = 0;
        for (Option option : this.shown) {
            // Vanilla entries are never counted or touched, and rows hidden by the filter are left
            // as they were.
            if (!option.nonVanilla) continue;
            total++;
            boolean on = picked.contains(option.id);
            if (select && !on) { picked.add(option.id); changed++; }
            else if (!select && on) { picked.remove(option.id); changed++; }
        }
        updateConfirmLabel();
        // Report the outcome in the status line.
        if (total == 0) {
            setStatus(select ? "没有可选的非原版结构" : "没有可取消的非原版结构");
        } else if (changed == 0) {
            setStatus(select
                    ? "非原版结构都已勾上（共 " + total + " 个）"
                    : "非原版结构都没勾");
        } else {
            setStatus((select ? "已勾选 " : "已取消 ") + changed
                    + " 个，共 " + total + " 个非原版结构");
        }
    }

    private void setStatus(String text) {
        this.statusText = text;
        // Shown for 3.5 seconds.
        this.statusUntil = Util.m_137550_() + 3500L;
    }

    private void toggle(String id) {
        if (picked.contains(id)) {
            picked.remove(id);
        } else {
            picked.add(id);
        }
        updateConfirmLabel();
    }

    private void updateConfirmLabel() {
        if (this.confirmButton != null) {
            this.confirmButton.m_93666_(Component.m_237113_("✔ 确定 (" + picked.size() + ")"));
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // Cleared before the list draws so only a row hovered this frame sets it. The tooltip is
        // drawn last so it sits above everything else.
        this.hoveredOption = null;
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, COLOR_TITLE);
        if (this.list != null) {
            graphics.m_280488_(this.f_96547_, "共 " + this.list.getItemCountShown() + " 条可选",
                    Math.max(4, this.f_96543_ / 2 - 170), 8, COLOR_SUB);
        }

        if (hasQuickRow) {
            // Show the recent status while it is live, otherwise a note explaining "non-vanilla".
            boolean live = statusText != null && Util.m_137550_() < statusUntil;
            String note = live ? statusText : "非原版 = 别的模组加的结构";
            int noteW = contentLeft + contentWidth - quickNoteX;
            // The note is skipped entirely when less than 25 pixels remain beside the buttons.
            if (noteW > 24) {
                graphics.m_280488_(this.f_96547_, this.f_96547_.m_92834_(note, noteW),
                        quickNoteX, 56, live ? COLOR_STATUS : COLOR_SUB);
            }
        }

        if (hoveredOption != null) {
            showRowTooltip(graphics, hoveredOption, mouseX, mouseY);
        }
    }

    /**
     * Draws one row: check mark and name, ID, source and group, dimensions,
     * and the icon at the right edge.
     */
    private void renderRow(GuiGraphics graphics, Option option, int rowLeft, int rowTop,
                           int rowWidth, boolean mouseOver) {
        boolean on = picked.contains(option.id);
        Font font = this.f_96547_;
        // The 30 pixels on the right hold the 16-pixel icon drawn 24 from the edge.
        int textW = rowWidth - 30; // leave the right edge clear for the icon
        String title = (on ? "☑ " : "☐ ") + option.mainName;
        graphics.m_280488_(font,
                font.m_92834_(title, textW),
                rowLeft + 2, rowTop + 2, on ? COLOR_TITLE_ON : COLOR_TITLE);
        int y = rowTop + 13;
        graphics.m_280488_(font,
                font.m_92834_(option.id, textW), rowLeft + 12, y, COLOR_SUB);
        y += 10;
        String meta = "来源: " + option.source + (option.group == null ? "" : "  ·  组: " + option.group);
        graphics.m_280488_(font, font.m_92834_(meta, textW), rowLeft + 12, y, COLOR_META);
        // The optional fourth line ends at about rowTop 42, which still fits inside the 46-pixel
        // row.
        if (!option.dimensions.isEmpty()) {
            y += 10;
            graphics.m_280488_(font,
                    font.m_92834_("维度: " + dimensionsText(option.dimensions), textW),
                    rowLeft + 12, y, COLOR_META);
        }

        ItemStack icon = iconFor(option);
        if (icon != null) {
            graphics.m_280480_(icon, rowLeft + rowWidth - 24, rowTop + 15);
        }
    }

    /**
     * The rows never wrap, so anything cut off on the right has to be readable
     * some other way; this shows the whole entry on hover.
     */
    private void showRowTooltip(GuiGraphics graphics, Option option, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        // A translated name hides the ID, so it is labelled as the original name. Otherwise the
        // title already came from the ID and it is shown bare.
        lines.add(Component.m_237113_(option.translated ? "原名: " + option.id : option.id));
        lines.add(Component.m_237113_("来源模组: " + option.source));
        if (option.group != null) {
            lines.add(Component.m_237113_("结构组: " + option.group));
        }
        if (!option.dimensions.isEmpty()) {
            lines.add(Component.m_237113_("生成维度: " + dimensionsText(option.dimensions)));
        }
        if (picked.contains(option.id)) {
            lines.add(Component.m_237113_("已勾选（再点一次取消）"));
        }
        graphics.m_280666_(this.f_96547_, lines, mouseX, mouseY);
    }

    /**
     * Best icon for an entry: an entity draws its spawn egg, an item draws itself,
     * and anything else uses the item of its {@link Option#repBlock}. Returns null
     * when nothing is found; results are cached per kind and ID.
     */
    private ItemStack iconFor(Option option) {
        String cacheKey = kind.name() + ":" + option.id;
        // Absent from the cache means never looked up yet.
        ItemStack cached = iconCache.get(cacheKey);
        if (cached != null) {
            // The empty stack is stored as a "nothing found" marker, so misses are not looked up
            // again every frame.
            return cached == ItemStack.f_41583_ ? null : cached;
        }

        ItemStack stack = ItemStack.f_41583_;
        ResourceLocation rl = ResourceLocation.m_135820_(option.id);
        if (rl != null) {
            switch (kind) {
                case ENTITY -> {
                    EntityType<?> type = BuiltInRegistries.f_256780_.m_6612_(rl).orElse(null);
                    SpawnEggItem egg = type == null ? null : SpawnEggItem.m_43213_(type);
                    if (egg != null) stack = new ItemStack(egg);
                }
                case ITEM -> {
                    Item item = BuiltInRegistries.f_257033_.m_7745_(rl);
                    // Air is treated as no icon.
                    if (item != null && item != Items.f_41852_) {
                        stack = new ItemStack(item);
                    }
                }
                default -> {
                    if (option.repBlock != null) {
                        ResourceLocation blockRl = ResourceLocation.m_135820_(option.repBlock);
                        if (blockRl != null) {
                            Block block = BuiltInRegistries.f_256975_.m_7745_(blockRl);
                            Item asItem = block.m_5456_();
                            // A block with no item form gives air, which is also treated as no
                            // icon.
                            if (asItem != Items.f_41852_) {
                                stack = new ItemStack(asItem);
                            }
                        }
                    }
                }
            }
        }
        iconCache.put(cacheKey, stack);
        return stack == ItemStack.f_41583_ ? null : stack;
    }

    /** The translation key a given kind+id resolves under. */
    private static String translationKey(Kind kind, ResourceLocation key) {
        String prefix = switch (kind) {
            case ENTITY -> "entity";
            case ITEM -> "item";
            case STRUCTURE -> "structure";
            case BIOME -> "biome";
            case ENCHANT -> "enchantment";
            case EFFECT -> "effect";
            case DIMENSION -> "dimension";
        };
        return Util.m_137492_(prefix, key);
    }

    /**
     * The translation key a kind reports for this id, asked of the actual live
     * registry object when it is there: a modded item or entity type can name
     * its own lang key, and that need not match the generic
     * {@code <type>.<namespace>.<path>} guess built from the ID.
     */
    private static String translationKeyFromObject(Kind kind, ResourceLocation key) {
        // Each case that finds no live object falls back to the generic key below, as does any
        // kind not listed here.
        switch (kind) {
            case ENTITY -> {
                EntityType<?> type = BuiltInRegistries.f_256780_.m_6612_(key).orElse(null);
                if (type != null) return type.m_20675_();
            }
            case ITEM -> {
                Item item = BuiltInRegistries.f_257033_.m_6612_(key).orElse(null);
                if (item != null) return item.m_5524_();
            }
            case ENCHANT -> {
                Enchantment enchantment = BuiltInRegistries.f_256876_.m_7745_(key);
                if (enchantment != null) return enchantment.m_44704_();
            }
            case EFFECT -> {
                MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(key);
                if (effect != null) return effect.m_19481_();
            }
            default -> {}
        }
        return translationKey(kind, key);
    }

    /** Human name for a namespace: vanilla, else the mod's own display name. */
    static String prettySource(String namespace) {
        if (namespace.equals("minecraft")) {
            return "Minecraft";
        }
        return ModList.get().getModContainerById(namespace)
                .map(container -> container.getModInfo().getDisplayName())
                .orElseGet(() -> capitalize(namespace));
    }

    /** Joins the display names of the given dimension IDs with " / ". */
    static String dimensionsText(List<String> dimensions) {
        List<String> names = new ArrayList<>();
        for (String dim : dimensions) {
            names.add(dimensionName(dim));
        }
        return String.join(" / ", names);
    }

    /** Translated dimension name, or the tidied path when no translation exists. */
    static String dimensionName(String dimId) {
        ResourceLocation rl = ResourceLocation.m_135820_(dimId);
        // An unparsable dimension ID is shown exactly as given.
        if (rl == null) {
            return dimId;
        }
        String key = "dimension." + rl.m_135827_() + "." + rl.m_135815_();
        return I18n.m_118936_(key) ? I18n.m_118938_(key) : capitalize(rl.m_135815_());
    }

    /**
     * Maps a structure id to the label of the structure set (group) it belongs
     * to, built from the client registries; a structure in several sets keeps
     * the first one seen. Empty when no level is loaded or the lookup fails.
     */
    private static Map<String, String> buildGroupIndex() {
        Map<String, String> out = new HashMap<>();
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) {
                return out;
            }
            Registry<StructureSet> sets = mc.f_91073_.m_9598_().m_175515_(Registries.f_256998_);
            for (StructureSet set : sets) {
                ResourceLocation setKey = sets.m_7981_(set);
                // A set with no registry key is skipped, because its label is built from that key.
                if (setKey == null) {
                    continue;
                }
                String pretty = prettyStructureGroupName(setKey);
                for (StructureSet.StructureSelectionEntry entry : set.f_210003_()) {
                    // Entries whose structure holder carries no key are skipped. The first set
                    // seen wins when a structure appears in several.
                    entry.f_210026_().m_203543_().ifPresent(regKey ->
                            out.putIfAbsent(regKey.m_135782_().toString(), pretty));
                }
            }
        } catch (Throwable ignored) {
            // A broken registry must never stop the picker itself from opening.
        }
        return out;
    }

    /** Translated structure-set name, or the tidied path when no translation exists. */
    private static String prettyStructureGroupName(ResourceLocation setKey) {
        String key = "group." + setKey.m_135827_() + "." + setKey.m_135815_();
        return I18n.m_118936_(key)
                ? I18n.m_118938_(key)
                : capitalize(setKey.m_135815_());
    }

    /** {@code filler_end_city} → {@code Filler End City}. */
    static String capitalize(String raw) {
        String spaced = raw.replace('_', ' ');
        StringBuilder sb = new StringBuilder();
        boolean upper = true;
        // Only the first character after the start or a space is upper-cased, and the rest keep
        // their case. Repeated underscores become repeated spaces.
        for (char c : spaced.toCharArray()) {
            if (c == ' ') {
                sb.append(c);
                upper = true;
            } else if (upper) {
                sb.append(Character.toUpperCase(c));
                upper = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Display component for an id, looked up in the language file of the current client. */
    static Component display(Kind kind, String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null) {
            return Component.m_237113_(id);
        }
        String key = translationKeyFromObject(kind, rl);
        if (I18n.m_118936_(key)) {
            String translated = I18n.m_118938_(key);
            // Same acceptance rule as in the option constructor, so the two give matching names
            // for an ID.
            if (!translated.contains("%") && !translated.equals(key)) {
                return Component.m_237113_(translated);
            }
        }
        // Path piece as a reasonable English fallback for ids without a translation.
        return Component.m_237113_(capitalize(rl.m_135815_()));
    }

    private static final class PickerList extends ObjectSelectionList<PickerList.Row> {
        private final OptionPickerScreen screen;

        PickerList(OptionPickerScreen screen, int left, int top, int width, int bottom) {
            // Every row is 46 pixels tall, whatever lines it actually draws.
            super(Minecraft.m_91087_(), width, bottom - top, top, bottom, ROW_HEIGHT);
            this.screen = screen;
            // Align the list with the content column.
            this.m_93507_(left);
        }

        void setItems(List<Option> options) {
            this.m_5988_(options.stream().map(Row::new).toList());
        }

        int getItemCountShown() {
            return this.m_6702_().size();
        }

        final class Row extends ObjectSelectionList.Entry<Row> {
            private final Option option;

            Row(Option option) {
                this.option = option;
            }

            @Override
            public Component m_142172_() {
                return Component.m_237113_(option.mainName + " " + option.id);
            }

            @Override
            public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                               int mouseX, int mouseY, boolean mouseOver, float partialTick) {
                // Remember the hovered row for the tooltip drawn after the list.
                if (mouseOver) {
                    screen.hoveredOption = option;
                }
                screen.renderRow(graphics, option, left, top, width, mouseOver);
            }

            @Override
            public boolean m_6375_(double mouseX, double mouseY, int button) {
                // Only the left button toggles. Other buttons are not consumed and pass on to
                // default handling.
                if (button == 0) {
                    screen.toggle(option.id);
                    return true;
                }
                return false;
            }
        }
    }
}
