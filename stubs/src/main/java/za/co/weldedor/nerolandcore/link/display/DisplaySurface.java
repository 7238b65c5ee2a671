// Stand-in for nerolandcore's DisplaySurface: a block display the companion can write to.
package za.co.weldedor.nerolandcore.link.display;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public interface DisplaySurface {
    void setText(Component text);

    void setIcon(Identifier icon);

    void setStatusColour(int rgb);

    void clear();
}
