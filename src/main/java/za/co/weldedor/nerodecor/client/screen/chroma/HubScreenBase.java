/*
 * Shared base for the hub screens that draws panels, buttons, text and styled input boxes, and
 * routes mouse and key input to them. During each background pass, drawPanel registers clickable
 * rectangles through region(); beginFrame and endFrame bracket that pass, and endFrame copies the
 * finished list into the one that clicks are tested against. Clicks therefore hit the regions of
 * the last completed frame. Subclasses supply drawing and optional input hooks, and the base
 * decides the order: regions first, then any EditBox under the cursor, then onClick.
 */
package za.co.weldedor.nerodecor.client.screen.chroma;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Shared chrome for the chroma hub screens: bordered panels, a hot-region click map rebuilt
 * every frame, styled vanilla {@link EditBox} inputs, a hover hint line and shortcut key hooks.
 */
abstract class HubScreenBase extends Screen {
    /**
     * Compared with the mouse event's button number; clickRegions only reacts to LEFT.
     */
    protected static final int LEFT = 0;
    protected static final int RIGHT = 1;
    protected static final int MIDDLE = 2;

    protected static final int KEY_Z = 122;
    protected static final int KEY_Y = 121;

    /**
     * A region with a null action is skipped by clicks; a disabled region that has an action still
     * consumes the click but does not run it.
     */
    private record Region(int x, int y, int w, int h, boolean enabled, Runnable action) {}

    /**
     * Clicks read this list while drawing fills the other, so a click is never tested against a
     * partly built frame.
     */
    private final List<Region> regions = new ArrayList<>();
    private final List<Region> drawing = new ArrayList<>();
    /**
     * Only updated in endFrame, so while drawPanel runs it still holds the previous frame's hint.
     */
    protected String hoverHint;
    private String pendingHint;

    protected HubScreenBase(Component title) {
        super(title);
    }

    /** Draw the screen; register content via the helpers so hit regions stay in the map. */
    protected abstract void drawPanel(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick);

    protected void drawOverlay(GuiGraphicsExtractor g, int mx, int my) {}

    /** A click that did not hit a registered region. Return true to consume. */
    protected boolean onClick(double mx, double my, int button) {
        return false;
    }

    protected boolean onDrag(double mx, double my, int button, double dx, double dy) {
        return false;
    }

    protected boolean onRelease(double mx, double my, int button) {
        return false;
    }

    protected boolean onScroll(double mx, double my, double amount) {
        return false;
    }

    /** A shortcut key pressed while no EditBox is being typed in. */
    protected boolean onKey(int key, boolean ctrl, boolean shift) {
        return false;
    }

    // -- frame plumbing ---------------------------------------------------------------

    private void beginFrame() {
        drawing.clear();
        pendingHint = null;
    }

    private void endFrame() {
        regions.clear();
        regions.addAll(drawing);
        hoverHint = pendingHint;
    }

    /**
     * The return value reports hover whether or not the region is enabled, and when several hinted
     * regions lie under the cursor the one registered last sets the hint.
     */
    protected boolean region(int x, int y, int w, int h, boolean enabled, int mx, int my,
                             String hint, Runnable action) {
        drawing.add(new Region(x, y, w, h, enabled, action));
        boolean hot = inside(mx, my, x, y, w, h);
        if (hot && hint != null) pendingHint = hint;
        return hot;
    }

    // -- controls ---------------------------------------------------------------------

