package za.co.weldedor.nerodecor.fabric.mixin;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import za.co.weldedor.nerodecor.content.NeonFold;

/**
 * Neon fold dispatcher for items lying in the world as {@link ItemEntity},
 * run at the start of every item entity tick.
 */
@Mixin(ItemEntity.class)
public abstract class ItemEntityNeonFoldMixin {

    /**
     * Injected at HEAD, so the fold runs before the item entity's own tick logic on every tick.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void nerodecor$foldNeon(CallbackInfo ci) {
        // The double cast is how a mixin reaches its target type; at runtime this is the
        // ItemEntity.
        NeonFold.convertItemEntity((ItemEntity) (Object) this);
    }
}
