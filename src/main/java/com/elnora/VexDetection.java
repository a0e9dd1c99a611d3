package com.elnora;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1634;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_310;

/**
 * Keeps one trajectory per vex UUID across calls.
 */
@Environment(EnvType.CLIENT)
public class VexDetection {
    private static final Map<UUID, VexTrajectory> activeTrajectories = new HashMap<>();
    private static final double HIT_BOX_RADIUS = 1.5;
    
    public static void detect(class_310 client, Set<UUID> aggressiveVexes) {
        if (client.field_1687 == null || client.field_1724 == null) return;
        
        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;
        
        // Player collision box expanded by 0.5 on each side
        var playerBox = player.method_5829();
        var enlargedPlayerBox = playerBox.method_1014(0.5);
        
        Map<UUID, VexTrajectory> newTrajectories = new HashMap<>();
        
        // Keep existing trajectories that haven't expired
        for (VexTrajectory existing : activeTrajectories.values()) {
            if (!existing.isExpired()) {
                newTrajectories.put(existing.getVexUuid(), existing);
            }
        }
        
        // Check for new/updated vexes
        for (UUID vexUuid : aggressiveVexes) {
            // Find vex entity by UUID
            List<class_1634> vexes = world.method_8390(
                class_1634.class,
                playerBox.method_1014(32.0), // Search area
                vex -> vex.method_5667().equals(vexUuid) && vex.method_5805()
            );
            
            for (class_1634 vex : vexes) {
                class_243 currentPos = Compat.pos(vex);
                class_243 velocity = vex.method_18798();
                
                // Check if vex is charging or attacking
                boolean isCharging = isVexCharging(vex);
                boolean isAttacking = vex.method_6510() || isCharging;
                
                // Calculate vex hit box (centered 0.4 above the vex position)
                class_243 hitBoxCenter = currentPos.method_1031(0, 0.4, 0);
                // A cube 3 blocks per side, centred 0.4 above the vex position.
                class_238 vexHitBox = new class_238(
                    hitBoxCenter.field_1352 - HIT_BOX_RADIUS, hitBoxCenter.field_1351 - HIT_BOX_RADIUS, hitBoxCenter.field_1350 - HIT_BOX_RADIUS,
                    hitBoxCenter.field_1352 + HIT_BOX_RADIUS, hitBoxCenter.field_1351 + HIT_BOX_RADIUS, hitBoxCenter.field_1350 + HIT_BOX_RADIUS
                );
                
                // Only visualize if charging/attacking
                boolean targetsPlayer = false;
                class_243 collisionPoint = null;
                
                if (isAttacking) {
                    // Check collision using enlarged player box
                    boolean isColliding = vexHitBox.method_994(enlargedPlayerBox);
                    // Or check if the boxes overlap on every axis
                    boolean boxesOverlap = overlapsOnEveryAxis(enlargedPlayerBox, vexHitBox);
                    targetsPlayer = isColliding || boxesOverlap;
                    
                    if (targetsPlayer) {
                        // Calculate collision point (center of the intersection of vex and player boxes)
                        collisionPoint = calculateCollisionPoint(vexHitBox, playerBox);
                        
                        // If the unexpanded player box doesn't intersect, use player center
                        if (collisionPoint == null) {
                            collisionPoint = playerBox.method_1005();
                        }
                    }
                }
                
                // Create trajectory for rendering
                VexTrajectory trajectory = new VexTrajectory(
                    vexUuid,
                    currentPos,
                    velocity,
                    vexHitBox,
                    isAttacking, // Only show if attacking
                    targetsPlayer,
                    collisionPoint != null ? collisionPoint : currentPos, // Fallback to current position
                    System.currentTimeMillis()
                );
                
                // Stored even when the vex is not attacking, so idle vexes get fresh entries too.
                newTrajectories.put(vexUuid, trajectory);
            }
        }
        
        // Contents are swapped only after the new map is fully built.
        activeTrajectories.clear();
        activeTrajectories.putAll(newTrajectories);
    }
    
    private static boolean overlapsOnEveryAxis(class_238 playerBox, class_238 vexBox) {
        // Check if the boxes overlap on all three axes
        boolean overlapX = playerBox.field_1320 > vexBox.field_1323 && playerBox.field_1323 < vexBox.field_1320;
        boolean overlapY = playerBox.field_1325 > vexBox.field_1322 && playerBox.field_1322 < vexBox.field_1325;
        boolean overlapZ = playerBox.field_1324 > vexBox.field_1321 && playerBox.field_1321 < vexBox.field_1324;
        return overlapX && overlapY && overlapZ;
    }
    
    private static class_243 calculateCollisionPoint(class_238 vexBox, class_238 playerBox) {
        // Calculate center point of the intersection between vex and player boxes
        if (!vexBox.method_994(playerBox)) {
            return null;
        }
        
        // Find the intersection box
        double minX = Math.max(vexBox.field_1323, playerBox.field_1323);
        double maxX = Math.min(vexBox.field_1320, playerBox.field_1320);
        double minY = Math.max(vexBox.field_1322, playerBox.field_1322);
        double maxY = Math.min(vexBox.field_1325, playerBox.field_1325);
        double minZ = Math.max(vexBox.field_1321, playerBox.field_1321);
        double maxZ = Math.min(vexBox.field_1324, playerBox.field_1324);
        
        // Return center of intersection box
        return new class_243((minX + maxX) / 2.0, (minY + maxY) / 2.0, (minZ + maxZ) / 2.0);
    }
    
    public static List<VexTrajectory> getTrajectories() {
        // Returns a copy, so callers can iterate while detect replaces the map.
        return new ArrayList<>(activeTrajectories.values());
    }
    
    /**
     * Any failure, including a missing field, yields false, and the vex then counts as attacking
     * only through the other check.
     */
    private static boolean isVexCharging(class_1634 vex) {
        try {
            // Access VEX_FLAGS via reflection, under its intermediary name at run time
            Field vexFlagsField = class_1634.class.getDeclaredField("field_7410");
            vexFlagsField.setAccessible(true);
            @SuppressWarnings("unchecked")
            var vexFlags = (class_2940<Byte>) vexFlagsField.get(null);
            
            // Read byte value
            byte data = vex.method_5841().method_12789(vexFlags);
            // Only the lowest bit of the flag byte is read.
            return (data & 1) != 0; // CHARGING_FLAG = 1
        } catch (Exception e) {
            if (DodgerClient.CONFIG.vexDebugEnabled) {
                DodgerClient.LOGGER.error("Failed to access VEX_FLAGS via reflection", e);
            }
            return false;
        }
    }
    
    public static void clear() {
        activeTrajectories.clear();
    }
}