    protected void button(GuiGraphicsExtractor g, int x, int y, int w, int h, String label,
                          boolean enabled, boolean selected, int mx, int my, String hint,
                          Runnable action) {
        // Requiring enabled here keeps disabled buttons from showing hover styling.
        boolean hot = region(x, y, w, h, enabled, mx, my, hint, action) && enabled;
        // Styling precedence is disabled, then selected, then hovered, then resting.
        int edge = !enabled ? HubTheme.LINE : selected ? HubTheme.CYAN
                : hot ? HubTheme.CYAN_DIM : HubTheme.BUTTON_EDGE;
        int fill = !enabled ? HubTheme.DISABLED : selected ? 0xFF123049
                : hot ? HubTheme.BUTTON_HOVER : HubTheme.BUTTON;
        g.fill(x, y, x + w, y + h, edge);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        if (selected) g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, HubTheme.CYAN);
        // Leaves two pixels on each side of the label.
        String fit = fit(label, w - 4);
        int tx = x + (w - font.width(fit)) / 2;
        int ty = y + (h - 8) / 2;
        int colour = !enabled ? HubTheme.DISABLED_TEXT
                : selected || hot ? 0xFFFFFFFF : HubTheme.TEXT;
        text(g, fit, tx, ty, colour);
    }

    /** A cyan filled call-to-action button. */
    protected void accentButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String label,
                                boolean enabled, int mx, int my, String hint, Runnable action) {
        // A disabled accent button takes on the plain disabled look but still registers its
        // region, so its clicks are consumed without running.
        if (!enabled) {
            button(g, x, y, w, h, label, false, false, mx, my, hint, action);
            return;
        }
        boolean hot = region(x, y, w, h, true, mx, my, hint, action);
        g.fill(x, y, x + w, y + h, hot ? HubTheme.CYAN : HubTheme.CYAN_DIM);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, hot ? 0xFF1D6178 : 0xFF124A5E);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, HubTheme.alpha(HubTheme.CYAN, 96));
        String fit = fit(label, w - 4);
        text(g, fit, x + (w - font.width(fit)) / 2, y + (h - 8) / 2, 0xFFFFFFFF);
    }

    /**
     * Layered drop-shadow panel: three expanding low-alpha rings under a one-pixel border,
     * so cards read as lifted rather than merely outlined.
     */
    protected static void glowPanel(GuiGraphicsExtractor g, int x, int y, int w, int h, int edge, int fill) {
        // Each larger fill is drawn first and covered by the smaller ones, so the alpha bands step
        // up from 16 to 28 to 56 towards the border.
        g.fill(x - 3, y - 3, x + w + 3, y + h + 3, HubTheme.alpha(edge, 16));
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, HubTheme.alpha(edge, 28));
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, HubTheme.alpha(edge, 56));
        g.fill(x, y, x + w, y + h, edge);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    /** Corner brackets instead of a full border box. */
    protected static void brackets(GuiGraphicsExtractor g, int x, int y, int w, int h, int len, int colour) {
        // top-left
        g.fill(x, y, x + len, y + 1, colour);
        g.fill(x, y, x + 1, y + len, colour);
        // top-right
        g.fill(x + w - len, y, x + w, y + 1, colour);
        g.fill(x + w - 1, y, x + w, y + len, colour);
        // bottom-left
        g.fill(x, y + h - 1, x + len, y + h, colour);
        g.fill(x, y + h - len, x + 1, y + h, colour);
        // bottom-right
        g.fill(x + w - len, y + h - 1, x + w, y + h, colour);
        g.fill(x + w - 1, y + h - len, x + w, y + h, colour);
    }

    /** A dark recessed well (sunken field). */
    protected static void well(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean focused) {
        g.fill(x, y, x + w, y + h, focused ? HubTheme.CYAN_DIM : HubTheme.BUTTON_EDGE);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, HubTheme.WELL);
    }

    protected void text(GuiGraphicsExtractor g, String s, int x, int y, int colour) {
        g.text(font, s, x, y, colour, false);
    }

    protected void textRight(GuiGraphicsExtractor g, String s, int right, int y, int colour) {
        g.text(font, s, right - font.width(s), y, colour, false);
    }

    /**
     * A null string yields an empty one; otherwise the width taken by "..." is reserved, so a
     * label that does not fit is cut short enough for the ellipsis to follow.
     */
    protected String fit(String s, int width) {
        if (s == null) return "";
        if (font.width(s) <= width) return s;
        return font.plainSubstrByWidth(s, Math.max(0, width - font.width("..."))) + "...";
    }

    /**
     * Half-open bounds: x and y are inside, x + w and y + h are not, so two regions sharing an
     * edge never both match one point.
     */
    protected static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    /** A borderless, styled vanilla EditBox: real caret, selection and clipboard. */
    protected EditBox box(int x, int y, int w, int maxLength, String value, String hint) {
        // Inset 3 pixels horizontally and 2 vertically, with a fixed height of 10.
        EditBox box = new EditBox(font, x + 3, y + 2, w - 6, 10, Component.literal(hint));
        box.setBordered(false);
        box.setMaxLength(maxLength);
        box.setTextColor(HubTheme.TEXT);
        box.setValue(value == null ? "" : value);
        box.setHint(Component.literal(hint).withStyle(style -> style.withColor(0x707FA0)));
        // Adding it as a widget makes it one of children(), which is how clickHook finds boxes
        // that should receive clicks themselves.
        return addRenderableWidget(box);
    }

    // -- pixel grid: drawing in device pixels under a scaled pose ----------------------

    /** Device pixels per GUI-scaled unit. */
    protected double pixelScale() {
        // The fallback to 1.0 avoids dividing by zero before the scaled size is known; a window
        // 1920 wide at a GUI width of 480 gives 4.0.
        double scaled = minecraft.getWindow().getGuiScaledWidth();
        return scaled <= 0 ? 1.0 : minecraft.getWindow().getWidth() / scaled;
    }

    /** Pushes a pose translated to (x, y) and scaled by inverseScale; pair with {@link #popPixels}. */
    protected static void pushPixels(GuiGraphicsExtractor g, float x, float y, float inverseScale) {
        // Every push must be matched by popPixels, or later drawing inherits this translation and
        // scale.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(inverseScale, inverseScale);
    }

    protected static void popPixels(GuiGraphicsExtractor g) {
        g.pose().popMatrix();
    }

    // -- input plumbing ---------------------------------------------------------------

    private boolean typing() {
        // True only when the focused element is an EditBox that also reports itself focused.
        return getFocused() instanceof EditBox box && box.isFocused();
    }

    private boolean clickRegions(double mx, double my, int button) {
        if (button != LEFT) return false;
        // A disabled region still returns true, so it blocks clicks to anything drawn beneath it.
        for (int i = regions.size() - 1; i >= 0; i--) { // topmost (last drawn) wins
            Region region = regions.get(i);
            if (region.action() == null || !inside(mx, my, region.x(), region.y(), region.w(), region.h())) {
                continue;
            }
            if (region.enabled()) {
                setFocused(null); // a button click releases any text focus
                region.action().run();
            }
            return true;
        }
        return false;
    }

    private boolean clickHook(double mx, double my, int button) {
        // The order matters: a registered region wins over a box beneath it, and returning false
        // for a box lets super.mouseClicked deliver the click to it.
        if (clickRegions(mx, my, button)) return true;
        // An EditBox under the cursor handles the click itself.
        for (GuiEventListener child : children()) {
            if (child instanceof EditBox box && box.visible && box.isMouseOver(mx, my)) {
                return false;
            }
        }
        if (onClick(mx, my, button)) {
            // A click consumed by the subclass clears focus so no box keeps taking keystrokes.
            setFocused(null);
            return true;
        }
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        // drawPanel must run only between these two calls, or its regions and hint would never be
        // published.
        beginFrame();
        drawPanel(g, mouseX, mouseY, partialTick);
        endFrame();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // The overlay is drawn after the base screen's own output.
        drawOverlay(g, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (clickHook(event.x(), event.y(), event.button())) return true;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (onDrag(event.x(), event.y(), event.button(), dx, dy)) return true;
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // super is always called even when the hook consumes the release, and either side can mark
        // it handled.
        boolean consumed = onRelease(event.x(), event.y(), event.button());
        return super.mouseReleased(event) || consumed;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Shortcuts are skipped while a box is being typed in, so keys reach the text field.
        if (!typing() && onKey(event.shortcutKey(), event.hasControlDownWithQuirk(), event.hasShiftDown())) {
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Only the vertical scroll amount reaches onScroll.
        if (onScroll(mx, my, scrollY)) return true;
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
