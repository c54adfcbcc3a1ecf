/*
 * Server-side world backups for a Forge mod. It registers lifecycle, tick and login listeners plus
 * the /bkup and /bk command trees, and zips the world folder into Manual, Auto or Exit subfolders
 * of a configurable backups root. Manual and timed backups go through runBackup, which is guarded
 * by an atomic flag and zips on a background task, while the exit backup zips synchronously while
 * the server is stopping. After backups and deletes, checkAndCleanStorage prunes the oldest zips
 * by count or gigabytes, moving them to trash when trash is on, and checkAndCleanTrash then ages
 * or trims the trash.
 */
package com.bk.bkups;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forge builds one instance from the mod id, and the constructor registers every listener on that
 * instance. The tick counters and the backup flag are therefore per instance, while config, the
 * restore targets and the channel are static so the static helpers and suggestion providers can
 * reach them.
 */
@Mod("bkups")
public class BkupsMod {
    public static final Logger LOGGER = LoggerFactory.getLogger("bkups");
    
    /**
     * Restore source and destination, read only in onServerStopped. A restore runs only when both
     * are non-null, and both are reset to null there and in onServerStarted, so a pending restore
     * is dropped if the server starts again before it stops.
     */
    public static File fileToRestore = null;
    public static File targetLocation = null;
    /**
     * Loaded once in the constructor and shared by every command and helper. Each command handler
     * changes a field and calls save straight away, so the saved file follows every change.
     */
    public static ModConfig config;
    /**
     * Channel carrying a single boolean from server to client. It is registered in the constructor
     * and sent from only one place, player login.
     */
    private static final SimpleChannel CHANNEL = ChannelBuilder.named(new ResourceLocation("bkups", "main")).simpleChannel();
    
    /**
     * Ticks since the last automatic backup. It advances only while autoEnabled is true and resets
     * to zero when it reaches backupIntervalMinutes times 1200, the number of server ticks in a
     * minute at 20 ticks per second.
     */
    private int ticks = 0;
    /**
     * Counts up to 6000 ticks, five minutes at 20 ticks per second, then triggers a trash check
     * and starts again from zero. It advances even while trash is disabled.
     */
    private int trashCheckTicks = 0;
    
    /**
     * Ticks the server has run since onServerStarted zeroed it. It feeds both the exit-backup
     * minimum and the long-session reminder.
     */
    private int sessionTicks = 0; 
    /**
     * Set by runBackup as soon as a backup starts, including automatic ones. Once true, the
     * long-session reminder stops for the rest of the session; runBackupSync does not set it.
     */
    private boolean backupMadeThisSession = false;
    /**
     * Value of sessionTicks when the last reminder was sent; the gap from it decides when the next
     * reminder is due.
     */
    private int lastReminderTick = 0;
    
    /**
     * Guards runBackup. compareAndSet flips it to true only for the caller that wins, and only the
     * server-thread task in runBackup's finally block sets it back, so a second manual or
     * automatic request during a zip is logged and skipped.
     */
    private final AtomicBoolean backupRunning = new AtomicBoolean(false);

    public BkupsMod() {
        // The config must be loaded before any listener can fire, because every handler reads the
        // static field without a null check.
        config = ModConfig.load();
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
        MinecraftForge.EVENT_BUS.addListener(this::onServerStarted);
        MinecraftForge.EVENT_BUS.addListener(this::onServerStopped);
        MinecraftForge.EVENT_BUS.addListener(this::onServerStopping);
        MinecraftForge.EVENT_BUS.addListener(this::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);
        // Only a client handles this message, so a dedicated server never loads the client class.
        CHANNEL.messageBuilder(Boolean.class, NetworkDirection.PLAY_TO_CLIENT).encoder((admin, buf) -> buf.writeBoolean(admin))
            .decoder(FriendlyByteBuf::readBoolean).consumerMainThread((admin, ctx) -> BkupsModClient.handleAdminSync(admin)).add();
    }

    private void onServerStarted(ServerStartedEvent event) {
        // Every counter, the pending restore and the backup guard are reset so each started server
        // begins a fresh session. A backupRunning flag left true would block every later runBackup
        // call.
        sessionTicks = 0;
        ticks = 0;
        trashCheckTicks = 0;
        lastReminderTick = 0;
        fileToRestore = null;
        targetLocation = null;
        backupMadeThisSession = false;
        backupRunning.set(false);
    }
    
    private void onServerStopped(ServerStoppedEvent event) {
        // The stopped event comes after the stopping event, so any exit backup of the running
        // world has already finished before the archive is extracted.
        if (fileToRestore != null && targetLocation != null) {
            try {
                LOGGER.info("[Bkups] Restoring backup...");
                
                // The archive is unpacked into targetLocation, and ZipUtils is then given the same
                // folder to adjust. An exception from either step skips the lock removal and is
                // only logged.
                ZipUtils.unzip(fileToRestore.toPath(), targetLocation.toPath());
                ZipUtils.fixWorldFolderStructure(targetLocation.toPath());
                
                // A session.lock carried in from the archive is removed from the restored folder;
                // the boolean result of delete is ignored.
                File lock = new File(targetLocation, "session.lock");
                if (lock.exists()) lock.delete();
                
                LOGGER.info("[Bkups] Restored to: " + targetLocation.getName());
            } catch (Exception e) {
                LOGGER.error("[Bkups] Critical error during restore", e);
            } finally {
                // Cleared even on failure, so a failed restore is not retried on the next stop.
                fileToRestore = null;
                targetLocation = null;
            }
        }
    }

