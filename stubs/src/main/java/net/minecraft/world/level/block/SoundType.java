// Stand-in for Minecraft's SoundType: the name of a block's sound set (no sound is played here).
package net.minecraft.world.level.block;

/**
 * Minecraft's SoundType carries volume, pitch and break, step, place, hit and fall sounds; this
 * record keeps only a name.
 */
public record SoundType(String name) {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType LADDER = new SoundType("ladder");
    public static final SoundType WOOL = new SoundType("wool");
    public static final SoundType LANTERN = new SoundType("lantern");
    public static final SoundType TUFF_BRICKS = new SoundType("tuff_bricks");
    public static final SoundType TUFF = new SoundType("tuff");
    public static final SoundType BASALT = new SoundType("basalt");
    public static final SoundType COPPER = new SoundType("copper");
    public static final SoundType MUD_BRICKS = new SoundType("mud_bricks");
    public static final SoundType NETHER_BRICKS = new SoundType("nether_bricks");
    public static final SoundType CALCITE = new SoundType("calcite");
    public static final SoundType BONE_BLOCK = new SoundType("bone_block");
    public static final SoundType NYLIUM = new SoundType("nylium");
    public static final SoundType CORAL_BLOCK = new SoundType("coral_block");
    public static final SoundType AMETHYST = new SoundType("amethyst");
    public static final SoundType DEEPSLATE_BRICKS = new SoundType("deepslate_bricks");
}
