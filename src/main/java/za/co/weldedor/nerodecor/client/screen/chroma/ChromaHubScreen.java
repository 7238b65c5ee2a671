/*
 * A Minecraft client screen that edits one chroma hub network. It keeps the latest server
 * HubDetail snapshot beside a local EditorModel built from it, and each frame draws the header,
 * tab strip, one of five tab bodies, the shared colour picker (on every tab but ACCESS) and the
 * footer. Clicks either change the local model (painting blocks, assigning zones, setting palette
 * entries), which piles up pending ops until Apply sends them as batches, or send a HubAction
 * straight through ChromaHubClient. The draw methods pass click actions and hints to the base
 * class's region and button helpers while they paint, so what is clickable follows what was last
 * drawn. Mouse drags are tracked in the drag field, which onClick or useTool sets and onRelease
 * clears.
 */
package za.co.weldedor.nerodecor.client.screen.chroma;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.ChromaGradient;
import za.co.weldedor.nerodecor.chroma.ChromaOpBatch;
import za.co.weldedor.nerodecor.chroma.EffectParams;
import za.co.weldedor.nerodecor.chroma.RelativePos;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.Timeline;
import za.co.weldedor.nerodecor.chroma.ZoneAssignment;
import za.co.weldedor.nerodecor.chroma.editor.EditorModel;
import za.co.weldedor.nerodecor.chroma.editor.HubAction;
import za.co.weldedor.nerodecor.chroma.editor.HubDetail;
import za.co.weldedor.nerodecor.chroma.editor.Selections;
import za.co.weldedor.nerodecor.chroma.server.ChromaValidator;

/**
 * The Chroma hub editor. Block edits are made on a local {@link EditorModel} and sent as
 * {@link za.co.weldedor.nerodecor.chroma.ChromaOpBatch}es on apply; other changes go out as
 * {@link HubAction}s.
 */
public class ChromaHubScreen extends HubScreenBase {

    /**
     * Height in pixels of one list row; every scrolled list gets its visible row count as (list
     * height - 2) / ROW, so a 100 px list shows 7 rows.
     */
    private static final int ROW = 14;
    /**
     * Width of the picker column; layout puts its left edge 10 px plus this width in from the
     * panel's right edge, and the hue bar drawn at px+100..px+114 ends exactly at this width.
     */
    private static final int PICKER_W = 114;
    /**
     * Step count passed to both Selections gradient builders used by the GRADIENT and AXIS tools.
     */
    private static final int GRADIENT_STEPS = 16;
    /**
     * Marker for "no block", kept in anchor and lastBrushed and compared against the results of
     * view.hover() and view.pick().
     */
    private static final int NO_BLOCK = Integer.MIN_VALUE;

    /**
     * Declaration order is the left-to-right order drawTabs paints, and each name in lower case
     * picks a translation key.
     */
    private enum Tab { ZONES, PALETTE, SCENES, ACCESS, VIEW }

    /**
     * Declaration order is the toolbar order in drawView, which stops adding buttons once one
     * would overflow contentW, so on a narrow panel the last tools drop off first.
     */
    private enum Tool { ORBIT, BRUSH, BOX, FILL, GRADIENT, AXIS, PICK }

    /**
     * What a held mouse button is doing: picker square, hue bar, brightness strip, slice gutter,
     * camera orbit or pan, or a brush stroke. onDrag dispatches on it and onRelease resets it to
     * NONE.
     */
    private enum Drag { NONE, SV, HUE, LIGHT, SLICE, ORBIT, PAN, BRUSH }

    /**
     * Indexed by role number: drawHeader clamps the role to HubDetail.ROLE_OWNER before indexing,
     * and roleButtons reads entries ROLE_VIEWER through ROLE_ADMIN for its tooltips.
     */
    private static final String[] ROLE_KEYS = {"none", "viewer", "painter", "admin", "owner"};

    /**
     * Latest snapshot from the server; refresh replaces it, and every permission check and
     * HubAction target reads it.
     */
    private HubDetail detail;
    /**
     * Local copy of the hub's blocks that paint and zone edits change; refresh rebuilds it from
     * the snapshot only when nothing unapplied would be lost.
     */
    private EditorModel model;
    private final HubViewport view = new HubViewport();
    private final ColourPicker picker = new ColourPicker();

    private Tab tab = Tab.ZONES;
    private Tool tool = Tool.BRUSH;
    /**
     * When true, the brush, box and fill tools assign blocks to selZone instead of painting them
     * with the picker's primary colour.
     */
    private boolean zoneMode;
    private Selections.FloodMatch match = Selections.FloodMatch.ZONE;
    /**
     * Index 0..2 into "XYZ" for the AXIS tool; starts at Y and cycles through the second toolbar
     * row.
     */
    private int axis = 1;

    /**
     * Effect and period used only by the quick-store row on the slot list; the composer keeps its
     * own per-zone settings in the draft.
     */
    private za.co.weldedor.nerodecor.chroma.EffectType effect =
        za.co.weldedor.nerodecor.chroma.EffectType.BREATHE;
    /**
     * Quick-store period in ticks, shown as period / 20 seconds; the buttons keep it within
     * 10..1200 in steps of 10.
     */
    private int period = 40;

    /**
     * Index into detail.zones(); refresh clamps it, and it picks the zone that rename, channel,
     * paint-zone and zone-mode edits act on.
     */
    private int selZone;
    /**
     * Selected palette index, or -1 when none; refresh resets it to -1 if the palette shrinks
     * below it.
     */
    private int selEntry = -1;
    private int selSlot;
    /**
     * Switches the SCENES tab between the slot list and the composer; showBoxes uses it to choose
     * which text boxes are visible.
     */
    private boolean composing;
    /**
     * Scene being composed, created lazily by draft(); draftZone, selKey and keyScroll index into
     * it and are reset whenever it is replaced.
     */
    private za.co.weldedor.nerodecor.chroma.editor.SceneDraft draft;
    private int draftZone;
    private int selKey;
    private int keyScroll;
    /**
     * Set when a scene fails the flash check here or the server sends a flash_rejected notice; it
     * shows a banner, and any composer edit or a successful sendScene clears it.
     */
    private boolean flashRejected;
    private int zoneScroll;
    private int paletteScroll;
    private int slotScroll;
    private int trustScroll;
    private int onlineScroll;
    /**
     * First point of a two-click BOX or GRADIENT selection; the second click consumes it through
     * clearAnchor, and changing tab or tool drops it.
     */
    private int anchor = NO_BLOCK;
    /**
     * Last block the current brush stroke touched, so dragging across the same block does not
     * paint it again and again.
     */
    private int lastBrushed = NO_BLOCK;
    private Drag drag = Drag.NONE;
    /**
     * Set by apply so that the next snapshot replaces the model, since the sent edits are then
     * part of the server's state.
     */
    private boolean applied;
    /**
     * Raised while syncHex writes into hexBox, so the box's responder does not parse the text back
     * into the picker.
     */
    private boolean syncingHex;
    private String status = "";
    private int statusColour = HubTheme.SUBTLE;
    /**
     * Frames of remaining life for status, counted down in tick; say sets it to 100.
     */
    private int statusTicks;

    private EditBox nameBox;
    private EditBox hexBox;
    private EditBox slotBox;
    private EditBox shareBox;
    private EditBox draftBox;

    /**
     * Panel geometry, recomputed by layout from the window size and tab; every draw and hit-test
     * method reads these.
     */
    private int x0;
    private int y0;
    private int pw;
    private int ph;
    private int bodyTop;
    private int bodyBottom;
    private int contentX;
    private int contentW;
    private int pickerX;

    /**
     * The first bind reframes the camera, as nothing has been framed yet.
     */
    public ChromaHubScreen(HubDetail detail) {
        super(Component.translatable("screen.nerodecor.chroma_hub"));
        this.detail = detail;
        this.model = modelOf(detail);
        view.bind(model, detail, true);
    }

    /**
     * Id of the hub network that every HubAction and op batch sent from this screen targets.
     */
    public long network() { return detail.network(); }

    /** A fresh snapshot arrived; rebind, keeping any unapplied edits intact. */
    public void refresh(HubDetail next) {
        // The camera is reframed only when the hub's bounding size changes, so an ordinary update
        // keeps the user's view.
        boolean reframe = next.sizeX() != detail.sizeX()
            || next.sizeY() != detail.sizeY() || next.sizeZ() != detail.sizeZ();
        // A non-empty notice is a message key suffix; flash_rejected also raises the composer's
        // banner.
        detail = next;
        if (!next.notice().isEmpty()) {
            say(Component.translatable("message.nerodecor.chroma." + next.notice()).getString(), HubTheme.BAD);
            if ("flash_rejected".equals(next.notice())) flashRejected = true;
        }
        // The model is rebuilt when the last Apply has been sent or there are no pending edits;
        // otherwise the local edits stay and only a warning shows. Edits made after Apply but
        // before this snapshot arrived are replaced along with the model.
        if (applied || !model.isDirty()) {
            model = modelOf(next);
            applied = false;
        } else {
            // Someone else changed the hub; keep the unapplied edits and report it.
            say(tr("status.changed_elsewhere"), HubTheme.WARN);
        }
        // The view is rebound in both branches so it draws whichever model is now current against
        // the new snapshot.
        view.bind(model, next, reframe);
        // Clamped into the new zone list; with zero zones the upper bound is -1 and the max makes
        // it 0, so readers such as zoneName guard the index.
        selZone = Math.max(0, Math.min(selZone, next.zones().size() - 1));
        if (selEntry >= model.paletteSize()) selEntry = -1;
        // The inner max keeps the upper bound at 0 when there are no slots, leaving selSlot at 0.
        selSlot = Math.max(0, Math.min(selSlot, Math.max(0, next.scenes().size() - 1)));
    }

    /**
     * Builds a model from a snapshot and, where the hub's world anchor and a client level are
     * known, gives it a per-block fallback colour from the world.
     */
    private static EditorModel modelOf(HubDetail d) {
        EditorModel m = new EditorModel(d);
        // Fallback colours come from the client world: the block's tint, else its map
        // colour; unloaded chunks and air give -1.
        int[] anchor = za.co.weldedor.nerodecor.chroma.client.ChromaClientSync.anchorOf(d.network());
        net.minecraft.client.multiplayer.ClientLevel level =
            net.minecraft.client.Minecraft.getInstance().level;
        // Without an anchor or a loaded level no fallback is set, and the model is used as built.
        if (anchor != null && level != null) {
            m.setFallbackColours(rel -> {
                net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(
                    anchor[0] + RelativePos.x(rel),
                    anchor[1] + RelativePos.y(rel),
                    anchor[2] + RelativePos.z(rel));
                if (!level.hasChunkAt(pos)) return -1;
                net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
                if (state.isAir()) return -1;
                // The tint is cut to 24 bits; a result of pure white counts as no tint and the
                // block's map colour is used instead, so a tint of 0xFFFFFFFF falls through to the
                // map colour.
                int tint = za.co.weldedor.nerodecor.client.ChromaTintBridge.tint(state, pos) & 0xFFFFFF;
                return tint != 0xFFFFFF ? tint : state.getMapColor(level, pos).col & 0xFFFFFF;
            });
        }
        return m;
    }

    /**
     * All screen strings live under the screen.nerodecor.chroma_hub key prefix; args fill the
     * translation's placeholders.
     */
    static String tr(String key, Object... args) {
        return net.minecraft.network.chat.Component.translatable(
            "screen.nerodecor.chroma_hub." + key, args).getString();
    }

    /**
     * Shows a message in the footer for 100 client ticks, which is five seconds at the normal 20
     * ticks per second, unless a hover hint takes the line.
     */
    private void say(String message, int colour) {
        status = message;
        statusColour = colour;
        statusTicks = 100;
    }

    /**
     * Runs on open and again on every rebuildWidgets or resize; layout comes first because the
     * boxes are placed from its fields.
     */
    @Override
    protected void init() {
        ChromaHubClient.opened(this);
        layout();
        // Any text already typed is read from the old boxes before they are recreated, so
        // switching tabs or resizing keeps it; on the first run nameBox starts with the selected
        // zone's name.
        String name = nameBox == null ? zoneName(selZone) : nameBox.getValue();
        String slot = slotBox == null ? "" : slotBox.getValue();
        String share = shareBox == null ? "" : shareBox.getValue();
        String draftName = draftBox == null ? "" : draftBox.getValue();
        nameBox = box(contentX, bodyBottom - 32, 120, ChromaValidator.MAX_ZONE_NAME, name, tr("hint.zone_name"));
        slotBox = box(contentX, bodyBottom - 50, 120, Scene.MAX_NAME_LENGTH, slot, tr("hint.slot_name"));
        shareBox = box(contentX, bodyBottom - 33, Math.max(60, contentW - 112),
            za.co.weldedor.nerodecor.chroma.SceneCodec.MAX_SHARE_CODE_LENGTH, share,
            tr("hint.share_code"));
        draftBox = box(contentX, bodyBottom - 16, 100, Scene.MAX_NAME_LENGTH, draftName, tr("hint.scene_name"));
        // Seven characters fit a '#' and six hex digits; the box starts with the picker's primary
        // colour.
        hexBox = box(pickerX, bodyTop + 94, 58, 7, picker.primary().toHex(), "#RRGGBB");
        // Typing a valid colour updates the picker at once; see hexTyped.
        hexBox.setResponder(this::hexTyped);
        showBoxes();
    }

