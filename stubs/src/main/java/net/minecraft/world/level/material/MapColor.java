// Stand-in for Minecraft's MapColor: a block's map colour (RGB in col).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor SNOW = new MapColor(0xFFFFFF);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor ICE = new MapColor(0xA0A0FF);
    public static final MapColor GOLD = new MapColor(0xFAEE4D);
    public static final MapColor NETHER = new MapColor(0x700200);
    public static final MapColor COLOR_ORANGE = new MapColor(0xD87F33);
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor(0x6699D8);
    public static final MapColor COLOR_YELLOW = new MapColor(0xE5E533);
    public static final MapColor COLOR_GRAY = new MapColor(0x4C4C4C);
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor(0x999999);
    public static final MapColor COLOR_PURPLE = new MapColor(0x7F3FB2);
    public static final MapColor COLOR_BLUE = new MapColor(0x334CB2);
    public static final MapColor COLOR_GREEN = new MapColor(0x667F33);
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);
    public static final MapColor TERRACOTTA_ORANGE = new MapColor(0x9F5224);
    public static final MapColor TERRACOTTA_RED = new MapColor(0x8E3C2E);
    public static final MapColor WARPED_NYLIUM = new MapColor(0x167E86);

    /**
     * Unlike Minecraft's MapColor, which also keeps a numeric id, this stub keeps only the RGB
     * value.
     */
    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
