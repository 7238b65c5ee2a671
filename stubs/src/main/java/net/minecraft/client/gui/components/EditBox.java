// Stand-in for Minecraft's EditBox: a one-line text field with a caret. Typing, Backspace/Delete, Left/Right/
// Home/End and Ctrl+V (from the client's clipboard) edit it while it is focused and editable; every change of the
// value goes to the responder. Shows its hint while empty and unfocused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int displayPos;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    @Nullable
    private Component hint;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            changeValue(value.substring(0, maxLength), maxLength);
        }
    }

    public void setTextColor(int argb) {
        this.textColor = argb;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        String cut = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changeValue(cut, cut.length());
    }

    private void changeValue(String next, int caret) {
        value = next;
        cursor = Math.max(0, Math.min(caret, next.length()));
        if (responder != null) {
            responder.accept(next);
        }
    }

    /** Puts {@code text} (control characters dropped) at the caret, as far as the length limit allows. */
    public void insertText(String text) {
        String clean = text.codePoints().filter(c -> c >= ' ' && c != 127 && c != '\u00a7')
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        int room = maxLength - value.length();
        if (room <= 0 || clean.isEmpty()) {
            return;
        }
        String put = clean.length() > room ? clean.substring(0, room) : clean;
        changeValue(value.substring(0, cursor) + put + value.substring(cursor), cursor + put.length());
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        // This returns true even when insertText drops the character. Minecraft's EditBox returns
        // false for a character not allowed in chat.
        insertText(Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !isFocused()) {
            return false;
        }
        // There is no text selection here. Unlike Minecraft's EditBox, Shift does not extend a
        // selection, and Ctrl+A, Ctrl+C and Ctrl+X do nothing. With Ctrl held, Backspace and the
        // arrows still act on a single character instead of a whole word.
        switch (event.key()) {
            case InputConstants.KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case InputConstants.KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case InputConstants.KEY_HOME -> cursor = 0;
            case InputConstants.KEY_END -> cursor = value.length();
            case InputConstants.KEY_BACKSPACE -> {
                if (editable && cursor > 0) {
                    changeValue(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
                }
            }
            case InputConstants.KEY_DELETE -> {
                if (editable && cursor < value.length()) {
                    changeValue(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
                }
            }
            case InputConstants.KEY_V -> {
                if (!event.hasControlDownWithQuirk()) {
                    return false;
                }
                if (editable) {
                    insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        int left = (int) event.x() - textX();
        cursor = displayPos + font.plainSubstrByWidth(value.substring(displayPos), Math.max(0, left)).length();
    }

    private int textX() {
        return bordered ? x + 4 : x;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            g.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        }
        int inner = bordered ? width - 8 : width;
        int ty = bordered ? y + (height - 8) / 2 : y;
        // Scroll so the caret stays in view.
        displayPos = Math.min(displayPos, cursor);
        while (font.width(value.substring(displayPos, cursor)) > inner) {
            displayPos++;
        }
        String shown = font.plainSubstrByWidth(value.substring(displayPos), inner);
        if (value.isEmpty() && hint != null && !isFocused()) {
            Integer rgb = hint instanceof MutableComponent m ? m.getStyle().getColor() : null;
            g.text(font, hint.getString(), textX(), ty, rgb == null ? textColor : 0xFF000000 | rgb, false);
        } else {
            g.text(font, shown, textX(), ty, editable ? textColor : 0xFF707070, false);
        }
        // The caret is a steady one-unit bar. Minecraft's caret blinks and is drawn as an
        // underscore at the end of the text.
        if (isFocused()) {
            int cx = textX() + font.width(shown.substring(0, Math.min(shown.length(), cursor - displayPos)));
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}
