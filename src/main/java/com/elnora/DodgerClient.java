/*
 * Client entry point for the mod. It loads the shared CONFIG, hooks each mob tracker, the fire
 * debug marker, the HUD telemetry and the hit tracker onto the end of every client tick, and
 * registers the client commands. It also registers the config keybinding and adds a tick handler
 * that turns presses of that key into opening the settings screen.
 */
package com.elnora;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class DodgerClient implements ClientModInitializer {
	public static final String MOD_ID = "dodger";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	public static ClientConfig CONFIG;

	@Override
	public void onInitializeClient() {
		LOGGER.info("Dodger mod initialized!");
		// Loaded before any handler or command is registered, because the trackers, HUD, commands
		// and config screen all read and write this shared object.
		CONFIG = ClientConfig.load();

		// Register client tick handlers for mob trackers
		ClientTickEvents.END_CLIENT_TICK.register(SkeletonTracker::tick);
		ClientTickEvents.END_CLIENT_TICK.register(StrayTracker::tick);
		ClientTickEvents.END_CLIENT_TICK.register(PillagerTracker::tick);
		ClientTickEvents.END_CLIENT_TICK.register(WitchTracker::tick);
		ClientTickEvents.END_CLIENT_TICK.register(DrownedTracker::tick);
		ClientTickEvents.END_CLIENT_TICK.register(EvokerTracker::tick);
		ClientTickEvents.END_CLIENT_TICK.register(VexTracker::tick);
		ClientTickEvents.END_CLIENT_TICK.register(ShulkerTracker::tick);
		ClientTickEvents.END_CLIENT_TICK.register(PiglinTracker::tick);
		ClientTickEvents.END_CLIENT_TICK.register(GhastTracker::tick);
		ClientTickEvents.END_CLIENT_TICK.register(BlazeTracker::tick);

		// Register tick for debug fire marker
		ClientTickEvents.END_CLIENT_TICK.register(FireDebugTracker::tick);

		// Register tick for HUD telemetry
		ClientTickEvents.END_CLIENT_TICK.register(DodgerHudNew::tick);
		ClientTickEvents.END_CLIENT_TICK.register(HitTracker::tick);

		// Register client commands
		ClientCommandRegistrationCallback.EVENT.register(DodgerCommands::register);

		// Register config GUI keybinding (keyboard key = O / letter O)
		DodgerConfigScreen.registerKeybinding();
		// Handle keybinding clicks
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			if (DodgerConfigScreen.OPEN_CONFIG_KEY != null) {
				// The loop calls method_1436 until it returns false, so every press queued since
				// the last tick is consumed; a press made with no player (field_1724) or while a
				// screen is already showing (field_1755) is still used up but opens nothing.
				while (DodgerConfigScreen.OPEN_CONFIG_KEY.method_1436()) {
					if (client.field_1724 != null && client.field_1755 == null) {
						client.method_1507(new DodgerConfigScreen(null));
					}
				}
			}
		});

		LOGGER.info("Event handlers registered for trackers, renderer, HUD, commands, and config GUI");
	}
}
