package za.co.weldedor.nerodecor.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import za.co.weldedor.nerodecor.chroma.server.ChromaRole;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;
import za.co.weldedor.nerodecor.client.screen.chroma.ChromaHubClient;
import za.co.weldedor.nerodecor.client.screen.chroma.ChromaHubScreen;

/**
 * The hub editor as the player drives it: a right-click on the hub opens it on the server's
 * data, and its tabs' buttons change the hub on the server. Clicks are at the places the
 * 640x360 screen draws its controls.
 */
class HubScreenTest {
    @TempDir
    Path dir;

    /** The colours of the network's linked blocks on the server (-1 while unpainted). */
    private static List<Integer> colours(HubNetwork n) {
        // The order follows linkedOffsets, so equal values mean every linked block got one colour.
        // An empty palette means nothing has been applied yet.
        return n.linkedOffsets().stream()
                .map(rel -> n.palette().size() == 0 ? -1 : n.palette().get(n.paletteIndexAt(rel)).rgb()).toList();
    }

    @Test
    void useOnHubOpensItsEditorAndAZonePaintIsApplied() throws Exception {
        ClientWorld w = new ClientWorld(dir);
        HubNetwork n = w.hub(3);
        assertNull(w.screen());
        w.use(ClientWorld.HUB, null);
        ChromaHubScreen screen = assertInstanceOf(ChromaHubScreen.class, w.screen());
        assertEquals(n.id(), screen.network());
        assertEquals(List.of(-1, -1, -1), colours(n));

        w.click(536, 100).click(486, 209); // a hue, then "Paint zone" with it
        assertEquals(List.of(-1, -1, -1), colours(n), "painting is local until applied");
        // The paint reaches the server only here, and every block of the zone gets the same
        // colour.
        w.click(515, 306); // Apply (1)
        int rgb = colours(n).get(0);
        assertEquals(List.of(rgb, rgb, rgb), colours(n));
        assertNotEquals(-1, rgb);

        BufferedImage shot = w.shot(dir.resolve("hub.png").toFile());
        // getRGB returns ARGB; the mask drops the alpha byte so it compares with the stored rgb.
        assertEquals(rgb, shot.getRGB(213, 211) & 0xFFFFFF, "the zone row's swatch shows the applied colour");
        assertEquals(0x22E8FF, shot.getRGB(235, 159) & 0xFFFFFF, "the Zones tab is the open one (underlined)");
        // The same pixel row under another tab must not be the underline colour.
        assertNotEquals(0x22E8FF, shot.getRGB(331, 159) & 0xFFFFFF);
    }

    @Test
    void zonesAreRenamedAndAdded() {
        ClientWorld w = new ClientWorld(dir);
        HubNetwork n = w.hub(1);
        w.use(ClientWorld.HUB, null);
        w.typeInto(155, 270, "Stage").click(247, 270); // Rename
        w.typeInto(155, 270, "Lights").click(308, 270); // Add zone
        assertEquals(List.of(new HubNetwork.Zone("Stage", 0), new HubNetwork.Zone("Lights", 0)), n.zones());
    }

    @Test
    void undoAndRedoDecideWhatApplySends() {
        ClientWorld w = new ClientWorld(dir);
        HubNetwork n = w.hub(2);
        w.use(ClientWorld.HUB, null);
        // The undo leaves nothing pending, so this Apply must leave every block unpainted.
        w.click(486, 209).key("ctrl+z").click(523, 306); // paint, undo, Apply: nothing to send
        assertEquals(List.of(-1, -1), colours(n));
        w.key("ctrl+shift+z").click(515, 306); // redo, Apply (1)
        assertNotEquals(-1, colours(n).get(0));
    }

    @Test
    void anEffectIsStoredAsASceneAndPlayedAndItsShareCodeImported() {
        ClientWorld w = new ClientWorld(dir);
        HubNetwork n = w.hub(2);
        w.use(ClientWorld.HUB, null);
        w.click(216, 73); // Scenes tab
        w.click(336, 286); // Store the effect (Breathe) in slot 1
        assertNotNull(n.scenes().scene(0));
        // -1 means no scene is active; storing a scene does not start it.
        assertEquals(-1, n.scenes().active());
        w.click(395, 105); // Play slot 1
        assertEquals(0, n.scenes().active());

        w.click(337, 269); // Copy: the slot's share code to the clipboard
        String code = w.mc.keyboardHandler.getClipboard();
        assertFalse(code.isBlank());
        // With the import box left blank, the clipboard's code fills slot 2, so it must equal slot
        // 1.
        w.click(123, 119).click(391, 269); // select slot 2, Import (the box is blank: from the clipboard)
        assertEquals(n.scenes().scene(0), n.scenes().scene(1));
    }

    @Test
    void anotherPlayerIsTrustedAndAutoAdoptToggled() {
        ClientWorld w = new ClientWorld(dir);
        HubNetwork n = w.hub(1);
        // Permission level 0, so the role comes only from the Access tab.
        ServerPlayer friend = w.join("Friend", 0);
        w.use(ClientWorld.HUB, null);
        w.click(266, 73); // Access tab
        w.click(508, 107); // Friend: P(ainter)
        assertEquals(ChromaRole.PAINTER, n.roleOf(friend.getUUID()));
        assertFalse(n.autoAdopt());
        w.click(483, 90);
        assertTrue(n.autoAdopt());
    }

    @Test
    void noScreenWithoutViewRightsOrFromBadData() {
        ClientWorld w = new ClientWorld(dir);
        w.hub(0);
        ServerPlayer stranger = w.join("Stranger", 0);
        // The stranger's client is connected, so a screen would show up if the server sent one.
        ClientPlayNetworking.connect(stranger);
        ClientWorld.use(stranger, ItemStack.EMPTY, ClientWorld.HUB, false);
        assertNull(w.screen());
        // The refusal goes to the stranger's action bar, not to chat.
        assertEquals("[action bar] " + Component.translatable(
                "message.nerodecor.chroma.no_permission").getString(), stranger.messages.get(0).toString());
        // The bytes do not decode, so this call must neither open a screen nor throw.
        ChromaHubClient.onDetail(new byte[] {1, 2, 3});
        assertNull(w.screen(), "a detail that does not decode opens nothing");
    }
}
