/*
 * Checks the rules the commands rest on, each test opening its own world: who may run the
 * commands, how zip names are built from the world name, size-based pruning with the trash off,
 * timed trash trimming, and the error replies. It reuses ServerCommandsTest's helpers.
 */
package com.bk.bkups;

import static com.bk.bkups.ServerCommandsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The rules the server jobs rest on: who may run them, zip names, pruning, trash trimming, errors. */
class ServerRulesTest {
    /**
     * 2^30 bytes, 1,073,741,824.
     */
    static final long GB = 1L << 30;

    @TempDir Path dir;
    TestGame game;

    @BeforeEach
    void start() { game = new TestGame(dir); }

    @AfterEach
    void stop() { end(game); }

    /**
     * Runs help as the source and returns the second-to-last line received, where the help's
     * closing line lands; an empty list gives "".
     */
    String replyTo(CommandSourceStack source, List<Component> received) {
        game.commandAs(source, "bkup help");
        return received.isEmpty() ? "" : received.get(received.size() - 2).getString();
    }

    @Test
    void onlyOwnerConsoleLevelFourAndListedAdminsMayRunTheCommands() throws IOException {
        ServerPlayer owner = game.play("World");
        // Guest is at level 3, one short of the level 4 that Op has.
        ServerPlayer guest = game.server().join("Guest", 3);
        ServerPlayer op = game.server().join("Op", 4);
        String help = "Type /bkup help <command> for details.";
        assertEquals(help, replyTo(owner.m_20203_(), owner.chat));
        assertEquals(help, replyTo(op.m_20203_(), op.chat));
        // The server console, m_129893_(), may run the commands too, and its replies go to
        // console.
        assertEquals(help, replyTo(game.server().m_129893_(), game.server().console));
        game.commandAs(guest.m_20203_(), "bkup help");
        game.commandAs(guest.m_20203_(), "bk");
        assertEquals(2, guest.chat.stream().filter(c -> c.getString().startsWith("Unknown command")).count());
        assertEquals(List.of(), zips(game, "Manual"));

        game.commandAs(game.server().m_129893_(), "bkup advanced admin Guest");
        assertEquals("[Bkups] Guest is now a Bkups admin.", game.server().console.get(game.server().console.size() - 1).getString());
        assertEquals(help, replyTo(guest.m_20203_(), guest.chat));
    }

    @Test
    void zipNamesRaiseTheRestorePrefixAndCleanTheName() throws IOException {
        game.play("[R1]_Base_Auto");
        backup(game, "bk");
        // Each of / : * ? < > | " \ in the name becomes _.
        backup(game, "bk a/b:c*d?e<f>g|h\"i\\j");
        List<String> made = zips(game, "Manual");
        // [R1] becomes [R2] and the old _Auto kind is replaced by Manual; sorted, [R2]_Base comes
        // before [R2]_a because B sorts before a.
        assertTrue(made.get(0).matches("\\[R2\\]_Base_Manual" + TIME), made::toString);
        assertTrue(made.get(1).matches("\\[R2\\]_a_b_c_d_e_f_g_h_i_j_Manual" + TIME), made::toString);
        game.close();
        // A bk_ start, a [Fav] mark and a trailing kind with its timestamp are stripped, leaving
        // Camp.
        game.play("bk_[Fav]Camp_Exit_2024-01-02_03-04-05");
        backup(game, "bk");
        assertTrue(zips(game, "Manual").stream().anyMatch(n -> n.matches("Camp_Manual" + TIME)));
    }

    @Test
    void gbLimitDeletesOldestForGoodWithTrashOffKeepingFavourites() throws IOException {
        game.play("World");
        game.command("bkup advanced trash off");
        // Favourite 3 GB; old 0.6 GB at 5 hours, mid 0.6 GB at 3, new 0.3 GB at 1; 6 * GB / 10 is
        // 644,245,094 bytes by integer division.
        File fav = put(game, "Manual/[Fav]World_Manual_big.zip", 3 * GB, 9);
        File oldest = put(game, "Auto/World_Auto_old.zip", 6 * GB / 10, 5);
        File mid = put(game, "Exit/World_Exit_mid.zip", 6 * GB / 10, 3);
        File newest = put(game, "Manual/World_Manual_new.zip", 3 * GB / 10, 1);
        game.command("bkup storage 1 gb");
        says(game.chat(), "[Bkups] Storage limit set to 1 GB.");
        // Without the favourite the rest is about 1.5 GB, over the 1 GB limit; deleting old leaves
        // about 0.9 GB, so mid and new stay and the 3 GB favourite is not counted.
        game.tickUntil(() -> !oldest.exists());
        assertTrue(fav.exists() && mid.exists() && newest.exists());
        assertEquals(List.of(), zips(game, "trash"));
    }

    @Test
    void trashIsTrimmedByHoursAndCheckedEveryFiveMinutes() throws IOException {
        game.play("World");
        File stale = put(game, "trash/World_Auto_stale.zip", 10, 25);
        File day = put(game, "trash/World_Auto_day.zip", 10, 23);
        // The default trash keeps 24 hours; the 25-hour zip outlives 5999 ticks, and the check
        // comes at tick 6000, five minutes at 20 ticks a second.
        game.tick(5999);
        assertTrue(stale.exists());
        game.tick(1);
        game.tickUntil(() -> !stale.exists());
        assertTrue(day.exists());

        File fresh = put(game, "trash/World_Auto_fresh.zip", 10, 0.5);
        // Cutting the limit to 1 hour removes the 23-hour zip while the half-hour one stays.
        game.command("bkup advanced trash on 1 hours");
        says(game.chat(), "[Bkups] Trash on: trashed backups are deleted after 1 hours.");
        game.tickUntil(() -> !day.exists());
        assertTrue(fresh.exists());
    }

    @Test
    void errorsAreReported() throws IOException {
        game.play("World");
        put(game, "trash/World_Manual_1.zip", 10, 1);
        // The same name in trash/ and Manual/ makes recovery refuse rather than overwrite.
        put(game, "Manual/World_Manual_1.zip", 10, 1);
        game.command("bkup delete \"Manual/none.zip\"");
        assertEquals("[Bkups] File not found.", game.lastChat());
        game.command("bkup advanced trash recover \"trash/none.zip\"");
        assertEquals("[Bkups] File not found.", game.lastChat());
        game.command("bkup advanced trash recover \"trash/World_Manual_1.zip\"");
        assertEquals("[Bkups] Cannot recover World_Manual_1.zip: Manual/ already has a file with that name.", game.lastChat());
        game.command("bkup advanced path nowhere");
        assertEquals("[Bkups] That folder does not exist.", game.lastChat());
        assertEquals("bkups", BkupsMod.config.backupPath);
        // The owner is Player; the lowercase name is refused too.
        game.command("bkup advanced admin player");
        assertEquals("[Bkups] The world owner cannot be added to or removed from the admin list.", game.lastChat());
        game.command("bkup advanced unadmin Player");
        assertEquals("[Bkups] The world owner cannot be added to or removed from the admin list.", game.lastChat());
        assertEquals(List.of(), BkupsMod.config.admins);
    }
}
