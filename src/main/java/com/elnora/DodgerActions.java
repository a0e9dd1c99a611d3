package com.elnora;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Centralized actions for Dodger mod
 * Contains common operations like reset statistics that can be called from multiple places
 */
@Environment(EnvType.CLIENT)
public class DodgerActions {
    /**
     * Reset all statistics and log files
     */
    public static void resetStatsAndLogs() {
        // Reset stats
        DodgerClient.CONFIG.hitsTaken = 0;
        // Saved before any file work, so the counter reset persists even if deleting the logs
        // fails.
        DodgerClient.CONFIG.save();

        // Clear log files
        try {
            java.nio.file.Path configDir = net.minecraft.class_310.method_1551().field_1697.toPath().resolve("config");
            // deleteIfExists makes an absent file a no-op.
            java.nio.file.Files.deleteIfExists(configDir.resolve("dodger-hits.jsonl"));
            java.nio.file.Files.deleteIfExists(configDir.resolve("dodger-dodges.jsonl"));
        } catch (Exception e) {
            // An IO failure only logs a warning. The in-memory resets below still run.
            DodgerClient.LOGGER.warn("Failed to clear log files: {}", e.getMessage());
        }

        // Reset HitTracker
        HitTracker.reset();
        
        // Reset AutoDodger
        AutoDodger.clear();
    }
}
