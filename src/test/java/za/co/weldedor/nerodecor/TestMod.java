package za.co.weldedor.nerodecor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

/** Starts the mod once per test JVM, as the loader does: fabric.mod.json's "main" entrypoints, then its "client" ones. */
public final class TestMod {
    private static boolean booted;
    private static boolean clientBooted;

    private TestMod() {
    }

    public static synchronized void boot() {
        if (!booted) {
            booted = true;
            entrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        }
    }

    public static synchronized void bootClient() {
        boot();
        if (!clientBooted) {
            clientBooted = true;
            entrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        }
    }

    private static <T> void entrypoints(String key, Class<T> type, Consumer<T> run) {
        try (Reader r = new InputStreamReader(TestMod.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                run.accept(type.cast(Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()));
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
