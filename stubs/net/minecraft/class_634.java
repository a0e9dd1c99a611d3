package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the player list. */
public class class_634 {
    final Map<UUID, class_640> entries = new HashMap<>();

    public class_640 method_2871(UUID id) {
        return entries.get(id);
    }
}
