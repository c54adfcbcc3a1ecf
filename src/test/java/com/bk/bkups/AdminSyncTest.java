package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J16: the server tells each joining client whether its player is an admin. */
class AdminSyncTest {

    @Test
    void listedAdminOnDedicatedServerGetsButtons(@TempDir Path dir) throws Exception {
        // The client joins as "Player". The flag is only set once the server has ticked to send it
        // and the client has ticked to read it.
        try (TestGame game = new TestGame(dir)) {
            Path world = dir.resolve("server/world");
            MinecraftServer.createWorld(world, "world", 1L);
            MinecraftServer server = new MinecraftServer(dir.resolve("server").toFile(), world, null);
            server.start();
            // The name is listed after the server has started, so the check happens when the
            // player joins, not at startup.
            BkupsMod.config.admins.add("Player");
            server.join("Other", 0); // no client: its message is dropped

            game.mc.joinServer(server, 0);
            server.tickServer();
            game.tick(1);
            assertTrue(BkupsModClient.isAdmin);
            game.mc.m_91152_(new PauseScreen(true));
            assertTrue(game.<Button>widget("Bk").f_93623_);
            assertTrue(game.<Button>widget("+").f_93623_);

            // Afterwards the flag must be false again, so a true value from this server cannot
            // carry over to the next one.
            game.mc.m_293444_();
            assertFalse(BkupsModClient.isAdmin);

            // On a rejoin the flag is set again from the server's answer.
            game.mc.joinServer(server, 0);
            game.tick(1);
            assertTrue(BkupsModClient.isAdmin);
            // A player not on the list, joining from the client that holds the flag, is told false.
            game.mc.playerName = "Guest";
            game.mc.joinServer(server, 0);
            game.tick(1);
            assertFalse(BkupsModClient.isAdmin);
            game.mc.m_91152_(new PauseScreen(true));
            // A pause screen built after a false answer must not enable the Bk button.
            assertFalse(game.<Button>widget("Bk").f_93623_);
            server.stop();
        }
    }
}
