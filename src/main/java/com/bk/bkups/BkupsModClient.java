/*
 * Client-only wiring for the bkups mod. Registering the key mappings on the mod bus creates both
 * keys, and client setup then hooks a tick handler and a logout handler onto Forge's game event
 * bus. On each tick the handler turns key presses into actions: it sends the bk command or opens
 * the config screen. The isAdmin flag, set from server sync and cleared on logout, decides whether
 * the backup key works outside single-player.
 */
package com.bk.bkups;

import com.bk.bkups.client.ConfigScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "bkups", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class BkupsModClient {

    /**
     * Written by handleAdminSync and reset on logout; the tick handler reads it to allow quick
     * backups on a remote server.
     */
    public static boolean isAdmin = false;
    public static double savedBlur = -1.0;
    private static KeyMapping quickBackupKey;
    private static KeyMapping openConfigKey;

    public static void initModBus(IEventBus modBus) {}

    /**
     * Stores the admin state received from the server.
     */
    public static void handleAdminSync(boolean newAdmin) {
        isAdmin = newAdmin;
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Both keys share one category and the same default key code, so players bind them in the
        // controls menu.
        quickBackupKey = new KeyMapping("key.bkups.quick_backup", InputConstants.Type.KEYSYM,
                InputConstants.f_84822_.m_84873_(), "key.categories.bkups");
        openConfigKey = new KeyMapping("key.bkups.open_config", InputConstants.Type.KEYSYM,
                InputConstants.f_84822_.m_84873_(), "key.categories.bkups");
        event.register(quickBackupKey);
        event.register(openConfigKey);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Client events are posted to MinecraftForge.EVENT_BUS in Forge.
        MinecraftForge.EVENT_BUS.addListener(BkupsModClient::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(BkupsModClient::onClientDisconnect);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so presses are processed once per client tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // The loop drains every queued press; presses made while not permitted are consumed and
        // dropped, not saved for later.
        while (quickBackupKey != null && quickBackupKey.m_90859_()) {
            if (mc.f_91074_ != null && (mc.m_91091_() || BkupsModClient.isAdmin)) {
                mc.f_91074_.f_108617_.m_246623_("bk");
            }
        }
        while (openConfigKey != null && openConfigKey.m_90859_()) {
            // Opens only when no other screen is showing, with a null parent, so the key never
            // stacks over an open menu.
            if (mc.f_91080_ == null) mc.m_91152_(new ConfigScreen(null));
        }
    }

    private static void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing on logout keeps admin status from one server from carrying over to the next
        // connection.
        isAdmin = false;
    }

}