    @Override
    public void removed() {
        ChromaHubClient.closed(this);
        super.removed();
    }

    @Override
    public void tick() {
        super.tick();
        // The pre-decrement clears the message on the frame the count reaches zero.
        if (statusTicks > 0 && --statusTicks == 0) status = "";
    }

    /**
     * ACCESS is the only tab that hides the picker; its lists take the full width instead.
     */
    private boolean pickerShown() { return tab != Tab.ACCESS; }

    /**
     * The panel is at most 468 by 276 and keeps at least 6 px of margin, centred; a 400 px wide
     * window gives pw 388 and x0 6.
     */
    private void layout() {
        pw = Math.min(width - 12, 468);
        ph = Math.min(height - 12, 276);
        x0 = (width - pw) / 2;
        y0 = (height - ph) / 2;
        bodyTop = y0 + 44;
        bodyBottom = y0 + ph - 22;
        pickerX = x0 + pw - PICKER_W - 10;
        contentX = x0 + 10;
        // With a 480 px window, pw is 468, x0 is 6, pickerX is 350 and contentX is 16, so contentW
        // is 324 with the picker and 448 without it.
        contentW = (pickerShown() ? pickerX - 10 : x0 + pw - 10) - contentX;
    }

    /**
     * All five boxes are created together in init, so a null nameBox means none exist yet.
     */
    private void showBoxes() {
        if (nameBox == null) return;
        nameBox.visible = tab == Tab.ZONES;
        // Scene boxes stay hidden when there are no slots because drawScenes then draws only a
        // notice; the composer's draftBox and the slot and share boxes take turns.
        boolean scenes = tab == Tab.SCENES && !detail.scenes().isEmpty();
        slotBox.visible = scenes && !composing;
        shareBox.visible = scenes && !composing;
        draftBox.visible = scenes && composing;
        draftBox.setEditable(detail.canPaint());
        hexBox.visible = pickerShown();
        nameBox.setEditable(detail.canManage());
        slotBox.setEditable(detail.canPaint());
    }

    /**
     * Switching tab drops any half-made two-point selection and its marks, clears focus, and
     * rebuilds the widgets so init places the boxes for the new contentW.
     */
    private void setTab(Tab next) {
        tab = next;
        anchor = NO_BLOCK;
        view.setMarks(java.util.Set.of());
        setFocused(null);
        layout();
        rebuildWidgets();
    }

    // -- Chrome ----------------------------------------------------------------------

    @Override
    protected void drawPanel(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        // Layout is redone every frame because contentW depends on whether the current tab shows
        // the picker.
        layout();
        g.fill(0, 0, width, height, HubTheme.SHADE);
        glowPanel(g, x0, y0, pw, ph, HubTheme.CYAN_DIM, HubTheme.PANEL);
        g.fillGradient(x0 + 1, y0 + 1, x0 + pw - 1, y0 + 22,
            0xFF13213A, HubTheme.alpha(HubTheme.PANEL, 0xF2));
        brackets(g, x0 + 3, y0 + 3, pw - 6, ph - 6, 7, HubTheme.CYAN);
        drawHeader(g, mx, my);
        drawTabs(g, mx, my);
        switch (tab) {
            case ZONES -> drawZones(g, mx, my);
            case PALETTE -> drawPalette(g, mx, my);
            case SCENES -> drawScenes(g, mx, my);
            case ACCESS -> drawAccess(g, mx, my);
            case VIEW -> drawView(g, mx, my);
        }
        // The picker is drawn after the tab body and reads the same layout, so its clickable areas
        // line up with those onClick tests.
        if (pickerShown()) drawPicker(g, mx, my);
        drawFooter(g, mx, my);
    }

    @Override
    protected void drawOverlay(GuiGraphicsExtractor g, int mx, int my) {
        // Only the 3D view has a hover tooltip: the hovered block's relative position, zone name
        // and colour, or "-" when it has no colour.
        if (tab == Tab.VIEW) {
            int hover = view.hover();
            if (hover != NO_BLOCK && model.contains(hover)) {
                ChromaColor c = model.colourAt(hover);
                String line = tr("view.hover", RelativePos.x(hover), RelativePos.y(hover),
                    RelativePos.z(hover), zoneName(model.zoneAt(hover)),
                    c == null ? "-" : c.toHex());
                int tw = font.width(line) + 8;
                // The box is pushed left so it ends 2 px inside the screen, and it never rises
                // above y = 2.
                int tx = Math.min(mx + 10, width - tw - 2);
                int ty = Math.max(2, my - 16);
                g.fill(tx, ty, tx + tw, ty + 12, 0xE0070B15);
                g.fill(tx, ty + 11, tx + tw, ty + 12, HubTheme.CYAN_DIM);
                text(g, line, tx + 4, ty + 2, HubTheme.TEXT);
            }
        }
    }

    private void drawHeader(GuiGraphicsExtractor g, int mx, int my) {
        text(g, tr("title"), x0 + 12, y0 + 7, HubTheme.CYAN);
        int tw = font.width(tr("title"));
        g.fill(x0 + 12, y0 + 17, x0 + 12 + tw, y0 + 18, HubTheme.alpha(HubTheme.CYAN, 0x80));

        int right = x0 + pw - 12;
        // Roles above ROLE_OWNER are shown as owner, so a larger role value still indexes inside
        // ROLE_KEYS.
        right = chip(g, right, tr("role." + ROLE_KEYS[Math.min(HubDetail.ROLE_OWNER, detail.role())]), HubTheme.VIOLET);
        // An active scene index that is negative or past the slot list shows the static label.
        String scene = detail.activeScene() >= 0 && detail.activeScene() < detail.scenes().size()
            ? detail.scenes().get(detail.activeScene()).name() : tr("scene.static");
        right = chip(g, right, tr("chip.scene", scene), HubTheme.CYAN_DIM);
        // Chips are placed right to left, each call returning the new right edge, so the status
        // chip lands leftmost.
        right = chip(g, right, tr("chip.zones", detail.zones().size(), detail.maxZones()), HubTheme.CYAN_DIM);
        right = chip(g, right, tr("chip.blocks", detail.blockCount(), detail.maxBlocks()), HubTheme.CYAN_DIM);
        chip(g, right, detail.active() ? tr("chip.online") : tr("chip.offline"),
            detail.active() ? HubTheme.OK : HubTheme.BAD);
    }

    /**
     * Draws a header chip ending at right and returns the x where the next chip should end.
     */
    private int chip(GuiGraphicsExtractor g, int right, String label, int colour) {
        int w = font.width(label) + 8;
        int x = right - w;
        // A chip that would reach within 24 px of the title's start is skipped and right comes
        // back unchanged, so a later, narrower chip may still fit; a 60 px title at x0 100 stops
        // chips at 184.
        if (x < x0 + 24 + font.width(tr("title"))) return right;
        g.fill(x, y0 + 5, right, y0 + 17, HubTheme.alpha(colour, 0x30));
        g.fill(x, y0 + 16, right, y0 + 17, colour);
        text(g, label, x + 4, y0 + 7, HubTheme.TEXT);
        return x - 4;
    }

    /**
     * Tabs are label width plus 16 px with 2 px gaps; the selected tab gets a filled body and an
     * underline that meets the rule drawn under the strip.
     */
    private void drawTabs(GuiGraphicsExtractor g, int mx, int my) {
        int x = x0 + 10;
        int y = y0 + 24;
        g.fill(x0 + 6, y + 15, x0 + pw - 6, y + 16, HubTheme.LINE);
        for (Tab t : Tab.values()) {
            String label = tr("tab." + t.name().toLowerCase(Locale.ROOT));
            int w = font.width(label) + 16;
            boolean selected = t == tab;
            // Clicking a tab goes through setTab, which clears the two-point selection and
            // rebuilds the widgets.
            boolean hot = region(x, y, w, 15, true, mx, my, null, () -> setTab(t));
            if (selected) {
                g.fill(x, y, x + w, y + 15, 0xFF102540);
                g.fill(x, y + 13, x + w, y + 16, HubTheme.CYAN);
                g.fill(x - 1, y + 12, x + w + 1, y + 13, HubTheme.alpha(HubTheme.CYAN, 0x50));
            } else if (hot) {
                g.fill(x, y, x + w, y + 15, HubTheme.ROW_HOVER);
            }
            text(g, label, x + 8, y + 4, selected ? 0xFFFFFFFF
                : hot ? HubTheme.TEXT : HubTheme.SUBTLE);
            x += w + 2;
        }
    }

    private void sectionLabel(GuiGraphicsExtractor g, String label, int x, int y) {
        sectionLabel(g, label, x, y, Integer.MAX_VALUE);
    }

    /**
     * The decorative rule after a label is up to 20 px long, stops 4 px before right, and is left
     * out if that leaves less than 6 px.
     */
    private void sectionLabel(GuiGraphicsExtractor g, String label, int x, int y, int right) {
        text(g, label, x, y, HubTheme.VIOLET);
        int from = x + font.width(label) + 4;
        int to = Math.min(from + 20, right - 4);
        if (to - from >= 6) g.fill(from, y + 4, to, y + 5, HubTheme.VIOLET_DIM);
    }

    /**
     * Word wraps s into at most lines rows that fit width; the last row holds whatever remains,
     * passed through fit.
     */
    private java.util.List<String> wrap(String s, int width, int lines) {
        java.util.List<String> out = new java.util.ArrayList<>();
        String rest = s == null ? "" : s.trim();
        // Only lines - 1 rows are broken here, so with lines = 2 the text gets at most one break
        // and the remainder is fitted into the second row.
        while (!rest.isEmpty() && out.size() < lines - 1 && font.width(rest) > width) {
            int cut = font.plainSubstrByWidth(rest, width).length();
            // lastIndexOf searches back from cut, so the break falls on the last space inside the
            // prefix that fits.
            int space = rest.lastIndexOf(' ', cut);
            // With no usable space the text is cut hard at the fitting prefix, and at least one
            // character, so every pass shortens rest.
            int end = space > 0 ? space : Math.max(1, cut);
            out.add(rest.substring(0, end));
            rest = rest.substring(end).trim();
        }
        if (!rest.isEmpty()) out.add(fit(rest, width));
        return out;
    }

    private void textWrapped(GuiGraphicsExtractor g, String s, int x, int y, int width, int colour) {
        textWrapped(g, s, x, y, width, colour, 2);
    }

    private void textWrapped(GuiGraphicsExtractor g, String s, int x, int y, int width, int colour,
                             int maxLines) {
        java.util.List<String> lines = wrap(s, width, maxLines);
        for (int i = 0; i < lines.size(); i++) text(g, lines.get(i), x, y + i * 10, colour);
    }

