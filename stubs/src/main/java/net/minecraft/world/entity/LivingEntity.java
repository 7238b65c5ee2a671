// Stand-in for Minecraft's LivingEntity: the entities that can place blocks (players here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(@Nullable EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }
}
