/*
 * Registers three client-side commands: dodgerhud toggles or sets HUD visibility, dodgerreset
 * clears the hit counter and log files through DodgerActions, and dodgerconfig opens the settings
 * screen. Each command that changes CONFIG writes it to disk before sending its feedback line.
 */
package com.elnora;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.minecraft.class_7157;

/**
 * Client commands for debugging and configuration
 */
@Environment(EnvType.CLIENT)
public class DodgerCommands {

    /**
     * Signature matches the Fabric client command registration callback that DodgerClient hooks
     * up; each command returns 1 on success and only dodgerconfig can return 0.
     */
    public static void register(
            CommandDispatcher<net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource> dispatcher,
            class_7157 registryAccess) {

        // /dodgerhud command - toggle or set HUD visibility
        dispatcher.register(ClientCommandManager.literal("dodgerhud")
                .executes(ctx -> {
                    // Toggle
                    DodgerClient.CONFIG.hudEnabled = !DodgerClient.CONFIG.hudEnabled;
                    // A bare /dodgerhud flips the stored value, e.g. true becomes false, which is
                    // saved and reported as "disabled".
                    DodgerClient.CONFIG.save();
                    ctx.getSource().sendFeedback(net.minecraft.class_2561.method_43470("Dodger HUD " + (DodgerClient.CONFIG.hudEnabled ? "enabled" : "disabled")));
                    return 1;
                })
                .then(ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            // With an argument the value is set outright, so /dodgerhud true on an
                            // already enabled HUD leaves it enabled instead of toggling it off.
                            boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                            DodgerClient.CONFIG.hudEnabled = enabled;
                            DodgerClient.CONFIG.save();
                            ctx.getSource().sendFeedback(net.minecraft.class_2561.method_43470("Dodger HUD " + (enabled ? "enabled" : "disabled")));
                            return 1;
                        })));

        // /dodgerreset command - reset statistics and logs
        dispatcher.register(ClientCommandManager.literal("dodgerreset")
                .executes(ctx -> {
                    DodgerActions.resetStatsAndLogs();
                    ctx.getSource().sendFeedback(net.minecraft.class_2561.method_43470("Dodger stats and logs reset"));
                    return 1;
                }));

        // /dodgerconfig command - open the config GUI directly
        dispatcher.register(ClientCommandManager.literal("dodgerconfig")
                .executes(ctx -> {
                    net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                    // Like the keybinding handler, opening needs a player in the world
                    // (field_1724); otherwise the reply is "Client not ready" and the command
                    // returns 0.
                    if (mc != null && mc.field_1724 != null) {
                        // Opening is passed to method_63588 as a Runnable rather than done inline;
                        // null is the parent, so closing the screen sets no screen and returns to
                        // play.
                        mc.method_63588(() -> mc.method_1507(new DodgerConfigScreen(null)));
                        ctx.getSource().sendFeedback(net.minecraft.class_2561.method_43470("Opening Dodger config..."));
                        return 1;
                    } else {
                        ctx.getSource().sendFeedback(net.minecraft.class_2561.method_43470("Client not ready"));
                        return 0;
                    }
                }));
    }
}