    /** A colour swatch. A null colour draws an empty slot. */
    private static void swatch(GuiGraphicsExtractor g, int x, int y, int w, int h, ChromaColor c) {
        // An outer frame is filled first and the inside painted over it, leaving a 1 px border; a
        // null colour gets a dark fill crossed by a line.
        g.fill(x, y, x + w, y + h, 0xFF2A3550);
        if (c == null) {
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF0A0E18);
            g.fill(x + 1, y + h / 2, x + w - 1, y + h / 2 + 1, 0xFF3A2030);
        } else {
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, HubTheme.opaque(c.rgb()));
        }
    }

    private String zoneName(int zone) {
        // Out-of-range indices, including -1 and indices into an empty list, give "-".
        return zone >= 0 && zone < detail.zones().size() ? detail.zones().get(zone).name() : "-";
    }

    // -- Zones -------------------------------------------------------------------------

    private void drawZones(GuiGraphicsExtractor g, int mx, int my) {
        // The list stops 38 px above the body bottom to leave room for the rename row and channel
        // row.
        int listY = bodyTop + 12;
        int listBottom = bodyBottom - 38;
        sectionLabel(g, tr("zones.header"), contentX, bodyTop);
        textRight(g, tr("zones.columns"), contentX + contentW, bodyTop, HubTheme.FAINT);
        g.fill(contentX, listY, contentX + contentW, listBottom, HubTheme.WELL);

        // Block counts per zone come from one pass over every block in the model; zone indices
        // outside 0..MAX_ZONES-1 are not counted.
        int[] counts = new int[ZoneAssignment.MAX_ZONES];
        for (int i = 0; i < model.blockCount(); i++) {
            int z = model.zoneAt(model.offset(i));
            if (z >= 0 && z < counts.length) counts[z]++;
        }

        // At least one row is drawn even in a tiny panel; the scroll is clamped here each frame,
        // so onScroll can step it freely.
        int visible = Math.max(1, (listBottom - listY - 2) / ROW);
        // With 10 zones and 7 visible rows the scroll runs 0..3; when everything fits, the
        // negative upper bound is lifted back to 0.
        zoneScroll = Math.max(0, Math.min(zoneScroll, detail.zones().size() - visible));
        for (int row = 0; row < visible && zoneScroll + row < detail.zones().size(); row++) {
            int zone = zoneScroll + row;
            HubDetail.Zone z = detail.zones().get(zone);
            int ry = listY + 1 + row * ROW;
            // Clicking a row selects the zone and loads its name into nameBox, ready for a rename.
            boolean hot = region(contentX + 1, ry, contentW - 2, ROW - 1, true, mx, my, null, () -> {
                selZone = zone;
                nameBox.setValue(z.name());
            });
            g.fill(contentX + 1, ry, contentX + contentW - 1, ry + ROW - 1,
                zone == selZone ? HubTheme.ROW_SELECTED : hot ? HubTheme.ROW_HOVER : HubTheme.ROW);
            if (zone == selZone) g.fill(contentX + 1, ry, contentX + 3, ry + ROW - 1, HubTheme.CYAN);
            swatch(g, contentX + 6, ry + 2, 10, 9, model.dominantColour(zone));
            // The name is fitted so it stops before the channel and block-count columns on the
            // right.
            text(g, fit(z.name(), contentW - 110), contentX + 21, ry + 3, HubTheme.TEXT);
            textRight(g, tr("zones.blocks", counts[zone]), contentX + contentW - 6, ry + 3, HubTheme.SUBTLE);
            textRight(g, String.format(Locale.ROOT, "CH %02d", z.channel()),
                contentX + contentW - 56, ry + 3, HubTheme.CYAN_DIM);
        }
        scrollbar(g, contentX + contentW - 3, listY, listBottom - listY, zoneScroll, visible, detail.zones().size());

        // Rename and add need manage rights; add is also disabled once maxZones is reached, and
        // both send nameBox's text.
        boolean manage = detail.canManage();
        int y1 = bodyBottom - 32;
        well(g, contentX, y1, 120, 14, nameBox.isFocused());
        button(g, contentX + 124, y1, 56, 14, tr("zones.rename"), manage, false, mx, my,
            tr("hint.rename"), () -> ChromaHubClient.send(
                HubAction.named(network(), HubAction.Kind.RENAME_ZONE, selZone, 0, nameBox.getValue())));
        button(g, contentX + 184, y1, 56, 14, tr("zones.add"),
            manage && detail.zones().size() < detail.maxZones(), false, mx, my,
            tr("hint.add_zone"), () -> ChromaHubClient.send(
                HubAction.named(network(), HubAction.Kind.ADD_ZONE, 0, 0, nameBox.getValue())));

        int y2 = bodyBottom - 15;
        // Without a zone at selZone the channel reads 0.
        int channel = selZone < detail.zones().size() ? detail.zones().get(selZone).channel() : 0;
        text(g, tr("zones.channel"), contentX, y2 + 3, HubTheme.SUBTLE);
        int cx = contentX + font.width(tr("zones.channel")) + 6;
        // The buttons keep the channel within 0..15 by being disabled at the ends; each click
        // sends the new value rather than a step.
        button(g, cx, y2, 14, 14, "-", manage && channel > 0, false, mx, my, null,
            () -> ChromaHubClient.send(HubAction.simple(
                network(), HubAction.Kind.SET_CHANNEL, selZone, channel - 1)));
        String ch = String.format(Locale.ROOT, "%02d", channel);
        text(g, ch, cx + 20, y2 + 3, HubTheme.CYAN);
        button(g, cx + 34, y2, 14, 14, "+", manage && channel < 15, false, mx, my, null,
            () -> ChromaHubClient.send(HubAction.simple(
                network(), HubAction.Kind.SET_CHANNEL, selZone, channel + 1)));
        if (!manage) textRight(g, tr("zones.manage_only"), contentX + contentW, y2 + 3, HubTheme.FAINT);
    }

    private void scrollbar(GuiGraphicsExtractor g, int x, int y, int h, int scroll, int visible, int total) {
        // No bar is drawn when everything fits.
        if (total <= visible) return;
        // The thumb is proportional with an 8 px minimum: h 100, visible 7, total 10 gives a 70 px
        // thumb that moves 30 px over scroll 0..3, 10 px per step.
        int thumb = Math.max(8, h * visible / total);
        int ty = y + (h - thumb) * scroll / Math.max(1, total - visible);
        g.fill(x, y, x + 2, y + h, HubTheme.LINE);
        g.fill(x, ty, x + 2, ty + thumb, HubTheme.CYAN_DIM);
    }

    // -- Palette ------------------------------------------------------------------------

    private void drawPalette(GuiGraphicsExtractor g, int mx, int my) {
        sectionLabel(g, tr("palette.header", model.paletteSize()), contentX, bodyTop);
        int gridY = bodyTop + 12;
        int gridBottom = bodyBottom - 26;
        g.fill(contentX, gridY, contentX + contentW, gridBottom, HubTheme.WELL);
        // Cells are 14 px apart with 12 px swatches, leaving room for the selection ring 2 px
        // outside each swatch.
        int step = 14;
        int cols = Math.max(1, (contentW - 6) / step);
        int rows = Math.max(1, (gridBottom - gridY - 4) / step);
        // Ceiling division: 30 entries in 10 columns is 3 rows, 31 entries is 4.
        int totalRows = (model.paletteSize() + cols - 1) / cols;
        paletteScroll = Math.max(0, Math.min(paletteScroll, totalRows - rows));
        int[] use = model.paletteUse();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Entries run row by row from the first scrolled row; the inner break ends a row
                // once the palette runs out, and later rows break at once.
                int index = (paletteScroll + r) * cols + c;
                if (index >= model.paletteSize()) break;
                int sx = contentX + 4 + c * step;
                int sy = gridY + 3 + r * step;
                boolean hot = region(sx, sy, 12, 12, true, mx, my,
                    tr("palette.entry_hint", index, use[index]),
                    () -> { selEntry = index; setPrimary(model.paletteEntry(index)); });
                if (index == selEntry) g.fill(sx - 2, sy - 2, sx + 14, sy + 14, HubTheme.CYAN);
                else if (hot) g.fill(sx - 1, sy - 1, sx + 13, sy + 13, HubTheme.CYAN_DIM);
                swatch(g, sx, sy, 12, 12, model.paletteEntry(index));
                // Entries that no block uses get a small dark mark in the corner.
                if (use[index] == 0) g.fill(sx + 9, sy + 1, sx + 11, sy + 3, 0xFF05070F);
            }
        }
        scrollbar(g, contentX + contentW - 3, gridY, gridBottom - gridY, paletteScroll, rows, totalRows);
        // For an empty palette, up to two wrapped lines are centred on the grid, each 10 px tall.
        if (model.paletteSize() == 0) {
            int mid = gridY + (gridBottom - gridY) / 2;
            java.util.List<String> lines = wrap(tr("palette.empty"), contentW - 24, 2);
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                text(g, line, contentX + (contentW - font.width(line)) / 2,
                    mid - lines.size() * 5 + i * 10, HubTheme.SUBTLE);
            }
        }
        // Shows the selected entry's index, hex, brightness and use count, or a prompt while
        // nothing valid is selected.
        String info = selEntry >= 0 && selEntry < model.paletteSize()
            ? tr("palette.info", selEntry, model.paletteEntry(selEntry).toHex(),
                model.paletteEntry(selEntry).brightness(), use[selEntry])
            : tr("palette.pick");
        text(g, fit(info, contentW), contentX, bodyBottom - 20, HubTheme.SUBTLE);
        text(g, fit(tr("palette.legend"), contentW), contentX, bodyBottom - 9, HubTheme.FAINT);
    }

    // -- Scenes -------------------------------------------------------------------------

    private void drawScenes(GuiGraphicsExtractor g, int mx, int my) {
        java.util.List<HubDetail.Slot> slots = detail.scenes();
        // Without slots the tab shows only a notice; showBoxes has hidden the scene boxes for the
        // same case.
        if (slots.isEmpty()) {
            sectionLabel(g, tr("scenes.header"), contentX, bodyTop);
            g.fill(contentX, bodyTop + 12, contentX + contentW, bodyTop + 52, HubTheme.WELL);
            text(g, fit(tr("scenes.none"), contentW - 10), contentX + 6, bodyTop + 20, HubTheme.SUBTLE);
            text(g, fit(tr("scenes.none2"), contentW - 10), contentX + 6, bodyTop + 32, HubTheme.FAINT);
            return;
        }

        // Mode switch between the composer and the slot list.
        String composeLabel = tr("scenes.mode.compose");
        String slotsLabel = tr("scenes.mode.slots");
        int cw = font.width(composeLabel) + 12;
        int sw = font.width(slotsLabel) + 12;
        int right = contentX + contentW;
        // The two mode buttons sit right-aligned on the header line; the highlighted one marks the
        // current mode.
        button(g, right - cw, bodyTop - 3, cw, 13, composeLabel, true, composing, mx, my,
            tr("hint.compose"), () -> setComposing(true));
        button(g, right - cw - 2 - sw, bodyTop - 3, sw, 13, slotsLabel, true, !composing,
            mx, my, null, () -> setComposing(false));
        // The section label's rule must stop before the mode buttons, so their combined width plus
        // gaps is kept clear.
        int labelRight = right - cw - sw - 6;

        if (composing) {
            drawCompose(g, mx, my, labelRight);
            return;
        }
        drawSlots(g, mx, my, labelRight);
    }

    private void setComposing(boolean on) {
        // Focus is dropped so keystrokes do not go to a box that is about to be hidden.
        composing = on;
        // Swaps draftBox for the slot and share boxes according to the new mode.
        setFocused(null);
        showBoxes();
    }

    // The live slot list: play, rename, copy, import and quick store.
    private void drawSlots(GuiGraphicsExtractor g, int mx, int my, int labelRight) {
        sectionLabel(g, tr("scenes.header"), contentX, bodyTop, labelRight);
        java.util.List<HubDetail.Slot> slots = detail.scenes();
        boolean paint = detail.canPaint();

        int listY = bodyTop + 12;
        // The list leaves 72 px below it for the static, rename, share and quick-store rows.
        int listBottom = bodyBottom - 72;
        g.fill(contentX, listY, contentX + contentW, listBottom, HubTheme.WELL);
        int visible = Math.max(1, (listBottom - listY - 2) / ROW);
        // The scroll is clamped each frame, and stays at 0 when all slots fit.
        slotScroll = Math.max(0, Math.min(slotScroll, slots.size() - visible));
        for (int row = 0; row < visible && slotScroll + row < slots.size(); row++) {
            int slot = slotScroll + row;
            HubDetail.Slot s = slots.get(slot);
            int ry = listY + 1 + row * ROW;
            boolean active = slot == detail.activeScene();
            // The row's click area stops 50 px short of the right edge, leaving that space to the
            // play button or live badge.
            boolean hot = region(contentX + 1, ry, contentW - 50, ROW - 1, true, mx, my, null,
                () -> { selSlot = slot; slotBox.setValue(s.name()); });
            // The colour of a row goes to the first match: active scene, then selected slot, then
            // hover.
            int body = active ? 0xFF113A33
                : slot == selSlot ? HubTheme.ROW_SELECTED : hot ? HubTheme.ROW_HOVER : HubTheme.ROW;
            g.fill(contentX + 1, ry, contentX + contentW - 1, ry + ROW - 1, body);
            if (active) g.fill(contentX + 1, ry, contentX + 3, ry + ROW - 1, HubTheme.OK);
            // The status dot is green for the playing slot, cyan for a slot holding scene bytes,
            // faint for an empty slot.
            g.fill(contentX + 6, ry + 4, contentX + 11, ry + 9,
                active ? HubTheme.OK : s.scene().length > 0 ? HubTheme.CYAN_DIM : HubTheme.FAINT);

            // Unnamed slots show a numbered label, counting from 1.
            String name = s.name().isEmpty() ? tr("scenes.slot", slot + 1) : s.name();
            text(g, fit(name, contentW - 70), contentX + 15, ry + 3,
                active ? 0xFFFFFFFF : s.scene().length == 0 ? HubTheme.SUBTLE : HubTheme.TEXT);
            // The active row shows a live badge in place of the play button.
            int bx = contentX + contentW - 46;
            if (active) {
                g.fill(bx, ry + 1, bx + 44, ry + ROW - 2, HubTheme.OK);
                g.fill(bx + 1, ry + 2, bx + 43, ry + ROW - 3, 0xFF145A44);
                String live = tr("scenes.active");
                text(g, live, bx + (44 - font.width(live)) / 2, ry + 3, 0xFFFFFFFF);
            } else {
                // Play is offered only to painters and only for a slot that holds scene bytes.
                accentButton(g, bx, ry + 1, 44, 11, tr("scenes.play"),
                    paint && s.scene().length > 0, mx, my, null, () -> ChromaHubClient.send(
                        HubAction.simple(network(), HubAction.Kind.SCENE_ACTIVATE, slot, 0)));
            }
        }

        // Banner for a scene the flash check rejected.
        if (flashRejected) flashBanner(g, contentX, listBottom - 24, contentW, 24);

        // Back to static colours.
        int y1 = bodyBottom - 68;
        // Sending activation for slot -1 returns the hub to static colours; the button is enabled
        // only while some scene is active.
        button(g, contentX, y1, 90, 14, tr("scenes.static"), paint && detail.activeScene() >= 0,
            false, mx, my, tr("hint.static"), () -> ChromaHubClient.send(
                HubAction.simple(network(), HubAction.Kind.SCENE_ACTIVATE, -1, 0)));

        int y2 = bodyBottom - 50;
        well(g, contentX, y2, 120, 14, slotBox.isFocused());
        button(g, contentX + 124, y2, 56, 14, tr("scenes.rename"), paint, false, mx, my, null,
            () -> ChromaHubClient.send(HubAction.named(network(), HubAction.Kind.SCENE_RENAME,
                selSlot, 0, slotBox.getValue())));

        int y3 = bodyBottom - 33;
        // The share box takes the width left after the copy and import buttons, but never less
        // than 60 px.
        int shareW = Math.max(60, contentW - 112);
        well(g, contentX, y3, shareW, 14, shareBox.isFocused());
        // Copy needs a selected slot that holds a scene; it works without paint rights, while
        // import needs them.
        button(g, contentX + shareW + 4, y3, 52, 14, tr("scenes.copy"),
            selSlot < slots.size() && slots.get(selSlot).scene().length > 0, false, mx, my,
            tr("hint.copy"), this::copyShareCode);
        button(g, contentX + shareW + 58, y3, 52, 14, tr("scenes.import"), paint,
            false, mx, my, tr("hint.import"), this::importShareCode);

        // Quick store: one effect on every zone.
        int y4 = bodyBottom - 16;
        int x = contentX;
        button(g, x, y4, 12, 14, "<", true, false, mx, my, null, () -> cycleEffect(-1));
        String label = tr("effect." + effect.name().toLowerCase(Locale.ROOT));
        int lw = 70;
        g.fill(x + 14, y4, x + 14 + lw, y4 + 14, HubTheme.WELL);
        text(g, fit(label, lw - 4), x + 14 + (lw - font.width(fit(label, lw - 4))) / 2, y4 + 3,
            HubTheme.CYAN);
        button(g, x + 16 + lw, y4, 12, 14, ">", true, false, mx, my, null, () -> cycleEffect(1));
        x += 32 + lw;
        // Period steps of 10 ticks, half a second, within 10..1200 ticks, that is 0.5 s to 60 s.
        button(g, x, y4, 12, 14, "-", period > 10, false, mx, my, null,
            () -> period = Math.max(10, period - 10));
        // Ticks to seconds at 20 per second: 40 ticks shows "2.0s".
        String secs = String.format(Locale.ROOT, "%.1fs", period / 20.0);
        text(g, secs, x + 15, y4 + 3, HubTheme.TEXT);
        button(g, x + 40, y4, 12, 14, "+", period < 1200, false, mx, my, null,
            () -> period = Math.min(1200, period + 10));
        x += 56;
        // Store takes the rest of the row and is left out if that is 30 px or less.
        int storeW = contentX + contentW - x;
        if (storeW > 30) accentButton(g, x, y4, storeW, 14, tr("scenes.store"), paint, mx, my,
            tr("hint.store"), this::storeEffect);
    }

    private void flashBanner(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // A 1 px red frame around a dark fill, with the wrapped warning inside.
        g.fill(x, y, x + w, y + h, HubTheme.BAD);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xF0300A16);
        // Line count comes from the height at 10 px a line: 24 px gives 2 lines, 22 px gives 2.
        java.util.List<String> lines = wrap(tr("compose.flash_banner"), w - 8, Math.max(1, (h - 2) / 10));
        for (int i = 0; i < lines.size(); i++) text(g, lines.get(i), x + 4, y + 3 + i * 10, 0xFFFFD0DA);
    }

    private void cycleEffect(int dir) {
        za.co.weldedor.nerodecor.chroma.EffectType[] all = za.co.weldedor.nerodecor.chroma.EffectType.values();
        // floorMod wraps both ways, so stepping back from the first effect lands on the last.
        effect = all[Math.floorMod(effect.ordinal() + dir, all.length)];
    }

    /** Stores the chosen effect on every zone as one flash-checked scene. */
    private void storeEffect() {
        // Builds one scene that runs the quick-store effect on every zone, each on its own
        // channel, and stores it into selSlot through sendScene.
        java.util.List<za.co.weldedor.nerodecor.chroma.ZoneAssignment> zones = new java.util.ArrayList<>();
        try {
            za.co.weldedor.nerodecor.chroma.EffectParams params =
                za.co.weldedor.nerodecor.chroma.EffectParams.builder()
                    .primary(picker.primary()).secondary(picker.secondary())
                    .periodTicks(period).build();
            // At most MAX_ZONES assignments are made even if the snapshot lists more zones.
            for (int i = 0; i < detail.zones().size() && i < ZoneAssignment.MAX_ZONES; i++) {
                zones.add(new za.co.weldedor.nerodecor.chroma.ZoneAssignment(
                    i, detail.zones().get(i).channel(),
                    new za.co.weldedor.nerodecor.chroma.EffectProgram(effect, params)));
            }
            za.co.weldedor.nerodecor.chroma.Scene scene = new za.co.weldedor.nerodecor.chroma.Scene(
                slotBox.getValue().isBlank() ? label(effect) : slotBox.getValue(), zones);
            sendScene(scene, tr("status.stored"));
        } catch (IllegalArgumentException invalid) {
            say(tr("status.bad_effect"), HubTheme.BAD);
        }
    }

    /** Checks the flash budget and stores. Shared by quick-store and the composer. */
    private void sendScene(za.co.weldedor.nerodecor.chroma.Scene scene, String okMessage) {
        // The flash check runs here first, with the network id as the seed, and a failing scene is
        // never encoded or sent; it only raises the banner.
        if (!za.co.weldedor.nerodecor.chroma.FlashClamp.check(scene, network()).passed()) {
            flashRejected = true;
            say(Component.translatable("message.nerodecor.chroma.flash_rejected").getString(), HubTheme.BAD);
            return;
        }
        // A scene that cannot be encoded gets the too-big message and is not sent.
        var bytes = za.co.weldedor.nerodecor.chroma.SceneCodec.encode(scene);
        if (!bytes.isOk()) {
            say(tr("status.too_big"), HubTheme.BAD);
            return;
        }
        // A stored scene clears any earlier rejection banner.
        flashRejected = false;
        // The scene goes to whichever slot is selected, overwriting that slot on the server.
        ChromaHubClient.send(HubAction.storeScene(network(), selSlot, bytes.value()));
        say(okMessage, HubTheme.OK);
    }

    private static String label(za.co.weldedor.nerodecor.chroma.EffectType type) {
        return tr("effect." + type.name().toLowerCase(Locale.ROOT));
    }

    // -- Composer -------------------------------------------------------------------------
    //
    // The composer edits an off-screen SceneDraft; nothing is stored until the store button
    // sends the whole scene.

    private java.util.List<Integer> zoneChannels() {
        // Channels in zone order, the form SceneDraft takes to match its zones to the hub's.
        java.util.List<Integer> out = new java.util.ArrayList<>();
        for (HubDetail.Zone z : detail.zones()) out.add(z.channel());
        return out;
    }

    private za.co.weldedor.nerodecor.chroma.editor.SceneDraft draft() {
        // The zone count is clamped to 1..MAX_ZONES, so a hub with no zones still gets a one-zone
        // draft.
        int zones = Math.max(1, Math.min(detail.zones().size(), ZoneAssignment.MAX_ZONES));
        // The draft is rebuilt, and its selections reset, only when missing or when the hub's zone
        // count no longer matches it; otherwise edits survive across frames and snapshots.
        if (draft == null || draft.zoneCount() != zones) {
            draft = new za.co.weldedor.nerodecor.chroma.editor.SceneDraft(zoneChannels());
            draftZone = 0;
            selKey = 0;
            keyScroll = 0;
        }
        return draft;
    }

    /**
     * Any change to the draft makes an earlier flash rejection out of date, so the banner goes.
     */
    private void edited() { flashRejected = false; }

    private void selectZone(int dir) {
        // Cycles the edited zone with wraparound and starts its key list from the top.
        draftZone = Math.floorMod(draftZone + dir, draft().zoneCount());
        selKey = 0;
        keyScroll = 0;
    }

    private void drawCompose(net.minecraft.client.gui.GuiGraphicsExtractor g,
                             int mx, int my, int labelRight) {
        za.co.weldedor.nerodecor.chroma.editor.SceneDraft d = draft();
        sectionLabel(g, tr("compose.header"), contentX, bodyTop, labelRight);
        // Clamped in case the draft was rebuilt with fewer zones.
        draftZone = Math.max(0, Math.min(draftZone, d.zoneCount() - 1));
        za.co.weldedor.nerodecor.chroma.editor.SceneDraft.ZoneDraft z = d.zone(draftZone);

        // -- Row 1: zone picker + kind + apply-to-all --
        int y = bodyTop + 13;
        button(g, contentX, y, 12, 14, "<", d.zoneCount() > 1, false, mx, my, null, () -> selectZone(-1));
        int zw = 104;
        g.fill(contentX + 14, y, contentX + 14 + zw, y + 14, HubTheme.WELL);
        String zl = fit(tr("compose.zone", draftZone + 1, d.zoneCount(), zoneName(draftZone)), zw - 4);
        text(g, zl, contentX + 14 + (zw - font.width(zl)) / 2, y + 3, HubTheme.CYAN);
        button(g, contentX + 16 + zw, y, 12, 14, ">", d.zoneCount() > 1, false, mx, my, null,
            () -> selectZone(1));

        // Effect and Timeline are a two-way toggle for the current zone; the highlighted one is
        // its current kind.
        int kx = contentX + 32 + zw;
        button(g, kx, y, 44, 14, tr("compose.effect"), true,
            z.kind() == za.co.weldedor.nerodecor.chroma.editor.SceneDraft.Kind.EFFECT, mx, my, null,
            () -> { z.setKind(za.co.weldedor.nerodecor.chroma.editor.SceneDraft.Kind.EFFECT); edited(); });
        button(g, kx + 46, y, 52, 14, tr("compose.timeline"), true,
            z.kind() == za.co.weldedor.nerodecor.chroma.editor.SceneDraft.Kind.TIMELINE,
            mx, my, null,
            () -> { z.setKind(za.co.weldedor.nerodecor.chroma.editor.SceneDraft.Kind.TIMELINE); edited(); });

        // Copy-to-all uses the rest of the row and is left out if less than 30 px remain; it is
        // disabled with a single zone.
        int ax = kx + 102;
        int aw = contentX + contentW - ax;
        if (aw >= 30)
            button(g, ax, y, aw, 14, tr("compose.all_zones"), d.zoneCount() > 1, false, mx, my,
                tr("hint.all_zones"), () -> {
                    d.copyToAll(draftZone);
                    edited();
                    say(tr("status.copied_all"), HubTheme.OK);
                });

        y += 18;
        // The timeline list is given bodyBottom - 54 as its bottom so it stops above the preview
        // drawn at bodyBottom - 50.
        if (z.kind() == za.co.weldedor.nerodecor.chroma.editor.SceneDraft.Kind.EFFECT) {
            drawEffectEditor(g, mx, my, z, y);
        } else {
            drawTimelineEditor(g, mx, my, z, y, bodyBottom - 54);
        }
        // The preview and the store footer are drawn for both kinds.
        drawPreview(g, mx, my, z, bodyBottom - 50);
        drawComposeFooter(g, mx, my);
    }

    /** Label, decrement, value well, increment; returns the x just past the stepper. */
    private int stepper(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my, int x, int y,
                        String label, String value, int valueW, boolean canDec, boolean canInc,
                        String hint, Runnable dec, Runnable inc) {
        // A label gets a hint area of its own; an empty label leaves the buttons at x itself.
        if (!label.isEmpty()) {
            region(x, y, font.width(label), 14, true, mx, my, hint, null);
            text(g, label, x, y + 3, HubTheme.SUBTLE);
            x += font.width(label) + 3;
        }
        // Both buttons run edited() after the change, so every stepper edit clears the flash
        // banner.
        button(g, x, y, 12, 14, "-", canDec, false, mx, my, hint, () -> { dec.run(); edited(); });
        g.fill(x + 13, y, x + 15 + valueW, y + 14, HubTheme.WELL);
        String v = fit(value, valueW);
        text(g, v, x + 14 + (valueW - font.width(v)) / 2, y + 3, HubTheme.TEXT);
        button(g, x + 16 + valueW, y, 12, 14, "+", canInc, false, mx, my, hint, () -> { inc.run(); edited(); });
        // Label width plus 3, two 12 px buttons with gaps, and the value well: a 40 px label and
        // 36 px value well return x + 111.
        return x + 32 + valueW;
    }

    private static String seconds(int ticks) {
        // Two decimals, so single ticks show: 25 ticks reads "1.25s".
        return String.format(Locale.ROOT, "%.2fs", ticks / 20.0);
    }

    private static int periodStep(int ticks) {
        // One-tick steps below 1 s, 5 ticks below 5 s, 20 ticks above.
        return ticks < 20 ? 1 : ticks < 100 ? 5 : 20;
    }

    private void drawEffectEditor(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my,
                                  za.co.weldedor.nerodecor.chroma.editor.SceneDraft.ZoneDraft z, int y) {
        // A cycling type picker, and period.
        int x = contentX;
        text(g, tr("compose.type"), x, y + 3, HubTheme.SUBTLE);
        x += font.width(tr("compose.type")) + 3;
        button(g, x, y, 12, 14, "<", true, false, mx, my, null, () -> { z.cycleType(-1); edited(); });
        int lw = 70;
        g.fill(x + 14, y, x + 14 + lw, y + 14, HubTheme.WELL);
        String type = fit(label(z.type()), lw - 4);
        text(g, type, x + 14 + (lw - font.width(type)) / 2, y + 3, HubTheme.CYAN);
        button(g, x + 16 + lw, y, 12, 14, ">", true, false, mx, my, null, () -> { z.cycleType(1); edited(); });
        x += 34 + lw;

        int p = z.period();
        stepper(g, mx, my, x, y, tr("compose.period"), seconds(p), 36,
            p > EffectParams.MIN_PERIOD, p < EffectParams.MAX_PERIOD, tr("hint.period"),
            () -> z.setPeriod(p - periodStep(p - 1)), () -> z.setPeriod(p + periodStep(p)));
        y += 18;

        // Amplitude, then the axis cycle.
        x = stepper(g, mx, my, contentX, y, tr("compose.amplitude"),
            Integer.toString(z.amplitude()), 24, z.amplitude() > 0, z.amplitude() < EffectParams.MAX_UNIT,
            tr("hint.amplitude"), () -> z.setAmplitude(z.amplitude() - 15),
            () -> z.setAmplitude(z.amplitude() + 15));
        // The axis index picks its letter from "XYZ", so it is expected in 0..2.
        String axisLabel = tr("compose.axis", "XYZ".charAt(z.axis()));
        int axw = font.width(axisLabel) + 12;
        button(g, x + 6, y, axw, 14, axisLabel, true, false, mx, my, tr("hint.axis"), () -> {
            z.cycleAxis();
            edited();
        });
        y += 18;

        x = stepper(g, mx, my, contentX, y, tr("compose.wavelength"),
            Integer.toString(z.wavelength()), 24, z.wavelength() > EffectParams.MIN_WAVELENGTH,
            z.wavelength() < EffectParams.MAX_WAVELENGTH,
            tr("hint.wavelength"), () -> z.setWavelength(z.wavelength() - 1),
            () -> z.setWavelength(z.wavelength() + 1));
        stepper(g, mx, my, x + 6, y, tr("compose.density"),
            Integer.toString(z.density()), 24, z.density() > 0, z.density() < EffectParams.MAX_UNIT,
            tr("hint.density"), () -> z.setDensity(z.density() - 15),
            () -> z.setDensity(z.density() + 15));
        y += 18;

        // Both colours come from the picker's A and B.
        String coloursLabel = tr("compose.colours");
        int cbw = font.width(coloursLabel) + 14;
        // Copies the picker's A and B colours into this zone; the swatches beside show what the
        // zone now holds.
        accentButton(g, contentX, y, cbw, 14, coloursLabel, true, mx, my, tr("hint.colours"),
            () -> { z.setColours(picker.primary(), picker.secondary()); edited(); });
        int sx = contentX + cbw + 6;
        text(g, "A", sx, y + 3, HubTheme.SUBTLE);
        swatch(g, sx + 8, y, 18, 14, z.primary());
        text(g, "B", sx + 32, y + 3, HubTheme.SUBTLE);
        swatch(g, sx + 40, y, 18, 14, z.secondary());
    }

    private void drawTimelineEditor(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my,
                                    za.co.weldedor.nerodecor.chroma.editor.SceneDraft.ZoneDraft z,
                                    int y, int bottom) {
        // The key list takes at most 150 px or half the content width, leaving the rest to the
        // inspector.
        int listW = Math.min(150, contentW / 2);
        int rows = Math.max(1, (bottom - y - 2) / ROW);
        // With no keys the upper bound is -1 and the max makes it 0.
        selKey = Math.max(0, Math.min(selKey, z.keyCount() - 1));
        // Same clamp pattern as the other lists, so onScroll may overshoot freely.
        keyScroll = Math.max(0, Math.min(keyScroll, z.keyCount() - rows));

        g.fill(contentX, y, contentX + listW, y + rows * ROW + 2, HubTheme.WELL);
        for (int row = 0; row < rows && keyScroll + row < z.keyCount(); row++) {
            int k = keyScroll + row;
            za.co.weldedor.nerodecor.chroma.editor.SceneDraft.Key key = z.key(k);
            int ry = y + 1 + row * ROW;
            // Clicking a key selects it and loads its colour into the picker.
            boolean hot = region(contentX + 1, ry, listW - 2, ROW - 1, true, mx, my, null,
                () -> { selKey = k; setPrimary(z.key(k).colour()); });
            g.fill(contentX + 1, ry, contentX + listW - 1, ry + ROW - 1,
                k == selKey ? HubTheme.ROW_SELECTED : hot ? HubTheme.ROW_HOVER : HubTheme.ROW);
            text(g, Integer.toString(k + 1), contentX + 4, ry + 3, HubTheme.FAINT);
            swatch(g, contentX + 18, ry + 2, 14, 9, key.colour());
            text(g, fit(seconds(key.tick()), 40), contentX + 36, ry + 3, HubTheme.TEXT);
            String ease = fit(tr("easing." + key.easing().name().toLowerCase(Locale.ROOT)), listW - 84);
            textRight(g, ease, contentX + listW - 4, ry + 3, HubTheme.SUBTLE);
        }
        scrollbar(g, contentX + listW - 3, y + 1, rows * ROW, keyScroll, rows, z.keyCount());

        // Inspector for the selected key.
        int x = contentX + listW + 6;
        int w = contentX + contentW - x;
        int k = selKey;
        text(g, fit(tr("compose.key", k + 1, z.keyCount()), w - 64), x, y + 3, HubTheme.VIOLET);
        // moveKey gives the key's new index, or a negative number when it cannot move; moving up
        // clamps at 0 and moving down keeps the old selection on failure.
        button(g, x + w - 60, y, 29, 14, tr("compose.up"), k > 0, false, mx, my, tr("hint.move_key"),
            () -> { selKey = Math.max(0, z.moveKey(selKey, -1)); edited(); });
        button(g, x + w - 29, y, 29, 14, tr("compose.down"), k < z.keyCount() - 1, false, mx, my,
            tr("hint.move_key"), () -> {
                int moved = z.moveKey(selKey, 1);
                selKey = moved < 0 ? selKey : moved;
                edited();
            });
        y += 16;

        // The tick is read when drawn, so the tick buttons step from the value on screen, while
        // selKey is read at click time.
        int tick = z.key(k).tick();
        button(g, x, y, 14, 14, "<<", true, false, mx, my, tr("hint.tick10"),
            () -> { z.setTick(selKey, tick - 10); edited(); });
        // The tick stepper is always enabled, so limits are left to setTick; the value well grows
        // with the inspector, at least 30 px.
        stepper(g, mx, my, x + 16, y, "", seconds(tick), Math.max(30, w - 64), true, true,
            tr("hint.tick"), () -> z.setTick(selKey, tick - 1), () -> z.setTick(selKey, tick + 1));
        button(g, x + w - 14, y, 14, 14, ">>", true, false, mx, my, tr("hint.tick10"),
            () -> { z.setTick(selKey, tick + 10); edited(); });
        y += 16;

        // Easing of the selected key.
        String easeLabel = tr("compose.easing");
        text(g, easeLabel, x, y + 3, HubTheme.SUBTLE);
        int ex = x + font.width(easeLabel) + 3;
        int elw = Math.max(30, w - (ex - x) - 28);
        button(g, ex, y, 12, 14, "<", true, false, mx, my, tr("hint.easing"),
            () -> { z.cycleEasing(selKey, -1); edited(); });
        g.fill(ex + 14, y, ex + 14 + elw, y + 14, HubTheme.WELL);
        String eased = fit(tr("easing." + z.key(k).easing()
            .name().toLowerCase(Locale.ROOT)), elw - 4);
        text(g, eased, ex + 14 + (elw - font.width(eased)) / 2, y + 3, HubTheme.CYAN);
        button(g, ex + 16 + elw, y, 12, 14, ">", true, false, mx, my, tr("hint.easing"),
            () -> { z.cycleEasing(selKey, 1); edited(); });
        y += 16;

        accentButton(g, x, y, w, 14, tr("compose.key_colour"), true, mx, my,
            tr("hint.key_colour"), () -> { z.setKeyColour(selKey, picker.primary()); edited(); });
        y += 16;

        int half = (w - 2) / 2;
        button(g, x, y, half, 14, tr("compose.add_key"), z.keyCount() < Timeline.MAX_KEYS, false, mx, my,
            tr("hint.add_key"), () -> {
                // addKeyAfter inserts after the selected key and gives its index, or a negative
                // number when the timeline is full.
                int added = z.addKeyAfter(selKey, picker.primary());
                if (added < 0) say(tr("status.key_full"), HubTheme.WARN);
                else { selKey = added; edited(); }
            });
        button(g, x + half + 2, y, w - half - 2, 14, tr("compose.remove_key"), z.keyCount() > 1,
            false, mx, my, null, () -> { z.removeKey(selKey); selKey = Math.max(0, selKey - 1); edited(); });
        y += 16;

        int len = z.length();
        // Length moves in 10-tick steps; the buttons stop below 1 tick and at Timeline.MAX_TICKS.
        stepper(g, mx, my, x, y, tr("compose.length"), seconds(len),
            Math.max(30, w - 32 - font.width(tr("compose.length")) - 3), len > 1, len < Timeline.MAX_TICKS,
            tr("hint.length"), () -> z.setLength(len - 10), () -> z.setLength(len + 10));
        y += 16;
        button(g, x, y, w, 14, z.loops() ? tr("compose.loop_on") : tr("compose.loop_off"),
            true, z.loops(), mx, my, tr("hint.loop"), () -> { z.setLoop(!z.loops()); edited(); });
    }

    private void drawPreview(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my,
                             za.co.weldedor.nerodecor.chroma.editor.SceneDraft.ZoneDraft z, int y) {
        // At least 1 so the floorMod and division below are defined.
        int cycle = Math.max(1, z.cycleTicks());
        String header = tr("compose.preview");
        text(g, header, contentX, y, HubTheme.VIOLET);
        text(g, tr("compose.cycle", seconds(cycle)), contentX + font.width(header) + 6, y, HubTheme.FAINT);

        // Two strips: the program over time, and across positions right now. A marker
        // shows the current phase on the time strip.
        int stripX = contentX;
        int stripW = contentW - 26;
        // About 4 px per cell with at least 8 cells: a 200 px strip gives 50 cells of 4 px.
        int cells = Math.max(8, stripW / 4);
        long seed = network();
        // Wall-clock time in 50 ms units, that is 20 per second, matching game ticks; it animates
        // the preview whether or not the game is paused.
        long now = System.nanoTime() / 50_000_000L;
        // Position of now inside one cycle, 0..cycle-1, even for a negative time value.
        long phase = Math.floorMod(now, (long) cycle);
        ChromaColor[] time = z.timeStrip(cells, seed);
        ChromaColor[] space = z.spaceStrip(cells, now, seed);
        int cw = stripW / cells;
        for (int i = 0; i < cells; i++) {
            fillCell(g, stripX + i * cw, y + 10, cw, 8, time[i]);
            fillCell(g, stripX + i * cw, y + 20, cw, 8, space[i]);
        }
        // Maps the phase onto the strip: cycle 40, phase 10 and a 200 px strip put the marker 50
        // px in.
        int marker = stripX + (int) (phase * (cells * cw) / cycle);
        g.fill(marker, y + 9, marker + 1, y + 19, 0xFFFFFFFF);
        region(stripX, y + 10, cells * cw, 8, true, mx, my, tr("hint.time_strip"), null);
        region(stripX, y + 20, cells * cw, 8, true, mx, my, tr("hint.space_strip"), null);

        // Live swatch: the program's colour at the origin right now.
        ChromaColor live = liveColour(z, now, seed);
        // A null colour from an invalid program draws the empty-slot swatch.
        swatch(g, contentX + contentW - 22, y + 9, 22, 20, live);
        region(contentX + contentW - 22, y + 9, 22, 20, true, mx, my, tr("hint.live"), null);

        // The banner is drawn over both strips, hiding the preview while the rejection stands.
        if (flashRejected) flashBanner(g, contentX, y + 8, contentW, 22);
    }

    private static ChromaColor liveColour(
        za.co.weldedor.nerodecor.chroma.editor.SceneDraft.ZoneDraft z, long now, long seed) {
        // Building or running an incomplete program may throw; the preview shows nothing instead.
        try {
            return z.program().colourAt(now, 0, 0, 0, seed);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    private static void fillCell(net.minecraft.client.gui.GuiGraphicsExtractor g,
                                 int x, int y, int w, int h, ChromaColor c) {
        // A null colour draws the same dark fill as an empty swatch.
        g.fill(x, y, x + w, y + h, c == null ? 0xFF0A0E18 : HubTheme.opaque(c.rgb()));
    }

    private void drawComposeFooter(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my) {
        boolean paint = detail.canPaint();
        java.util.List<HubDetail.Slot> slots = detail.scenes();
        // drawScenes returns early when there are no slots, so the list here is non-empty and the
        // clamp leaves a valid index.
        selSlot = Math.max(0, Math.min(selSlot, slots.size() - 1));

        int y = bodyBottom - 16;
        int x = contentX;
        well(g, x, y, 100, 14, draftBox.isFocused());
        x += 104;
        // Slot cycling wraps both ways and is disabled with a single slot.
        button(g, x, y, 12, 14, "<", slots.size() > 1, false, mx, my, null,
            () -> selSlot = Math.floorMod(selSlot - 1, slots.size()));
        String slot = fit(tr("compose.slot", selSlot + 1), 40);
        text(g, slot, x + 14 + (40 - font.width(slot)) / 2, y + 3, HubTheme.TEXT);
        button(g, x + 56, y, 12, 14, ">", slots.size() > 1, false, mx, my, null,
            () -> selSlot = Math.floorMod(selSlot + 1, slots.size()));
        x += 72;
        // Load needs bytes in the target slot; store overwrites it whether or not it holds a
        // scene.
        boolean hasScene = slots.get(selSlot).scene().length > 0;
        button(g, x, y, 36, 14, tr("compose.load"), hasScene, false, mx, my, tr("hint.load"),
            this::loadDraft);
        x += 40;
        int storeW = contentX + contentW - x;
        if (storeW > 24) accentButton(g, x, y, storeW, 14, tr("compose.store"), paint, mx, my,
            tr("hint.store_scene"), this::storeDraft);
    }

    private void loadDraft() {
        java.util.List<HubDetail.Slot> slots = detail.scenes();
        // Checked again at click time because the snapshot may have changed since the button was
        // drawn.
        if (selSlot >= slots.size() || slots.get(selSlot).scene().length == 0) return;
        // Bytes that do not decode leave the draft as it was and report a bad code.
        var scene = za.co.weldedor.nerodecor.chroma.SceneCodec.decode(slots.get(selSlot).scene());
        if (!scene.isOk()) {
            say(tr("status.bad_code"), HubTheme.BAD);
            return;
        }
        // The loaded scene replaces the whole draft, fitted to the hub's current zone channels,
        // and every composer index starts over.
        draft = za.co.weldedor.nerodecor.chroma.editor.SceneDraft.fromScene(scene.value(), zoneChannels());
        draftZone = 0;
        selKey = 0;
        keyScroll = 0;
        draftBox.setValue(scene.value().name());
        edited();
        say(tr("status.loaded"), HubTheme.OK);
    }

    private void storeDraft() {
        za.co.weldedor.nerodecor.chroma.editor.SceneDraft d = draft();
        // The name is taken from the box at store time, so typing alone does not touch the draft.
        d.setName(draftBox.getValue());
        // A non-null result from validate means the draft cannot form a scene, and nothing is
        // sent.
        if (d.validate() != null) {
            say(tr("status.bad_effect"), HubTheme.BAD);
            return;
        }
        try {
            // build receives a default name, and the success message numbers the slot from 1.
            sendScene(d.build(tr("compose.default_name")), tr("status.stored_scene", selSlot + 1));
        } catch (IllegalArgumentException invalid) {
            say(tr("status.bad_effect"), HubTheme.BAD);
        }
    }

    private void copyShareCode() {
        java.util.List<HubDetail.Slot> slots = detail.scenes();
        // A selection past the list sends nothing.
        if (selSlot >= slots.size()) return;
        var code = za.co.weldedor.nerodecor.chroma.SceneChipCodec.toShareCode(slots.get(selSlot).scene());
        if (code.isOk()) {
            // The code goes to both the clipboard and the share box, so it can be seen and edited
            // before import.
            minecraft.keyboardHandler.setClipboard(code.value());
            shareBox.setValue(code.value());
            say(tr("status.copied"), HubTheme.OK);
        } else {
            say(tr("status.bad_code"), HubTheme.BAD);
        }
    }

    private void importShareCode() {
        // A blank share box makes import read the clipboard instead.
        String text = shareBox.getValue().isBlank()
            ? minecraft.keyboardHandler.getClipboard() : shareBox.getValue();
        var bytes = za.co.weldedor.nerodecor.chroma.SceneChipCodec.fromShareCode(text);
        if (bytes.isOk()) {
            // The decoded bytes go as they are to the selected slot.
            ChromaHubClient.send(HubAction.storeScene(network(), selSlot, bytes.value()));
            say(tr("status.imported"), HubTheme.OK);
        } else {
            say(tr("status.bad_code"), HubTheme.BAD);
        }
    }

    // -- Access -------------------------------------------------------------------------

    private Map<UUID, String> onlineNames() {
        // Uses the client's player list; without a connection the map is empty, and insertion
        // order keeps the list's order.
        Map<UUID, String> out = new java.util.LinkedHashMap<>();
        net.minecraft.client.multiplayer.ClientPacketListener connection = minecraft.getConnection();
        if (connection == null) return out;
        for (net.minecraft.client.multiplayer.PlayerInfo info : connection.getOnlinePlayers()) {
            out.put(info.getProfile().id(), info.getProfile().name());
        }
        return out;
    }

    private void drawAccess(GuiGraphicsExtractor g, int mx, int my) {
        // Without manage rights the tab shows only a notice, with no lists and no buttons.
        if (!detail.canManage()) {
            sectionLabel(g, tr("access.header"), contentX, bodyTop);
            g.fill(contentX, bodyTop + 12, contentX + contentW, bodyTop + 40, HubTheme.WELL);
            text(g, fit(tr("access.manage_only"), contentW - 12), contentX + 6, bodyTop + 22, HubTheme.SUBTLE);
            return;
        }
        // Granting roles needs trust rights, a separate check from manage; without them the role
        // buttons are drawn disabled.
        boolean trust = detail.canTrust();

        // The toggle sends the opposite of the current setting, 1 to turn auto-adopt on and 0 to
        // turn it off.
        button(g, contentX + contentW - 120, bodyTop - 2, 120, 13,
            tr(detail.autoAdopt() ? "access.auto_on" : "access.auto_off"), true,
            detail.autoAdopt(), mx, my, tr("hint.auto_adopt"),
            () -> ChromaHubClient.send(HubAction.simple(
                network(), HubAction.Kind.SET_AUTO_ADOPT, 0, detail.autoAdopt() ? 0 : 1)));

        Map<UUID, String> names = onlineNames();
        // Two equal columns with an 8 px gap: trusted players on the left, untrusted online
        // players on the right.
        int colW = (contentW - 8) / 2;
        int listY = bodyTop + 14;
        int listBottom = bodyBottom - 4;
        int visible = Math.max(1, (listBottom - listY - 2) / ROW);

        // The label carries the trusted count against the cap.
        int ruleEnd = contentX + contentW - 124;
        // The section rules stop at ruleEnd so they stay clear of the 120 px auto-adopt button and
        // its gap.
        java.util.List<HubDetail.Trust> trusted = detail.trusted();
        sectionLabel(g, tr("access.trusted_count", trusted.size(), HubDetail.MAX_TRUSTED),
            contentX, bodyTop, Math.min(ruleEnd, contentX + colW));
        g.fill(contentX, listY, contentX + colW, listBottom, HubTheme.WELL);
        trustScroll = Math.max(0, Math.min(trustScroll, trusted.size() - visible));
        if (trusted.isEmpty()) {
            text(g, fit(tr("access.nobody"), colW - 10), contentX + 6, listY + 5, HubTheme.FAINT);
        }
        for (int row = 0; row < visible && trustScroll + row < trusted.size(); row++) {
            HubDetail.Trust t = trusted.get(trustScroll + row);
            int ry = listY + 1 + row * ROW;
            g.fill(contentX + 1, ry, contentX + colW - 1, ry + ROW - 1, HubTheme.ROW);
            // Trusted players who are not online show the first 8 characters of their UUID, in the
            // subtler colour.
            String name = names.getOrDefault(t.player(), tr("access.offline_id", t.player().toString().substring(0, 8)));
            text(g, fit(name, colW - 84), contentX + 5, ry + 3,
                names.containsKey(t.player()) ? HubTheme.TEXT : HubTheme.SUBTLE);
            roleButtons(g, contentX + colW - 78, ry + 1, t.player(), t.role(), trust, true, mx, my);
        }

        int ox = contentX + colW + 8;
        sectionLabel(g, tr("access.online"), ox, bodyTop, ruleEnd);
        g.fill(ox, listY, ox + colW, listBottom, HubTheme.WELL);
        java.util.List<Map.Entry<UUID, String>> others = new java.util.ArrayList<>();
        // The local player is left out of the online column, as are players already trusted.
        UUID self = minecraft.player == null ? null : minecraft.player.getUUID();
        for (Map.Entry<UUID, String> e : names.entrySet()) {
            // Each online player is checked against the whole trusted list.
            boolean known = trusted.stream().anyMatch(member -> member.player().equals(e.getKey()));
            if (!e.getKey().equals(self) && !known) others.add(e);
        }
        onlineScroll = Math.max(0, Math.min(onlineScroll, others.size() - visible));
        if (others.isEmpty()) {
            text(g, fit(tr("access.no_one_online"), colW - 10), ox + 6, listY + 5, HubTheme.FAINT);
        }
        for (int row = 0; row < visible && onlineScroll + row < others.size(); row++) {
            Map.Entry<UUID, String> e = others.get(onlineScroll + row);
            int ry = listY + 1 + row * ROW;
            g.fill(ox + 1, ry, ox + colW - 1, ry + ROW - 1, HubTheme.ROW);
            text(g, fit(e.getValue(), colW - 70), ox + 5, ry + 3, HubTheme.TEXT);
            // Passing role 0 highlights no button, and the revoke button is left off because these
            // players are not trusted.
            roleButtons(g, ox + colW - 64, ry + 1, e.getKey(), 0, trust, false, mx, my);
        }
        // Without trust rights a note is drawn just under the body, right-aligned.
        if (!trust) textRight(g, tr("access.owner_only"), contentX + contentW, bodyBottom + 1, HubTheme.FAINT);
    }

    private void roleButtons(GuiGraphicsExtractor g, int x, int y, UUID player, int current,
                             boolean enabled, boolean revoke, int mx, int my) {
        // One label per grantable role, indexed by role - 1 in the loop below.
        String[] labels = {tr("access.v"), tr("access.p"), tr("access.a")};
        // Buttons are 20 px apart; the player's current role is drawn highlighted and disabled, so
        // only a different role can be sent.
        for (int r = HubDetail.ROLE_VIEWER; r <= HubDetail.ROLE_ADMIN; r++) {
            int role = r;
            button(g, x + (r - 1) * 20, y, 18, 11, labels[r - 1], enabled && current != role,
                current == role, mx, my, tr("role." + ROLE_KEYS[role]),
                () -> ChromaHubClient.send(HubAction.trust(network(), player, role)));
        }
        // Revoking sends role 0 for the player.
        if (revoke) button(g, x + 62, y, 14, 11, "x", enabled, false, mx, my, tr("hint.revoke"),
            () -> ChromaHubClient.send(HubAction.trust(network(), player, 0)));
    }

    // -- 3D view ---------------------------------------------------------------------------

    private void drawView(GuiGraphicsExtractor g, int mx, int my) {
        int x = contentX;
        int y = bodyTop - 2;
        // Tool buttons are at least 28 px wide; the loop stops at the first one that would
        // overflow the content width.
        for (Tool t : Tool.values()) {
            String label = tr("tool." + t.name().toLowerCase(Locale.ROOT));
            int w = Math.max(28, font.width(label) + 8);
            // Once a button would overflow, the remaining tools are not drawn at all.
            if (x + w > contentX + contentW) break;
            button(g, x, y, w, 13, label, true, tool == t, mx, my,
                tr("tool." + t.name().toLowerCase(Locale.ROOT) + ".hint"),
                () -> { tool = t; anchor = NO_BLOCK; view.setMarks(java.util.Set.of()); });
            x += w + 2;
        }

        // Second row: paint mode + tool-specific toggles.
        x = contentX;
        y = bodyTop + 13;
        // The mode button toggles zone mode and shows the target zone's name while it is on.
        String mode = zoneMode ? tr("view.mode_zone", fit(zoneName(selZone), 60))
            : tr("view.mode_colour");
        int mw = font.width(mode) + 10;
        button(g, x, y, mw, 13, mode, true, zoneMode, mx, my, tr("view.mode.hint"),
            () -> zoneMode = !zoneMode);
        x += mw + 2;
        if (tool == Tool.FILL) {
            String m = tr("view.match." + match.name().toLowerCase(Locale.ROOT));
            int w = font.width(m) + 10;
            button(g, x, y, w, 13, m, true, false, mx, my, tr("view.match.hint"), () -> {
                Selections.FloodMatch[] all = Selections.FloodMatch.values();
                // Cycles the flood match rule with wraparound; the button is shown only with the
                // fill tool.
                match = all[(match.ordinal() + 1) % all.length];
            });
            x += w + 2;
        }
        if (tool == Tool.AXIS) {
            String a = tr("view.axis", "XYZ".charAt(axis));
            int w = font.width(a) + 10;
            // Cycles 0, 1, 2 and back, matching the "XYZ" label index.
            button(g, x, y, w, 13, a, true, false, mx, my, null, () -> axis = (axis + 1) % 3);
            x += w + 2;
        }
        button(g, contentX + contentW - 40, y, 40, 13, tr("view.frame"), true, false, mx, my,
            tr("view.frame.hint"), view::frame);

        // The viewport itself, with the slice gutter down the right.
        int vy = bodyTop + 29;
        // The viewport leaves 14 px for the help line below and 14 px on the right for the slice
        // gutter.
        int vh = bodyBottom - vy - 14;
        int vw = contentW - 14;
        // The viewport is laid out every frame so its area follows the panel; onClick reads the
        // same rectangle back through view.x(), view.y(), width and height.
        view.layout(contentX, vy, vw, vh, pixelScale());
        // Hover follows the mouse only while idle or brushing, so orbiting, panning or dragging
        // the slice keeps the last hovered block.
        if (drag == Drag.NONE || drag == Drag.BRUSH) view.updateHover(mx, my);
        g.fill(contentX - 1, vy - 1, contentX + vw + 1, vy + vh + 1, HubTheme.BUTTON_EDGE);
        view.draw(g);
        brackets(g, contentX + 2, vy + 2, vw - 4, vh - 4, 6, HubTheme.alpha(HubTheme.CYAN, 0xA0));
        text(g, tr("view.count", model.blockCount()), contentX + 6, vy + 5, HubTheme.SUBTLE);
        // Level-of-detail badge.
        if (view.lod()) {
            String lod = tr("view.lod");
            g.fill(contentX + vw - font.width(lod) - 12, vy + 4, contentX + vw - 4, vy + 15,
                HubTheme.alpha(HubTheme.VIOLET, 0x60));
            textRight(g, lod, contentX + vw - 8, vy + 6, HubTheme.TEXT);
        }
        // While an anchor is set, the help line asks for the second point.
        String help = anchor != NO_BLOCK ? tr("view.second_point") : tr("view.controls");
        text(g, fit(help, vw), contentX, vy + vh + 3, HubTheme.FAINT);

        // Slice gutter.
        int sx = contentX + vw + 4;
        g.fill(sx, vy, sx + 8, vy + vh, HubTheme.WELL);
        // The handle maps the slice linearly, maxY at the top and minY at the bottom: minY 0, maxY
        // 10, vh 106 and slice 5 put it 50 px down; span is at least 1 to avoid dividing by zero.
        int span = Math.max(1, view.maxY() - view.minY());
        int hy = vy + (vh - 6) * (view.maxY() - view.sliceY()) / span;
        g.fill(sx + 3, vy + 2, sx + 5, vy + vh - 2, HubTheme.LINE);
        g.fill(sx, hy, sx + 8, hy + 6, drag == Drag.SLICE ? HubTheme.CYAN : HubTheme.CYAN_DIM);
        region(sx, vy, 8, vh, true, mx, my, tr("view.slice", view.sliceY()), null);
    }

    private void sliceFromMouse(double my) {
        // Reads the viewport position saved by the last drawView, so it is in step with the drawn
        // gutter.
        int vy = view.y();
        int vh = view.height();
        // Inverse of the handle mapping in drawView: a mouse 50 px down a 106 px gutter gives t =
        // 0.5.
        double t = (my - vy) / Math.max(1.0, vh - 6.0);
        // Continuing the example, maxY 10 and minY 0 give slice 10 - 5 = 5; positions outside the
        // gutter give values outside the range, passed on to setSlice.
        view.setSlice(view.maxY() - (int) Math.round(t * (view.maxY() - view.minY())));
    }

    // -- Colour picker ---------------------------------------------------------------------

    private void drawPicker(GuiGraphicsExtractor g, int mx, int my) {
        int px = pickerX;
        int py = bodyTop;
        g.fill(px - 6, bodyTop - 4, px - 5, bodyBottom, HubTheme.LINE);

        // Saturation/value square with a marker at the current colour.
        for (int col = 0; col < 96; col++) {
            // 96 one-pixel columns; each runs from the full-value colour at its saturation down to
            // black, so x is saturation and height is value.
            ChromaColor top = ChromaColor.fromHsv(picker.hue(), col / 95.0, 1.0, ChromaColor.MAX_BRIGHTNESS);
            g.fillGradient(px + col, py, px + col + 1, py + 64,
                HubTheme.opaque(top.rgb()), 0xFF000000);
        }
        // The marker inverts the same mapping that pickerDrag uses: saturation over 95 px, value
        // over 63 px from the top.
        int cx = px + (int) Math.round(picker.saturation() * 95);
        int cy = py + (int) Math.round((1.0 - picker.value()) * 63);
        g.fill(cx - 2, cy - 2, cx + 3, cy + 3, 0xFFFFFFFF);
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, HubTheme.opaque(picker.primary().rgb()));

        // Hue bar.
        for (int row = 0; row < 64; row++) {
            // 64 one-pixel rows of full colour, hue running from 0 at the top.
            g.fill(px + 100, py + row, px + 114, py + row + 1,
                HubTheme.opaque(ChromaColor.fromHsv(row / 64.0, 1.0, 1.0, ChromaColor.MAX_BRIGHTNESS).rgb()));
        }
        int hy = py + (int) Math.round(picker.hue() * 63);
        g.fill(px + 98, hy - 1, px + 116, hy + 2, 0xFFFFFFFF);
        g.fill(px + 99, hy, px + 115, hy + 1, 0xFF05070F);

        region(px, py, 96, 64, true, mx, my, tr("picker.sv"), null);
        region(px + 98, py, 18, 64, true, mx, my, tr("picker.hue"), null);

        // Brightness strip.
        int ly = py + 70;
        // 16 brightness cells of 6 px on a 7 px pitch; cells up to the current brightness are lit,
        // getting stronger to the right.
        for (int i = 0; i < 16; i++) {
            int sx = px + i * 7;
            // Cell 0 is lit even at the lowest brightness, since the test is inclusive.
            boolean lit = i <= picker.brightness();
            g.fill(sx, ly, sx + 6, ly + 8, lit ? HubTheme.alpha(HubTheme.CYAN, 0x60 + i * 9) : HubTheme.WELL);
        }
        region(px, ly, 112, 8, true, mx, my, tr("picker.light"), null);
        text(g, tr("picker.light_value", picker.brightness()), px, py + 81, HubTheme.SUBTLE);

        // Hex well + A/B swatches.
        well(g, px, py + 94, 58, 14, hexBox.isFocused());
        // A shows the primary colour and B, which is clickable, the secondary; clicking B swaps
        // the two and refreshes the hex box.
        ChromaColor primary = picker.primary();
        g.fill(px + 62, py + 92, px + 88, py + 110, HubTheme.CYAN);
        g.fill(px + 63, py + 93, px + 87, py + 109, HubTheme.opaque(primary.rgb()));
        // The swap area is a child region, unlike the square, bar and strip, which onClick handles
        // itself.
        boolean hot = region(px + 90, py + 92, 24, 18, true, mx, my, tr("picker.swap"),
            () -> { picker.swap(); syncHex(); });
        g.fill(px + 90, py + 92, px + 114, py + 110, hot ? HubTheme.CYAN_DIM : HubTheme.BUTTON_EDGE);
        g.fill(px + 91, py + 93, px + 113, py + 109, HubTheme.opaque(picker.secondary().rgb()));
        text(g, "A", px + 65, py + 96, HubTheme.ink(primary.rgb()));
        text(g, "B", px + 93, py + 96, HubTheme.ink(picker.secondary().rgb()));

        // The one primary action for the active tab.
        int ay = py + 116;
        // Below the swatches each tab gets its own main action or a note; ACCESS never gets here
        // because the picker is hidden there.
        boolean paint = detail.canPaint();
        if (tab == Tab.ZONES) {
            // Recolours every block of the selected zone; disabled when the zone has no blocks,
            // and after reports a full palette.
            button(g, px, ay, PICKER_W, 16, tr("picker.paint_zone"),
                paint && !model.zoneBlocks(selZone).isEmpty(), false, mx, my, tr("hint.paint_zone"), () -> {
                    model.begin();
                    after(model.recolourZone(selZone, picker.primary()));
                });
        } else if (tab == Tab.PALETTE) {
            // The label shows entry 0 when none is selected, but the button stays disabled until
            // there is a selection.
            button(g, px, ay, PICKER_W, 16, tr("picker.set_entry", Math.max(0, selEntry)),
                paint && selEntry >= 0, false, mx, my, tr("hint.set_entry"), () -> {
                    model.begin();
                    model.setPaletteEntry(selEntry, picker.primary());
                    view.invalidate();
                });
        } else if (tab == Tab.SCENES) {
            // The note gets as many lines as fit above the body bottom, at least two.
            textWrapped(g, tr(composing ? "picker.compose_note" : "picker.scene_note"), px, ay + 4,
                PICKER_W, HubTheme.FAINT, Math.max(2, (bodyBottom - ay - 4) / 10));
        } else if (tab == Tab.VIEW) {
            textWrapped(g, tr("picker.gradient_note"), px, ay + 4, PICKER_W, HubTheme.FAINT);
        }
    }

    /**
     * Turns a mouse position into picker values for the active drag; used for the first click and
     * for each drag step.
     */
    private void pickerDrag(double mx, double my) {
        int px = pickerX;
        int py = bodyTop;
        switch (drag) {
            // Saturation is x over 95 px and value is 1 minus y over 63 px, matching the marker in
            // drawPicker; positions outside the square are passed on as they are.
            case SV -> picker.setSaturationValue((mx - px) / 95.0, 1.0 - (my - py) / 63.0);
            case HUE -> picker.setHue((my - py) / 64.0);
            // One brightness step per 7 px cell: 35 px in gives brightness 5.
            case LIGHT -> picker.setBrightness((int) Math.floor((mx - px) / 7.0));
            default -> { return; }
        }
        // Every picker change is echoed into the hex box.
        syncHex();
    }

    private void setPrimary(ChromaColor colour) {
        // A null colour, such as from picking a block with none, leaves the picker as it was.
        if (colour == null) return;
        picker.set(colour);
        syncHex();
    }

    private void syncHex() {
        // The flag stops hexTyped from parsing this write back into the picker, which would reset
        // its brightness.
        if (hexBox != null) {
            syncingHex = true;
            hexBox.setValue(picker.primary().toHex());
            syncingHex = false;
        }
    }

    private void hexTyped(String value) {
        // Writes made by syncHex are ignored here.
        if (syncingHex) return;
        Optional<ChromaColor> parsed = ChromaColor.parseHex(value);
        // Incomplete or invalid text does nothing; a valid colour keeps the picker's current
        // brightness.
        parsed.ifPresent(c -> picker.set(c.withBrightness(picker.brightness())));
    }

    // -- Footer: the edit loop ----------------------------------------------------------------

    private void drawFooter(GuiGraphicsExtractor g, int mx, int my) {
        // The footer is the edit loop: apply, revert, redo and undo on the right, and the status
        // line on the left.
        int fy = y0 + ph - 18;
        g.fill(x0 + 6, fy - 2, x0 + pw - 6, fy - 1, HubTheme.LINE);
        // Counts local edits not yet sent; Apply and Revert are enabled only while it is above
        // zero.
        int pending = model.pendingOps();
        boolean paint = detail.canPaint();

        // Buttons laid out right to left, Apply first.
        int right = x0 + pw - 10;
        // Apply is placed first at the right edge with its width following its label, which
        // includes the pending count; the others are laid out leftward from it.
        String applyLabel = pending > 0 ? tr("footer.apply_n", pending) : tr("footer.apply");
        int aw = font.width(applyLabel) + 14;
        // Apply also needs paint rights and is drawn highlighted while edits are pending.
        button(g, right - aw, fy, aw, 14, applyLabel, paint && pending > 0, pending > 0,
            mx, my, tr("hint.apply"), this::apply);
        right -= aw + 3;
        button(g, right - 44, fy, 44, 14, tr("footer.revert"), pending > 0, false, mx, my,
            null, () -> { model.revert(); view.invalidate(); });
        right -= 47;
        button(g, right - 36, fy, 36, 14, tr("footer.redo"), model.canRedo(), false, mx, my,
            "Ctrl+Y", this::redo);
        right -= 39;
        button(g, right - 36, fy, 36, 14, tr("footer.undo"), model.canUndo(), false, mx, my,
            "Ctrl+Z", this::undo);
        right -= 42;

        // A hovered control's hint takes the line; otherwise the last status talks.
        String line;
        // The line shows, in order of priority, the hovered control's hint, a live status message,
        // the view-only note for non-painters, or nothing.
        int colour;
        if (hoverHint != null) {
            line = hoverHint;
            colour = HubTheme.SUBTLE;
        } else if (!status.isEmpty()) {
            line = status;
            colour = statusColour;
        } else if (!paint) {
            line = tr("status.view_only");
            colour = HubTheme.FAINT;
        } else {
            line = "";
            colour = HubTheme.FAINT;
        }
        // The text is fitted to the space left of the buttons.
        text(g, fit(line, right - x0 - 12), x0 + 12, fy + 3, colour);
    }

    private void apply() {
        // Nothing is sent when the model has no edits to batch.
        java.util.List<ChromaOpBatch> batches = model.buildBatches();
        if (batches.isEmpty()) return;
        // The op count is read before sending for the status message.
        int ops = model.pendingOps();
        ChromaHubClient.sendOps(network(), batches);
        // Marks the edits as sent, so the next snapshot replaces the model instead of being
        // treated as a change made elsewhere.
        applied = true;
        say(batches.size() == 1 ? tr("status.sent", ops) : tr("status.sent_batches", ops, batches.size()),
            HubTheme.OK);
    }

    private void undo() {
        // The view is redrawn only when the model reports that an undo happened; redo works the
        // same way.
        if (model.undo()) view.invalidate();
    }

    private void redo() {
        if (model.redo()) view.invalidate();
    }

    private void after(int result) {
        // A negative result from a paint call means the palette had no room for a new colour.
        view.invalidate();
        if (result < 0) say(tr("status.palette_full"), HubTheme.BAD);
    }

    // -- Input ----------------------------------------------------------------------------------

    @Override
    protected boolean onClick(double mx, double my, int button) {
        // The picker and the slice gutter are not children, so they are handled here.
        if (pickerShown() && button == LEFT) {
            // The square, hue bar and brightness strip are hit-tested here with the same
            // rectangles drawPicker uses; the drag starts and takes its first value at once.
            if (inside(mx, my, pickerX, bodyTop, 96, 64)) drag = Drag.SV;
            else if (inside(mx, my, pickerX + 98, bodyTop, 18, 64)) drag = Drag.HUE;
            else if (inside(mx, my, pickerX, bodyTop + 70, 112, 8)) drag = Drag.LIGHT;
            // A click on one of the picker areas is consumed, and the value set at once so a click
            // without movement still counts.
            if (drag != Drag.NONE) { pickerDrag(mx, my); return true; }
        }
        // Everything below applies only to the 3D view tab.
        if (tab != Tab.VIEW) return false;
        int sx = view.x() + view.width() + 4;
        if (button == LEFT && inside(mx, my, sx, view.y(), 8, view.height())) {
            drag = Drag.SLICE;
            sliceFromMouse(my);
            return true;
        }
        // Clicks outside the viewport and gutter are left to other handlers.
        if (!view.contains(mx, my)) return false;
        // The right button always orbits and the middle one always pans, whatever tool is chosen.
        if (button == RIGHT) { drag = Drag.ORBIT; return true; }
        if (button == MIDDLE) { drag = Drag.PAN; return true; }
        if (button != LEFT) return false;
        // With the orbit tool the left button orbits as well.
        if (tool == Tool.ORBIT) { drag = Drag.ORBIT; return true; }

        // A click that hits no block is still consumed so it does not reach other widgets.
        int hit = view.pick(mx, my);
        if (hit == NO_BLOCK) return true;
        useTool(hit);
        return true;
    }

    private void useTool(int hit) {
        // Picking a colour needs no paint rights and changes only the picker.
        if (tool == Tool.PICK) {
            setPrimary(model.colourAt(hit));
            return;
        }
        // Every other tool edits the model, so viewers get a warning and nothing changes.
        if (!detail.canPaint()) {
            say(tr("status.view_only"), HubTheme.WARN);
            return;
        }
        // Every tool leaves out blocks above the current slice height.
        int slice = view.sliceY();
        switch (tool) {
            // One begin covers the whole stroke; lastBrushed is reset so the first block paints,
            // and onDrag keeps painting as the mouse moves.
            case BRUSH -> {
                model.begin();
                lastBrushed = NO_BLOCK;
                brush(hit);
                drag = Drag.BRUSH;
            }
            case BOX -> {
                // The first click sets the anchor and marks it; the second selects the box between
                // the two points at or below the slice.
                if (anchor == NO_BLOCK) {
                    anchor = hit;
                    view.setMarks(java.util.Set.of(hit));
                } else {
                    var box = Selections.box(model,
                        RelativePos.x(anchor), RelativePos.y(anchor), RelativePos.z(anchor),
                        RelativePos.x(hit), RelativePos.y(hit), RelativePos.z(hit), slice);
                    applySelection(box);
                    clearAnchor();
                }
            }
            case FILL -> {
                // Flood fill from the hit block by the chosen match rule, stopped at 4096 blocks.
                var blocks = Selections.flood(model, hit, match, slice, 4096);
                applySelection(blocks);
            }
            case GRADIENT -> {
                if (anchor == NO_BLOCK) {
                    anchor = hit;
                    view.setMarks(java.util.Set.of(hit));
                } else {
                    // Secondary-to-primary between the two points, within the anchor's zone.
                    var blocks = sliceFilter(model.zoneBlocks(model.zoneAt(anchor)), slice);
                    // Only blocks in the anchor's zone at or below the slice take part.
                    model.begin();
                    after(model.paintEach(Selections.twoPointGradient(blocks,
                        anchor, hit, gradient(), GRADIENT_STEPS)));
                    clearAnchor();
                }
            }
            case AXIS -> {
                // Grades the whole zone of the hit block along the chosen axis, in a single click.
                var blocks = sliceFilter(model.zoneBlocks(model.zoneAt(hit)), slice);
                model.begin();
                after(model.paintEach(Selections.axisGradient(blocks, axis, gradient(), GRADIENT_STEPS)));
            }
            default -> { }
        }
    }

    private ChromaGradient gradient() {
        // Two evenly spaced stops, B then A, so gradients run from the secondary colour to the
        // primary.
        return ChromaGradient.even(java.util.List.of(picker.secondary(), picker.primary()));
    }

    private static java.util.List<Integer> sliceFilter(java.util.List<Integer> blocks, int slice) {
        // Keeps blocks whose height is at or below the slice, the same cut the viewport shows.
        java.util.List<Integer> out = new java.util.ArrayList<>();
        for (int rel : blocks) if (RelativePos.y(rel) <= slice) out.add(rel);
        return out;
    }

    private void clearAnchor() {
        anchor = NO_BLOCK;
        view.setMarks(java.util.Set.of());
    }

    private void applySelection(java.util.List<Integer> blocks) {
        // An empty selection changes nothing and opens no edit.
        if (blocks.isEmpty()) return;
        model.begin();
        // In zone mode the blocks join selZone and the view is redrawn; otherwise they are painted
        // with the primary colour.
        if (zoneMode) {
            for (int rel : blocks) model.setZone(rel, selZone);
            view.invalidate();
        } else {
            after(model.paint(blocks, picker.primary()));
        }
        say(tr("status.selected", blocks.size()), HubTheme.SUBTLE);
    }

    private void brush(int hit) {
        // Skips misses while dragging off the hub and repeats of the block just painted.
        if (hit == NO_BLOCK || hit == lastBrushed) return;
        lastBrushed = hit;
        if (zoneMode) {
            model.setZone(hit, selZone);
            view.invalidate();
        } else {
            after(model.paint(java.util.List.of(hit), picker.primary()));
        }
    }

    @Override
    protected boolean onDrag(double mx, double my, int button, double dx, double dy) {
        // Keeps whichever action started with the press for as long as the button is held.
        switch (drag) {
            case SV, HUE, LIGHT -> pickerDrag(mx, my);
            case SLICE -> sliceFromMouse(my);
            case ORBIT -> view.orbit(dx, dy);
            case PAN -> view.pan(dx, dy);
            // Each drag step picks under the mouse and paints the new block, inside the edit
            // opened when the stroke began.
            case BRUSH -> brush(view.pick(mx, my));
            default -> { return false; }
        }
        return true;
    }

    @Override
    protected boolean onRelease(double mx, double my, int button) {
        // The release is consumed only if it ended a drag.
        boolean had = drag != Drag.NONE;
        drag = Drag.NONE;
        // Clears the stroke memory so the next stroke paints its first block.
        lastBrushed = NO_BLOCK;
        return had;
    }

    @Override
    protected boolean onScroll(double mx, double my, double amount) {
        // Scrolling up gives -1 and moves lists toward the top; the draw methods clamp every
        // scroll field on the next frame.
        int step = amount > 0 ? -1 : 1;
        switch (tab) {
            case ZONES -> zoneScroll += step;
            case PALETTE -> paletteScroll += step;
            case SCENES -> {
                if (composing) keyScroll += step; else slotScroll += step;
            }
            case ACCESS -> {
                // On the access tab the column under the mouse scrolls.
                if (mx < contentX + contentW / 2) trustScroll += step;
                else onlineScroll += step;
            }
            case VIEW -> {
                // In the view tab the wheel zooms over the viewport and moves the slice elsewhere,
                // scrolling up raising it.
                if (view.contains(mx, my)) view.zoom(amount);
                else view.setSlice(view.sliceY() - step);
            }
            default -> { }
        }
        return true;
    }

    @Override
    protected boolean onKey(int key, boolean ctrl, boolean shift) {
        // With ctrl held, Z undoes, or redoes when shift is also held. Y always
        // redoes.
        if (ctrl && key == KEY_Z) {
            // Shift turns Ctrl+Z into redo.
            if (shift) redo(); else undo();
            return true;
        }
        if (ctrl && key == KEY_Y) {
            redo();
            return true;
        }
        return false;
    }
}
