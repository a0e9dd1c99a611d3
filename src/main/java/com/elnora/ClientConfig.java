/*
 * Stores the client settings as pretty-printed JSON in config/dodger-client.json under the
 * directory given by class_310.method_1551().field_1697. Gson reads and writes the public fields
 * directly, so a field's name is its JSON key. load falls back to defaults when the file is
 * missing, unreadable or empty, and save logs write failures rather than throwing.
 */
package com.elnora;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class ClientConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "dodger-client.json";

    public boolean hudEnabled = true;
    public int hudX = 6;
    public int hudY = 6;

    /**
     * Persisted with the other fields, so the count carries over between sessions.
     */
    public int hitsTaken = 0;

    public boolean debugOverlaysEnabled = true;

    public boolean skeletonDodgeEnabled = true;
    public boolean strayDodgeEnabled = true;
    public boolean pillagerDodgeEnabled = true;
    public boolean witchDodgeEnabled = true;
    public boolean witchDebugEnabled = true;
    public boolean drownedDodgeEnabled = true;
    public boolean drownedDebugEnabled = true;
    public boolean evokerDodgeEnabled = true;
    public boolean evokerDebugEnabled = true;
    public boolean vexDodgeEnabled = true;
    public boolean vexDebugEnabled = true;
    public boolean shulkerDodgeEnabled = true;
    public boolean shulkerDebugEnabled = true;
    public boolean ghastDodgeEnabled = true;
    public boolean ghastDebugEnabled = true;
    public boolean blazeDodgeEnabled = true;
    public boolean blazeDebugEnabled = true;
    public boolean piglinDodgeEnabled = true;

    /**
     * Any read or parse error is swallowed and defaults are returned. Gson builds through the
     * no-argument constructor, so keys missing from the file keep their initializer values.
     */
    public static ClientConfig load() {
        Path path = getConfigPath();
        if (Files.exists(path)) {
            try (BufferedReader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                ClientConfig cfg = GSON.fromJson(r, ClientConfig.class);
                if (cfg != null) return cfg;
            } catch (Exception ignored) {}
        }
        return new ClientConfig();
    }

    public void save() {
        Path path = getConfigPath();
        try {
            // Creates the config folder on first save so the writer does not fail.
            Files.createDirectories(path.getParent());
            try (BufferedWriter w = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(this, w);
            }
        } catch (IOException e) {
            // An I/O failure is only logged, so the in-memory settings stay in effect but the file
            // is left as it was.
            DodgerClient.LOGGER.warn("Failed to save config: {}", e.getMessage());
        }
    }

    private static Path getConfigPath() {
        Path gameDir = class_310.method_1551().field_1697.toPath();
        return gameDir.resolve("config").resolve(FILE_NAME);
    }
}