    // --- EXIT BACKUP LOGIC ---
    private void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        // A minExitMinutes of 0, which 'exit on' without minutes stores, passes for any session
        // length. Otherwise, for example, 30 minutes needs sessionTicks of at least 30 × 1200 =
        // 36,000.
        if (config.exitEnabled) {
            if (sessionTicks >= config.minExitMinutes * 1200) {
                // Runs directly on the thread firing the stopping event and returns only after the
                // archive is written; it does not consult backupRunning.
                runBackupSync(server);
            }
        }
    }

    // --- TICK LOOP ---
    private void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each counter advances once per server tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        
        // The server is fetched from the lifecycle hooks rather than the event; ticks with no
        // current server are skipped without touching any counter.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        
        trashCheckTicks++;
        // Every 6000 ticks, five minutes, the trash is pruned if enabled; the pruning itself runs
        // on a background task.
        if (trashCheckTicks >= 6000) { 
            trashCheckTicks = 0;
            if (config.trashEnabled) checkAndCleanTrash(server);
        }

        sessionTicks++;
        // The reminder applies only while no backup has started this session and reminderHours is
        // positive. The positive check keeps a zero interval from firing on every tick.
        if (config.reminderEnabled && !backupMadeThisSession && config.reminderHours > 0) {
            // The cast to long happens before multiplying. Example: 3 hours gives 3 × 60 × 60 × 20
            // = 216,000 ticks.
            long targetTicks = (long) config.reminderHours * 60 * 60 * 20;
            
            // With 3 hours, reminders fire at sessionTicks 216,000, 432,000 and so on. The first
            // check waits one full interval, and the second needs a full interval since
            // lastReminderTick, which starts at zero.
            if (sessionTicks >= targetTicks) {
                if (sessionTicks - lastReminderTick >= targetTicks) {
                    lastReminderTick = sessionTicks;
                    
                    // Gold link text whose click runs /bk, the manual backup command, and whose
                    // hover shows that command.
                    final MutableComponent clickHere = Component.m_237115_("text.bkups.warn_click")
                            .m_130938_(s -> s.m_131140_(ChatFormatting.GOLD)
                                   .m_131162_(true)
                                   .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/bk"))
                                   .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("/bk"))));

                    // Parts are joined in order: the shared prefix, the yellow session warning
                    // with reminderHours as its argument, a space, then the link.
                    final Component warnMsg = getPrefix()
                            .m_7220_(Component.m_237110_("text.bkups.warn_long_session", config.reminderHours).m_130940_(ChatFormatting.YELLOW))
                            .m_7220_(Component.m_237113_(" "))
                            .m_7220_(clickHere);
                    
                    // Every online player gets the warning plus a sound at volume 1.0 and pitch
                    // 0.5; the player list is not filtered by hasAdminPermission.
                    for (ServerPlayer p : server.m_6846_().m_11314_()) {
                        p.m_213846_(warnMsg);
                        p.m_6330_(SoundEvents.f_12216_.m_203334_(), SoundSource.MASTER, 1.0f, 0.5f);
                    }
                }
            }
        }

        // ticks advances only while auto backups are on, so switching them off pauses the count
        // without resetting it. 'auto on' sets 60 minutes, which needs 60 × 1200 = 72,000 ticks.
        if (config.autoEnabled) {
            ticks++;
            if (ticks >= config.backupIntervalMinutes * 1200) {
                // Reset before runBackup, so a run that is skipped because another backup is still
                // going waits a full interval instead of retrying every tick.
                ticks = 0;
                runBackup(server, "Auto", null);
            }
        }
    }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Admin status is computed once at login from the player's own command source and sent
            // as one boolean. The admin and unadmin commands in this class do not send it again.
            CHANNEL.send(hasAdminPermission(sp.m_20203_()), PacketDistributor.PLAYER.with(sp));
        }
    }

    /**
     * Registers two roots, /bkup with its subcommands and /bk for manual backups, both gated by
     * hasAdminPermission. Most handlers set a config field, save, and reply to the source.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Every branch under /bkup inherits this requirement; the requires on advanced repeats the
        // same check.
        dispatcher.register(Commands.m_82127_("bkup")
            .requires(this::hasAdminPermission)

            // HELP
            .then(Commands.m_82127_("help")
                .executes(context -> { showHelp(context.getSource(), null); return 1; })
                .then(Commands.m_82129_("command", StringArgumentType.word())
                    .suggests(SUGGEST_HELP)
                    .executes(context -> { showHelp(context.getSource(), StringArgumentType.getString(context, "command")); return 1; })))
            
            // ADVANCED
            .then(Commands.m_82127_("advanced")
                .requires(this::hasAdminPermission)
                
                .then(Commands.m_82127_("admin")
                    .then(Commands.m_82129_("player", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(c.getSource().m_5982_(), b))
                        .executes(context -> {
                            // The name is used exactly as typed. The owner guard below compares
                            // without case, but the admin list matches exact strings, so 'abc' and
                            // 'ABC' are separate entries.
                            String targetName = StringArgumentType.getString(context, "player");
                            MinecraftServer server = context.getSource().m_81377_();
                            // The owner profile is looked up only when the server passes the same
                            // host check used in hasAdminPermission. Naming that owner is refused
                            // with an error and a return of 0, so the owner's status cannot be
                            // changed here.
                            if (server.m_129792_()) {
                                GameProfile owner = server.m_236731_();
                                if (owner != null && targetName.equalsIgnoreCase(owner.getName())) {
                                    context.getSource().m_81352_(getPrefix().m_7220_(Component.m_237115_("text.bkups.error.owner_protected").m_130940_(ChatFormatting.RED)));
                                    return 0;
                                }
                            }
                            if (config.admins.contains(targetName)) context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.admin.already", targetName)), false);
                            else {
                                // The name is saved at once. An online target is told and then
                                // passed to the server's command object; an offline target gets no
                                // message.
                                config.admins.add(targetName); config.save();
                                context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.admin.added", targetName)), true);
                                ServerPlayer target = server.m_6846_().m_11255_(targetName);
                                if (target != null) {
                                    target.m_213846_(getPrefix().m_7220_(Component.m_237115_("text.bkups.notify.granted")));
                                    server.m_129892_().m_82095_(target);
                                }
                            }
                            return 1;
                        })))

                .then(Commands.m_82127_("unadmin")
                    .then(Commands.m_82129_("player", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(config.admins, b))
                        .executes(context -> {
                            // Unadmin mirrors admin: the same owner guard, then removal only when
                            // the exact name is in the list, otherwise an error naming it.
                            String targetName = StringArgumentType.getString(context, "player");
                            MinecraftServer server = context.getSource().m_81377_();
                            if (server.m_129792_()) {
                                GameProfile owner = server.m_236731_();
                                if (owner != null && targetName.equalsIgnoreCase(owner.getName())) {
                                    context.getSource().m_81352_(getPrefix().m_7220_(Component.m_237115_("text.bkups.error.owner_protected").m_130940_(ChatFormatting.RED)));
                                    return 0;
                                }
                            }
                            if (config.admins.contains(targetName)) {
                                config.admins.remove(targetName); config.save();
                                context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.admin.removed", targetName)), true);
                                ServerPlayer target = server.m_6846_().m_11255_(targetName);
                                if (target != null) {
                                    target.m_213846_(getPrefix().m_7220_(Component.m_237115_("text.bkups.notify.revoked")));
                                    server.m_129892_().m_82095_(target);
                                }
                            } else {
                                context.getSource().m_81352_(getPrefix().m_7220_(Component.m_237110_("text.bkups.admin.not_found", targetName).m_130940_(ChatFormatting.RED)));
                            }
                            return 1;
                        })))

                .then(Commands.m_82127_("exit")
                    .then(Commands.m_82127_("on")
                        .executes(context -> {
                            // 'exit on' without minutes stores 0, which onServerStopping treats as
                            // always. The minutes variant stores at least 1 because the argument's
                            // minimum is 1.
                            config.exitEnabled = true; config.minExitMinutes = 0; config.save();
                            context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.exit_on_always")), false); return 1;
                        })
                        .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(1))
                            .executes(context -> {
                                config.minExitMinutes = IntegerArgumentType.getInteger(context, "minutes"); config.exitEnabled = true; config.save();
                                context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.exit_on_min", config.minExitMinutes)), false); return 1;
                            })))
                    .then(Commands.m_82127_("off")
                        .executes(context -> {
                            config.exitEnabled = false; config.save();
                            context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.exit_off")), false); return 1;
                        })))

                .then(Commands.m_82127_("trash")
                    .then(Commands.m_82127_("on")
                        .executes(context -> {
                            // Turning trash on without arguments keeps the stored limit and type.
                            config.trashEnabled = true; config.save();
                            context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.trash.on_default")), false); return 1;
                        })
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                            .then(Commands.m_82127_("hours")
                                .executes(context -> {
                                    int val = IntegerArgumentType.getInteger(context, "amount");
                                    // Each trash variant stores its limit and type and runs a
                                    // cleanup pass at once, so the new rule also applies to files
                                    // already in the trash.
                                    config.trashEnabled = true; config.trashLimit = val; config.trashType = "hours"; config.save();
                                    context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.trash.set_hours", val)), false);
                                    checkAndCleanTrash(context.getSource().m_81377_()); return 1;
                                }))
                            .then(Commands.m_82127_("backups")
                                .executes(context -> {
                                    int val = IntegerArgumentType.getInteger(context, "amount");
                                    config.trashEnabled = true; config.trashLimit = val; config.trashType = "backups"; config.save();
                                    context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.trash.set_backups_batch", val)), false);
                                    checkAndCleanTrash(context.getSource().m_81377_()); return 1;
                                })
                                .then(Commands.m_82127_("accumulated")
                                    .executes(context -> {
                                        int val = IntegerArgumentType.getInteger(context, "amount");
                                        // 'accumulated' is stored as its own type string, but
                                        // checkAndCleanTrash treats every non-hours type the same
                                        // way and keeps the newest trashLimit zips.
                                        config.trashEnabled = true; config.trashLimit = val; config.trashType = "backups_accumulated"; config.save();
                                        context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.trash.set_backups_accumulated", val)), false);
                                        checkAndCleanTrash(context.getSource().m_81377_()); return 1;
                                    })))))
                    .then(Commands.m_82127_("off")
                        .executes(context -> {
                            config.trashEnabled = false; config.save();
                            context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.trash.off")), false); return 1;
                        }))
                    .then(Commands.m_82127_("clear")
                        .executes(context -> {
                            // Clearing removes every entry in the trash folder, not only zips.
                            // count grows only on a successful delete, and fc is a final copy
                            // because the reply lambda can capture only effectively final values.
                            File trash = getTrashFolder(context.getSource().m_81377_());
                            File[] files = trash.listFiles();
                            int count = 0;
                            if (files != null) for (File f : files) if (f.delete()) count++;
                            int fc = count;
                            context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.trash.cleared", fc)), false);
                            return 1; 
                        })) 
                    .then(Commands.m_82127_("recover")
                        .then(Commands.m_82129_("file", StringArgumentType.greedyString())
                            .suggests(SUGGEST_TRASH) 
                            .executes(context -> { executeRecover(context.getSource(), StringArgumentType.getString(context, "file")); return 1; }))))

                .then(Commands.m_82127_("compression")
                    .then(Commands.m_82127_("fast")
                        .executes(context -> { config.compression = "fast"; config.save(); context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.compression.set_fast")), false); return 1; }))
                    .then(Commands.m_82127_("heavy")
                        .executes(context -> { config.compression = "heavy"; config.save(); context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.compression.set_heavy")), false); return 1; })))
                
                .then(Commands.m_82127_("path")
                    .then(Commands.m_82129_("path_or_reset", StringArgumentType.greedyString())
                        .executes(context -> {
                            String inputPath = StringArgumentType.getString(context, "path_or_reset");
                            // Quotes are stripped so a quoted path containing spaces still works
                            // through the greedy argument.
                            inputPath = inputPath.replace("\"", "");
                            File rootDir = context.getSource().m_81377_().m_6237_();

                            // 'reset' in any letter case restores the relative default 'bkups' and
                            // creates its subfolders.
                            if (inputPath.equalsIgnoreCase("reset")) {
                                config.backupPath = "bkups"; config.save();
                                createStructure(resolvePath(rootDir, "bkups"));
                                context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.path_reset")), true); return 1;
                            }
                            // A relative path is resolved against the game directory and must
                            // already exist. The typed string is saved, not the resolved one, so a
                            // relative path stays relative to whichever game directory is current.
                            File targetDir = resolvePath(rootDir, inputPath);
                            if (!targetDir.exists()) {
                                context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.error.path_not_found").m_130940_(ChatFormatting.RED)), false); return 0;
                            }
                            config.backupPath = inputPath; config.save();
                            // Adds Manual, Auto, Exit and trash inside the chosen folder.
                            createStructure(targetDir);
                            context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.path_set", config.backupPath)), true); return 1;
                        })))

                .then(Commands.m_82127_("config")
                    .then(Commands.m_82127_("noti")
                        .then(Commands.m_82127_("on")
                            .executes(context -> {
                                // 'noti on' without hours sets the interval to 3, the same number
                                // shown in the reply.
                                config.reminderEnabled = true; config.reminderHours = 3; config.save();
                                context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.config.noti_on", 3)), false); return 1;
                            })
                            .then(Commands.m_82129_("hours", IntegerArgumentType.integer(1))
                                .executes(context -> {
                                    int h = IntegerArgumentType.getInteger(context, "hours");
                                    config.reminderEnabled = true; config.reminderHours = h; config.save();
                                    context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.config.noti_on", h)), false); return 1;
                                })))
                        .then(Commands.m_82127_("off")
                            .executes(context -> {
                                config.reminderEnabled = false; config.save();
                                context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.config.noti_off")), false); return 1;
                            })))
                    
                    .then(Commands.m_82127_("progress")
                        .then(Commands.m_82129_("visibility", StringArgumentType.word())
                            .suggests((c, b) -> SharedSuggestionProvider.m_82967_(new String[]{"hide", "show"}, b))
                            .executes(context -> {
                                // Any value other than 'hide', including a misspelled one, turns
                                // the progress display on.
                                String vis = StringArgumentType.getString(context, "visibility").toLowerCase();
                                config.showProgress = !vis.equals("hide"); config.save();
                                context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.config_set", "progress", vis, "-")), false);
                                return 1;
                            }))
                    )

                    .then(Commands.m_82129_("category", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82967_(new String[]{"all", "manual", "auto"}, b))
                        .then(Commands.m_82129_("visibility", StringArgumentType.word())
                            .suggests((c, b) -> SharedSuggestionProvider.m_82967_(new String[]{"hide", "show"}, b))
                            .then(Commands.m_82129_("sound", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82967_(new String[]{"sound", "mute"}, b))
                                .executes(context -> {
                                    String cat = StringArgumentType.getString(context, "category").toLowerCase();
                                    String vis = StringArgumentType.getString(context, "visibility").toLowerCase();
                                    String snd = StringArgumentType.getString(context, "sound").toLowerCase();
                                    // Only the exact word 'hide' hides and only 'sound' enables
                                    // sound; any other input counts as show and mute.
                                    boolean hide = vis.equals("hide");
                                    boolean sound = snd.equals("sound");

                                    // 'all' updates both the manual and auto settings and also the
                                    // progress flag. An unknown category changes nothing but still
                                    // saves and reports success.
                                    if (cat.equals("all") || cat.equals("manual")) {
                                        config.hideManual = hide; config.soundManual = sound;
                                    }
                                    if (cat.equals("all") || cat.equals("auto")) {
                                        config.hideAuto = hide; config.soundAuto = sound;
                                    }
                                    if (cat.equals("all")) config.showProgress = !hide; 

                                    config.save();
                                    context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.config_set", cat, vis, snd)), false);
                                    return 1;
                                }))))
                )
            )

                .then(Commands.m_82127_("auto")
                    .then(Commands.m_82127_("on")
                        .executes(context -> {
                            // 'auto on' resets the interval to 60 minutes but not the ticks
                            // counter, so a count already past the new threshold triggers on the
                            // next tick.
                            config.autoEnabled = true; config.backupIntervalMinutes = 60; config.save();
                            context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.enabled", 60)), false); return 1;
                        })
                        .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(1))
                            .executes(context -> {
                                config.backupIntervalMinutes = IntegerArgumentType.getInteger(context, "minutes"); config.autoEnabled = true; config.save();
                                context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.enabled", config.backupIntervalMinutes)), false); return 1;
                            })))
                    .then(Commands.m_82127_("off")
                        .executes(context -> {
                            config.autoEnabled = false; config.save();
                            context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.disabled")), false); return 1;
                        })))

                .then(Commands.m_82127_("storage")
                    .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                        .then(Commands.m_82129_("type", StringArgumentType.word())
                            .suggests((c, b) -> SharedSuggestionProvider.m_82967_(new String[]{"gb", "backups"}, b))
                            .executes(context -> {
                                int val = IntegerArgumentType.getInteger(context, "amount");
                                String type = StringArgumentType.getString(context, "type").toLowerCase();
                                // Suggestions are only hints, so the type is checked here; an
                                // invalid one returns 0 before anything is saved.
                                if (!type.equals("gb") && !type.equals("backups")) {
                                     context.getSource().m_81352_(Component.m_237115_("text.bkups.error.invalid_type")); return 0;
                                }
                                config.storageLimit = val; config.storageType = type; config.save();
                                if (type.equals("gb")) context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.storage_set_gb", val)), false);
                                else context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.storage_set_count", val)), false);
                                // Cleanup runs right after saving, on a background task, so the
                                // new limit applies at once.
                                checkAndCleanStorage(context.getSource().m_81377_()); return 1;
                            }))))

                .then(Commands.m_82127_("status").executes(ctx -> { showStatus(ctx.getSource()); return 1; }))

                .then(Commands.m_82127_("delete")
                    .then(Commands.m_82129_("file_path", StringArgumentType.greedyString())
                        .suggests(SUGGEST_BACKUPS)
                        .executes(ctx -> { executeDelete(ctx.getSource(), StringArgumentType.getString(ctx, "file_path")); return 1; })))
        ); 

        // /bk on its own starts a Manual backup named after the world; with text, the whole rest
        // of the line becomes the custom base name.
        dispatcher.register(Commands.m_82127_("bk")
            .requires(this::hasAdminPermission)
            .executes(context -> {
                context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.manual_start")), false);
                // The start reply is sent before runBackup returns. If another backup is running,
                // runBackup only logs a warning, and the caller still sees the start message and a
                // result of 1.
                runBackup(context.getSource().m_81377_(), "Manual", null);
                return 1;
            })
            .then(Commands.m_82129_("custom_name", StringArgumentType.greedyString())
                .executes(context -> {
                    String customName = StringArgumentType.getString(context, "custom_name");
                    context.getSource().m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.manual_start")), false);
                    runBackup(context.getSource().m_81377_(), "Manual", customName);
                    return 1;
                }))
        );
    }
    
    // --- HELPERS ---
    
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_BACKUPS = (context, builder) -> {
        // Lists zips in the three backup folders and in trash, each suggested as a quoted
        // folder/file string; executeDelete strips the quotes again.
        File bkupsRoot = getBackupsFolder(context.getSource().m_81377_());
        for (String folder : new String[]{"Manual", "Auto", "Exit", "trash"}) { 
            File dir = new File(bkupsRoot, folder);
            if (dir.exists()) {
                String[] files = dir.list((d, n) -> n.endsWith(".zip"));
                if (files != null) {
                    // Only zip files are offered, but executeDelete accepts any path inside the
                    // backups folder that the user types.
                    for (String f : files) builder.suggest("\"" + folder + "/" + f + "\"");
                }
            }
        }
        return builder.buildFuture();
    };

    private static final SuggestionProvider<CommandSourceStack> SUGGEST_TRASH = (context, builder) -> {
        // getTrashFolder creates the folder when it is missing, so this exists check normally
        // passes. Suggestions carry the trash/ prefix that executeRecover removes.
        File trashRoot = getTrashFolder(context.getSource().m_81377_());
        if (trashRoot.exists()) {
            String[] files = trashRoot.list((d, n) -> n.endsWith(".zip"));
            if (files != null) {
                for (String f : files) builder.suggest("\"trash/" + f + "\"");
            }
        }
        return builder.buildFuture();
    };

    /**
     * Words offered for help detail pages. showHelp builds a translation key from any word typed,
     * suggested or not.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_HELP = (context, builder) -> SharedSuggestionProvider.m_82967_(new String[]{ "bk", "auto", "storage", "status", "delete", "advanced" }, builder);
    
    /**
     * Resolved on every call from the current config.backupPath, so a path change applies to the
     * next backup without a restart.
     */
    public static File getBackupsFolder(MinecraftServer server) {
        File rootDir = server.m_6237_();
        return resolvePath(rootDir, config.backupPath);
    }
    
    /**
     * Because the folder is created here, every caller, including suggestions and cleanups, may
     * create the trash folder as a side effect.
     */
    public static File getTrashFolder(MinecraftServer server) {
        File bkup = getBackupsFolder(server);
        File trash = new File(bkup, "trash");
        if (!trash.exists()) trash.mkdirs();
        return trash;
    } 
    
    /**
     * An absolute path is used as given; anything else goes under the game directory. Example:
     * 'bkups' becomes <game dir>/bkups.
     */
    public static File resolvePath(File rootGameDir, String pathStr) {
        File f = new File(pathStr);
        if (f.isAbsolute()) return f;
        return new File(rootGameDir, pathStr);
    }
    
    /**
     * mkdirs results are ignored, and existing folders are left as they are.
     */
    private void createStructure(File root) {
        if (!root.exists()) root.mkdirs();
        new File(root, "Manual").mkdirs();
        new File(root, "Auto").mkdirs();
        new File(root, "Exit").mkdirs();
        new File(root, "trash").mkdirs();
    }

    /**
     * Checks run in order and the first match grants access: any source that is not a player, such
     * as the server console, passes, then the saved admin names, then permission level 4, then the
     * singleplayer host.
     */
    private boolean hasAdminPermission(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer)) return true;
        ServerPlayer player = (ServerPlayer) source.m_81373_();
        // Matches the player's profile name as an exact, case-sensitive string.
        if (config.admins.contains(player.m_36316_().getName())) return true;
        
        // Standard Minecraft permission level 4
        if (source.m_6761_(4)) return true;
        // The host of a singleplayer world counts as admin
        if (source.m_81377_().m_129792_() && source.m_81377_().m_7779_(player.m_36316_())) return true;
        
        return false;
    }

    /**
     * With no command, the general page is shown, and 'advanced' lists the advanced subcommands.
     * Any other word is upper-cased for the title and used to build a detail key, whether or not a
     * translation for that key exists.
     */
    private void showHelp(CommandSourceStack source, String command) {
        source.m_288197_(() -> Component.m_237113_("")
            .m_7220_(Component.m_237113_("---------------- ").m_130940_(ChatFormatting.DARK_GRAY))
            .m_7220_(Component.m_237113_("[Bkup Help] ").m_130940_(ChatFormatting.WHITE))
            .m_7220_(Component.m_237113_("----------------").m_130940_(ChatFormatting.DARK_GRAY)),
        false);
        // An empty component serves as a blank spacer line.
        source.m_288197_(() -> Component.m_237119_(), false); 

        if (command == null) {
            source.m_288197_(() -> Component.m_237113_(" ").m_7220_(Component.m_237113_("/bk [name] ").m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237115_("text.bkups.help.bk").m_130940_(ChatFormatting.WHITE)), false);
            source.m_288197_(() -> Component.m_237113_(" ").m_7220_(Component.m_237113_("/bkup auto <on/off> [min] ").m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237115_("text.bkups.help.auto").m_130940_(ChatFormatting.WHITE)), false);
            source.m_288197_(() -> Component.m_237113_(" ").m_7220_(Component.m_237113_("/bkup storage <num> <gb/backups> ").m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237115_("text.bkups.help.storage").m_130940_(ChatFormatting.WHITE)), false);
            source.m_288197_(() -> Component.m_237113_(" ").m_7220_(Component.m_237113_("/bkup delete < file> ").m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237115_("text.bkups.help.delete").m_130940_(ChatFormatting.WHITE)), false);
            source.m_288197_(() -> Component.m_237113_(" ").m_7220_(Component.m_237113_("/bkup status ").m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237115_("text.bkups.help.status").m_130940_(ChatFormatting.WHITE)), false);
            source.m_288197_(() -> Component.m_237119_(), false);
            source.m_288197_(() -> Component.m_237113_(" ").m_7220_(Component.m_237113_("/bkup advanced ").m_130940_(ChatFormatting.AQUA)).m_7220_(Component.m_237115_("text.bkups.help.advanced").m_130940_(ChatFormatting.WHITE)), false);
            source.m_288197_(() -> Component.m_237119_(), false);
            source.m_288197_(() -> Component.m_237115_("text.bkups.help.footer_hint").m_130940_(ChatFormatting.YELLOW), false);
        } else {
            if (command.equalsIgnoreCase("advanced")) {
                source.m_288197_(() -> Component.m_237113_(" ").m_7220_(Component.m_237113_("/bkup advanced:").m_130940_(ChatFormatting.AQUA)), false);
                source.m_288197_(() -> Component.m_237119_(), false);
                source.m_288197_(() -> Component.m_237113_("  ").m_7220_(Component.m_237113_("/bkup advanced exit <on/off> [min] ").m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237115_("text.bkups.help.exit").m_130940_(ChatFormatting.WHITE)), false);
                source.m_288197_(() -> Component.m_237113_("  ").m_7220_(Component.m_237113_("/bkup advanced trash on/off ").m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237115_("text.bkups.help.trash_toggle").m_130940_(ChatFormatting.WHITE)), false);
                source.m_288197_(() -> Component.m_237113_("  ").m_7220_(Component.m_237113_("/bkup advanced trash on <X> hours/backups [accumulated] ").m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237115_("text.bkups.help.trash_desc").m_130940_(ChatFormatting.WHITE)), false);
                source.m_288197_(() -> Component.m_237113_("  ").m_7220_(Component.m_237113_("/bkup advanced trash clear ").m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237115_("text.bkups.help.trash_clear").m_130940_(ChatFormatting.WHITE)), false);
                source.m_288197_(() -> Component.m_237113_("  ").m_7220_(Component.m_237113_("/bkup advanced trash recover < file> ").m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237115_("text.bkups.help.trash_recover").m_130940_(ChatFormatting.WHITE)), false);
                source.m_288197_(() -> Component.m_237113_("  ").m_7220_(Component.m_237113_("/bkup advanced admin/unadmin <player> ").m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237115_("text.bkups.help.admin").m_130940_(ChatFormatting.WHITE)), false);
                source.m_288197_(() -> Component.m_237113_("  ").m_7220_(Component.m_237113_("/bkup advanced compression <fast/heavy> ").m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237115_("text.bkups.help.compression").m_130940_(ChatFormatting.WHITE)), false);
                source.m_288197_(() -> Component.m_237113_("  ").m_7220_(Component.m_237113_("/bkup advanced path <path_or_reset> ").m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237115_("text.bkups.help.path").m_130940_(ChatFormatting.WHITE)), false);
                source.m_288197_(() -> Component.m_237113_("  ").m_7220_(Component.m_237113_("/bkup advanced config <category> <show/hide> <sound/mute> ").m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237115_("text.bkups.help.config").m_130940_(ChatFormatting.WHITE)), false);
                source.m_288197_(() -> Component.m_237113_("  ").m_7220_(Component.m_237113_("/bkup advanced config noti <on/off> [hours] ").m_130940_(ChatFormatting.YELLOW)).m_7220_(Component.m_237115_("text.bkups.help.config_noti").m_130940_(ChatFormatting.WHITE)), false);
            } else {
                // Example: 'Storage' becomes 'storage', giving the title '/bkup STORAGE:' and the
                // key text.bkups.help.detail.storage.
                final String lowerCmd = command.toLowerCase();
                source.m_288197_(() -> Component.m_237113_(" ").m_7220_(Component.m_237113_("/bkup " + lowerCmd.toUpperCase() + ":").m_130940_(ChatFormatting.YELLOW)), false);
                source.m_288197_(() -> Component.m_237115_("text.bkups.help.detail." + lowerCmd).m_130940_(ChatFormatting.GRAY), false);
            }
        }
        source.m_288197_(() -> Component.m_237113_("---------------------------------------------").m_130940_(ChatFormatting.DARK_GRAY), false);
    }

    private void executeDelete(CommandSourceStack source, String path) {
        // Suggestions wrap paths in quotes and the greedy argument keeps them, so they are removed
        // before lookup.
        String clean = path.replace("\"", "");
        // resolveFile returns null for paths that lead out of the backups root or the legacy
        // folder, and that is reported as file not found.
        File file = resolveFile(source.m_81377_(), clean);
        if (file == null || !file.exists()) {
            source.m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.error.file_not_found").m_130940_(ChatFormatting.RED)), false);
            return;
        }
        // With trash on, a file outside trash/ is moved there instead of being deleted, after
        // which the trash and storage limits are rechecked. A file already in trash, or any file
        // while trash is off, is deleted for good.
        if (config.trashEnabled && !clean.startsWith("trash/")) {
            if (moveToTrash(file, getTrashFolder(source.m_81377_()))) {
                source.m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.trash.moved", file.getName())), false);
                checkAndCleanTrash(source.m_81377_()); 
                checkAndCleanStorage(source.m_81377_()); 
            } else source.m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.delete_error").m_130940_(ChatFormatting.RED)), false);
        } else {
            if (file.delete()) source.m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.delete_success", file.getName())), false);
            else source.m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.delete_error").m_130940_(ChatFormatting.RED)), false);
        }
    }

    private void executeRecover(CommandSourceStack source, String path) {
        String clean = path.replace("\"", "");
        File trashRoot = getTrashFolder(source.m_81377_());
        // Example: a suggestion of "trash/w_Auto_x.zip" loses its quotes and the six-character
        // 'trash/' prefix, leaving 'w_Auto_x.zip'. inside then rejects names that climb out of the
        // trash folder.
        String fileName = clean.startsWith("trash/") ? clean.substring(6) : clean;
        File file = inside(trashRoot, new File(trashRoot, fileName));
        if (file == null || !file.exists()) {
            source.m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.error.file_not_found").m_130940_(ChatFormatting.RED)), false); return;
        }
        
        // The destination follows the type tag that runBackup puts in each zip name: '_Auto_' goes
        // to Auto, '_Exit_' to Exit, and anything else, including custom names without a tag, to
        // Manual.
        String destFolder = "Manual";
        if (fileName.contains("_Auto_")) destFolder = "Auto";
        else if (fileName.contains("_Exit_")) destFolder = "Exit";

        File targetDir = new File(getBackupsFolder(source.m_81377_()), destFolder);
        if (!targetDir.exists()) targetDir.mkdirs();
        File dest = new File(targetDir, fileName);
        // An existing file with the same name is never overwritten; the recovery stops with an
        // error instead.
        if (dest.exists()) {
             final String fd = destFolder;
             source.m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.error.recover_already_exists", fileName, fd).m_130940_(ChatFormatting.RED)), false);
             return;
        }
        // renameTo keeps the trash-time modification stamp. Storage limits are rechecked
        // afterward, which can send the oldest backup straight back to trash.
        if (file.renameTo(dest)) {
            final String fd = destFolder;
            source.m_288197_(() -> getPrefix().m_7220_(Component.m_237110_("text.bkups.trash.recovered", fileName, fd)), false);
            checkAndCleanStorage(source.m_81377_());
        } else source.m_288197_(() -> getPrefix().m_7220_(Component.m_237115_("text.bkups.error.move_failed").m_130940_(ChatFormatting.RED)), false);
    }

    /**
     * Runs on a background task and reads the config as it is at that moment. Files are sorted
     * oldest first by modification time, which moveToTrash sets to the time of trashing.
     */
    private void checkAndCleanTrash(MinecraftServer server) {
        CompletableFuture.runAsync(() -> {
            try {
                File trashRoot = getTrashFolder(server);
                File[] files = trashRoot.listFiles(f -> f.getName().endsWith(".zip"));
                if (files == null || files.length == 0) return;
                List<File> trashFiles = new ArrayList<>(Arrays.asList(files));
                trashFiles.sort(Comparator.comparingLong(File::lastModified));

                if (config.trashType.equals("hours")) {
                    long now = System.currentTimeMillis();
                    // Example: a limit of 24 hours is 24 × 3600 × 1000 = 86,400,000 ms; zips older
                    // than that are deleted and the rest stay.
                    long limit = (long) config.trashLimit * 3600 * 1000;
                    for (File f : trashFiles) if (now - f.lastModified() > limit) f.delete();
                } else {
                    // Any non-hours type trims from the oldest end until trashLimit zips remain.
                    // The list shrinks on each pass whether or not the delete succeeds, so the
                    // loop always ends.
                    while (trashFiles.size() > config.trashLimit) {
                        File oldest = trashFiles.remove(0); oldest.delete();
                    }
                }
            } catch (Exception e) { LOGGER.error("[Bkups] Error cleaning trash", e); }
        });
    }

    private File resolveFile(MinecraftServer server, String path) {
        // Paths starting with 'Legacy/' point into a 'backups' folder directly under the game
        // directory instead of the configured root.
        if (path.startsWith("Legacy/")) {
            File legacy = new File(server.m_6237_(), "backups");
            return inside(legacy, new File(legacy, path.replace("Legacy/", "")));
        }
        File root = getBackupsFolder(server);
        return inside(root, new File(root, path));
    }

    /**
     * A trash entry with the same name is replaced, so only the latest copy of a name is kept. The
     * trash time is kept as the modification time, which the hours limit counts from.
     */
    public static boolean moveToTrash(File file, File trashDir) {
        File dest = new File(trashDir, file.getName());
        if (dest.exists()) dest.delete();
        if (!file.renameTo(dest)) return false;
        dest.setLastModified(System.currentTimeMillis());
        return true;
    }

    /** The file, or null when its path leads out of the folder. */
    private static File inside(File folder, File file) {
        // Both paths are made absolute and normalized, then compared by whole name elements.
        // Example: 'Manual/../../x.zip' normalizes to a path outside the root and yields null, and
        // a sibling folder 'bkups2' does not match the root 'bkups'.
        return file.toPath().toAbsolutePath().normalize().startsWith(folder.toPath().toAbsolutePath().normalize()) ? file : null;
    }
    
    /**
     * Translation key shared as the lead-in of most replies.
     */
    private MutableComponent getPrefix() { return Component.m_237115_("text.bkups.prefix"); }

    private void showStatus(CommandSourceStack source) {
        // The whole report is queued to the server thread, so the folder scan runs there and all
        // lines go out from the same task.
        source.m_81377_().execute(() -> {
            boolean isGB = config.storageType.equals("gb");
            long currentBytes = calculateTotalSize(source.m_81377_());
            int currentCount = calculateTotalCount(source.m_81377_());
            // Example: 1,610,612,736 bytes divided by 1,073,741,824 gives 1.50, printed with two
            // decimals.
            double currentGB = currentBytes / (1024.0 * 1024.0 * 1024.0);
            final Component on = Component.m_237115_("text.bkups.on");
            final Component off = Component.m_237115_("text.bkups.off");
            final Component visible = Component.m_237115_("text.bkups.visible");
            final Component hidden = Component.m_237115_("text.bkups.hidden");
            final Component sound = Component.m_237115_("text.bkups.sound");
            final Component mute = Component.m_237115_("text.bkups.mute");

            source.m_288197_(() -> Component.m_237113_("§7--- ").m_7220_(getPrefix()).m_130946_("§7---"), false);
            source.m_288197_(() -> Component.m_237110_("text.bkups.status.auto", config.autoEnabled ? on : off, config.backupIntervalMinutes), false);
            // Exit on with a minimum of 0 is shown as 'always', matching the session check in
            // onServerStopping.
            if (config.exitEnabled && config.minExitMinutes == 0) {
                 source.m_288197_(() -> Component.m_237110_("text.bkups.status.exit_always", on), false);
            } else {
                 source.m_288197_(() -> Component.m_237110_("text.bkups.status.exit", config.exitEnabled ? on : off, config.minExitMinutes), false);
            }
            if (isGB) source.m_288197_(() -> Component.m_237110_("text.bkups.status.storage_gb", String.format("%.2f", currentGB), config.storageLimit), false);
            else source.m_288197_(() -> Component.m_237110_("text.bkups.status.storage_count", currentCount, config.storageLimit), false);
            
            source.m_288197_(() -> Component.m_237110_("text.bkups.status.notif_manual", config.hideManual ? hidden : visible, config.soundManual ? sound : mute), false);
            source.m_288197_(() -> Component.m_237110_("text.bkups.status.notif_auto", config.hideAuto ? hidden : visible, config.soundAuto ? sound : mute), false);
            source.m_288197_(() -> Component.m_237110_("text.bkups.status.notif_progress", config.showProgress ? visible : hidden), false);
            
            if (config.reminderEnabled) source.m_288197_(() -> Component.m_237110_("text.bkups.status.noti", on, config.reminderHours), false);
            else source.m_288197_(() -> Component.m_237110_("text.bkups.status.noti", off, config.reminderHours), false);
            
            if (!config.trashEnabled) source.m_288197_(() -> Component.m_237110_("text.bkups.status.trash_off", off), false);
            else {
                if (config.trashType.equals("hours")) source.m_288197_(() -> Component.m_237110_("text.bkups.status.trash_hours", on, config.trashLimit), false);
                else if (config.trashType.equals("backups")) source.m_288197_(() -> Component.m_237110_("text.bkups.status.trash_backups_batch", on, config.trashLimit), false);
                else source.m_288197_(() -> Component.m_237110_("text.bkups.status.trash_backups_acc", on, config.trashLimit), false);
            }
            source.m_288197_(() -> Component.m_237113_("--------------------").m_130940_(ChatFormatting.WHITE), false);
        });
    }

    /**
     * Sums the sizes of zips in Manual, Auto and Exit only. Trash is excluded, and unlike in
     * cleanup, '[Fav]' files are counted.
     */
    private long calculateTotalSize(MinecraftServer server) {
        File root = getBackupsFolder(server);
        if (!root.exists()) return 0;
        long total = 0;
        for (String t : new String[]{"Manual", "Auto", "Exit"}) {
            File f = new File(root, t);
            File[] files = f.listFiles(file -> file.getName().endsWith(".zip"));
            if (files != null) for (File file : files) total += file.length();
        }
        return total;
    }

    /**
     * Counts zips using the same folders and filter as calculateTotalSize.
     */
    private int calculateTotalCount(MinecraftServer server) {
        File root = getBackupsFolder(server);
        if (!root.exists()) return 0;
        int total = 0;
        for (String t : new String[]{"Manual", "Auto", "Exit"}) {
            File f = new File(root, t);
            File[] files = f.listFiles(file -> file.getName().endsWith(".zip"));
            if (files != null) total += files.length;
        }
        return total;
    }

    /**
     * Runs on a background task. Zips whose names start with '[Fav]' are left out of both the list
     * and the size, so they are never removed and do not count toward the limit.
     */
    private void checkAndCleanStorage(MinecraftServer server) {
        CompletableFuture.runAsync(() -> {
            try {
                File root = getBackupsFolder(server);
                if (!root.exists()) return;
                List<File> all = new ArrayList<>();
                long currentSize = 0;

                for (String t : new String[]{"Manual", "Auto", "Exit"}) {
                    File f = new File(root, t);
                    File[] files = f.listFiles(file -> file.getName().endsWith(".zip"));
                    if (files != null) {
                        for (File file : files) {
                            if (!file.getName().startsWith("[Fav]")) {
                                all.add(file);
                                currentSize += file.length();
                            }
                        }
                    }
                }
                // Oldest first by modification time across all three folders, so removal order
                // ignores backup type.
                all.sort(Comparator.comparingLong(File::lastModified));

                if (config.storageType.equals("gb")) {
                    // The cast makes the multiplication long. Example: a limit of 2 gives
                    // 2,147,483,648 bytes.
                    long limitBytes = (long) config.storageLimit * 1024 * 1024 * 1024;
                    // Each pass takes the oldest file and moves it to trash when trash is on and
                    // the move works, otherwise deletes it. Its size is subtracted only on
                    // success, and the empty-list check ends the loop either way.
                    while (currentSize > limitBytes && !all.isEmpty()) {
                        File oldest = all.remove(0);
                        long size = oldest.length();
                        if (config.trashEnabled && moveToTrash(oldest, getTrashFolder(server))) {
                            currentSize -= size;
                            continue;
                        }
                        if (oldest.delete()) currentSize -= size;
                    }
                } else {
                    int limitCount = config.storageLimit;
                    // Count mode keeps the newest storageLimit eligible zips. Example: a limit of
                    // 5 with 7 eligible zips removes the 2 oldest.
                    while (all.size() > limitCount) {
                        File oldest = all.remove(0);
                        if (config.trashEnabled && moveToTrash(oldest, getTrashFolder(server))) continue;
                        oldest.delete();
                    }
                }
                // Trash is pruned last, after files may have been moved into it.
                checkAndCleanTrash(server);
            } catch (Exception e) { LOGGER.error("[Bkups] Storage cleanup error", e); }
        });
    }
    
    /**
     * Strips the parts runBackup adds so a base name can be reused. In order: the '[Fav]' tag
     * anywhere, a trailing '_yyyy-MM-dd_HH-mm-ss' stamp, a trailing type tag with an optional
     * number, a leading '[Rn]_' tag, then a leading 'bk_'. Example: '[R2]_bk_Castle_Auto_3'
     * becomes 'Castle'. A result of '.' or empty falls back to 'World'.
     */
    public static String getCleanName(String rawName) {
        String name = rawName;
        name = name.replace("[Fav]", "");
        // The stamp goes first because the type tag is trailing only once the stamp has been
        // removed.
        name = name.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");
        name = name.replaceAll("_(Manual|Auto|Exit|Restored)(_\\d+)?$", "");
        name = name.replaceAll("^\\[R\\d+\\]_", "");
        if (name.startsWith("bk_")) name = name.substring(3);
        if (name.equals(".") || name.isEmpty()) {
            name = "World";
        }
        return name;
    }

    /**
     * Only the first caller gets past compare-and-set; the chunk save, level flags and zip happen
     * only on that path.
     */
    private void runBackup(MinecraftServer server, String type, String customName) {
        // Prevent double backup
        if (!backupRunning.compareAndSet(false, true)) {
            LOGGER.warn("[Bkups] A backup is already running, skipping.");
            return;
        }

        // Save chunks before backup
        server.m_195514_(true, true, true);

        // A flag is set on every level before zipping and cleared only from the finally block on
        // the server thread, so it stays set for the whole zip, even when the zip fails.
        for (ServerLevel level : server.m_129785_()) {
            level.f_8564_ = true; 
        }
        // Marked as soon as the backup starts, before the zip finishes or even if it fails, which
        // ends the session reminder.
        backupMadeThisSession = true;
        
        // The zip runs on the common pool; everything that touches players is posted back with
        // server.execute.
        CompletableFuture.runAsync(() -> {
            try {
                File bkupsRoot = getBackupsFolder(server);
                File typeFolder = new File(bkupsRoot, type);
                if (!typeFolder.exists()) typeFolder.mkdirs();

                // The world folder name comes from the root level resource. When that gives '.' or
                // an empty name, a name read through another server accessor is used instead.
                String actualFolderName = server.m_129843_(LevelResource.f_78182_).getFileName().toString();
                if (actualFolderName.equals(".") || actualFolderName.isEmpty()) {
                    actualFolderName = server.m_129910_().m_5462_();
                }

                // A custom name keeps its text, but each of \ / : * ? " < > | becomes '_'; for
                // example, 'Base: v2' becomes 'Base_ v2'. Without a custom name, getCleanName
                // strips earlier tags from the folder name.
                String baseName = (customName != null && !customName.trim().isEmpty()) ? customName.trim().replaceAll("[\\\\/:*?\"<>|]", "_") : getCleanName(actualFolderName);
                
                int currentR = 0;
                // A world folder named '[R2]_Castle' yields currentR 2 and the prefix '[R3]_'. A
                // folder without the tag, or with '[R0]_', gets no prefix.
                Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(actualFolderName);
                if (m.find()) currentR = Integer.parseInt(m.group(1));
                String rPrefix = (currentR > 0) ? String.format("[R%d]_", currentR + 1) : "";

                String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
                // Example result: '[R3]_Castle_Manual_<timestamp>.zip'. The type is also the
                // subfolder name, and executeRecover relies on that tag to route files back.
                String zipName = String.format("%s%s_%s_%s.zip", rPrefix, baseName, type, time);
                File dest = new File(typeFolder, zipName);

                File sourceWorldDir = server.m_129843_(LevelResource.f_78182_).toFile();
                // 'heavy' maps to zip level 9, and any other setting to level 1.
                int compressionLevel = config.compression.equals("heavy") ? 9 : 1;
                
                // The callback runs on the zipping thread, so each progress update is posted to
                // the server thread before players are messaged. showProgress is read on every
                // update.
                ZipUtils.zipFolder(sourceWorldDir.toPath(), dest.toPath(), compressionLevel, percent -> {
                    if (!config.showProgress) return;
                    server.execute(() -> {
                        Component barMsg = Component.m_237110_("text.bkups.progress", percent);
                        for (ServerPlayer player : server.m_6846_().m_11314_()) {
                            player.m_5661_(barMsg, true);
                        }
                    });
                });
                
                // Storage cleanup starts after the zip is written, so the new backup counts toward
                // the limit.
                checkAndCleanStorage(server);
                
                server.execute(() -> {
                    // runBackup is only called with 'Manual' or 'Auto', so anything that is not
                    // Manual uses the auto settings.
                    boolean isManual = type.equals("Manual");
                    boolean hide = isManual ? config.hideManual : config.hideAuto;
                    boolean sound = isManual ? config.soundManual : config.soundAuto;

                    if (!hide) {
                        // Backslashes become forward slashes in the absolute path that is shown
                        // and copied.
                        final String cleanPath = dest.getAbsolutePath().replace("\\", "/");
                        final MutableComponent safeFileComp = Component.m_237113_(type + "/" + dest.getName())
                                .m_130938_(s -> s.m_178520_(0x55FF55));
                        final MutableComponent adminFileComp = Component.m_237113_(type + "/" + dest.getName())
                                .m_130938_(s -> s.m_178520_(0x55FF55)
                                    .m_131162_(true)
                                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237115_("text.bkups.hover_path").m_7220_(Component.m_237113_("\n" + cleanPath).m_130940_(ChatFormatting.YELLOW))))
                                    .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, cleanPath)));
                        final Component safeMsg = Component.m_237119_().m_7220_(getPrefix()).m_7220_(Component.m_237115_("text.bkups.success")).m_7220_(safeFileComp);
                        final Component adminMsg = Component.m_237119_().m_7220_(getPrefix()).m_7220_(Component.m_237115_("text.bkups.success")).m_7220_(adminFileComp);

                        // Admins, judged from each player's command source, get the version with
                        // the full path on hover and click-to-copy; others see only the type
                        // folder and file name.
                        for (ServerPlayer p : server.m_6846_().m_11314_()) {
                            if (hasAdminPermission(p.m_20203_())) p.m_213846_(adminMsg);
                            else p.m_213846_(safeMsg);
                        }
                    }
                    
                    // The same call used for progress is repeated with an empty component for
                    // every player, so the last progress text does not linger.
                    for (ServerPlayer p : server.m_6846_().m_11314_()) p.m_5661_(Component.m_237119_(), true);
                    
                    if (sound) {
                        for (ServerPlayer player : server.m_6846_().m_11314_()) {
                            // Completion sound at volume 1.0 and pitch 1.0, played only when sound
                            // is enabled for this backup type.
                            player.m_6330_(SoundEvents.f_12211_.m_203334_(), SoundSource.MASTER, 1.0f, 1.0f);
                        }
                    }
                });
            } catch (Exception e) { 
                LOGGER.error("[Bkups] Backup error", e); 
            } finally { 
                // Posted to the server thread so the level flags are cleared there. backupRunning
                // is released only when this task runs, so a new backup cannot start before the
                // flags are cleared.
                server.execute(() -> {
                    for (ServerLevel level : server.m_129785_()) {
                        level.f_8564_ = false; 
                    }
                    backupRunning.set(false);
                });
            }
        });
    }
    
    /**
     * Exit-time variant of runBackup with the same naming and compression rules but a fixed 'Exit'
     * type, no custom name, no progress callback and no player messages. A '.' folder name is
     * handled only by the 'World' fallback in getCleanName.
     */
    private void runBackupSync(MinecraftServer server) {
        try {
            // Save chunks before backup
            server.m_195514_(true, true, true);
            
            File bkupsRoot = getBackupsFolder(server);
            File f = new File(bkupsRoot, "Exit");
            if(!f.exists()) f.mkdirs();
            
            String folderName = server.m_129843_(LevelResource.f_78182_).getFileName().toString();
            String baseName = getCleanName(folderName);
            
            int currentR = 0;
            Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(folderName);
            if (m.find()) currentR = Integer.parseInt(m.group(1));
            String rPrefix = (currentR > 0) ? String.format("[R%d]_", currentR + 1) : "";

            String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            String zipName = String.format("%s%s_Exit_%s.zip", rPrefix, baseName, time);
            File dest = new File(f, zipName);
            
            File sourceWorldDir = server.m_129843_(LevelResource.f_78182_).toFile();
            int compressionLevel = config.compression.equals("heavy") ? 9 : 1;
            // A null progress callback is passed, and the call blocks until the archive is
            // complete.
            ZipUtils.zipFolder(sourceWorldDir.toPath(), dest.toPath(), compressionLevel, null);
            LOGGER.info("[Bkups] Exit backup created: " + dest.getName());
            // Cleanup still goes to a background task even though the server is stopping.
            checkAndCleanStorage(server);
        } catch(Exception e) { 
            LOGGER.error("[Bkups] Exit backup error", e); 
        }
    }
}
