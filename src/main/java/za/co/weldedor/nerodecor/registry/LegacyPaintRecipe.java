/*
 * Builds a shapeless recipe from a nested vanilla shapeless recipe plus a colour, and sets that
 * colour on the recipe's decor block result. The nested serializer reads and writes the base
 * recipe and colour: in the codec under the "recipe" and "colour" keys, and over the network
 * buffer as the base followed by the colour. Construction rejects any base whose result item is
 * not a DecorBlockItem. Calling the empty init loads the class, which runs the static serializer
 * registration.
 */
package za.co.weldedor.nerodecor.registry;

import com.google.gson.JsonSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;

import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.item.DecorBlockItem;

/** Shapeless recipe wrapping a vanilla one whose decor block result is given a colour. */
public final class LegacyPaintRecipe extends ShapelessRecipe {
   private static final RecipeSerializer<ShapelessRecipe> VANILLA = RecipeSerializer.f_44077_;
   /**
    * Registers under the "nerodecor" namespace as "painted_shapeless"; the key passed to the
    * factory is unused.
    */
   private static final RegistrationProvider.RegistryEntry<RecipeSerializer<LegacyPaintRecipe>> SERIALIZER =
      RegistrationProvider.get(Registries.f_256764_, "nerodecor").register("painted_shapeless", key -> new Serializer());

   /**
    * The unpainted base is kept so the codec and the buffer writer serialize it, not the painted
    * result.
    */
   private final ShapelessRecipe base;
   private final DecorColor colour;

   private LegacyPaintRecipe(final ShapelessRecipe base, final DecorColor colour) {
      // Everything except the result comes from the base, so the recipe matches the same
      // ingredients but yields the coloured stack.
      super(base.m_6076_(), base.m_245232_(), result(base, colour), base.m_7527_());
      this.base = base;
      this.colour = colour;
   }

   private static ItemStack result(final ShapelessRecipe base, final DecorColor colour) {
      final ItemStack result = base.m_8043_(RegistryAccess.f_243945_).m_41777_();
      if (!(result.m_41720_() instanceof DecorBlockItem)) {
         // Construction is shared by the codec and buffer paths, so a bad base from the network
         // also throws this JSON error.
         throw new JsonSyntaxException("A painted recipe must output a decor block item");
      }
      ModDataComponents.COLOR.set(result, colour);
      return result;
   }

   @Override
   public RecipeSerializer<?> m_7707_() {
      return SERIALIZER.get();
   }

   private static final class Serializer implements RecipeSerializer<LegacyPaintRecipe> {
      @Override
      public Codec<LegacyPaintRecipe> m_292673_() {
         return RecordCodecBuilder.create(instance -> instance.group(
            VANILLA.m_292673_().fieldOf("recipe").forGetter(recipe -> recipe.base),
            DecorColor.CODEC.fieldOf("colour").forGetter(recipe -> recipe.colour)
         ).apply(instance, LegacyPaintRecipe::new));
      }

      @Override
      public LegacyPaintRecipe m_8005_(final FriendlyByteBuf buf) {
         // Reads in the same order that the write method uses: the base recipe first, then the
         // colour enum.
         return new LegacyPaintRecipe(VANILLA.m_8005_(buf), buf.m_130066_(DecorColor.class));
      }

      @Override
      public void m_6178_(final FriendlyByteBuf buf, final LegacyPaintRecipe recipe) {
         VANILLA.m_6178_(buf, recipe.base);
         buf.m_130068_(recipe.colour);
      }
   }

   public static void init() {
   }
}
