package net.minecraft;

import java.util.UUID;

/**
 * Stand-in for Minecraft's Entity (intermediary class_1297): position, velocity, a box from width
 * and height, UUID, alive, on ground, in water or lava, and age. Equality is identity.
 */
public class class_1297 {
    private final double width;
    private final double height;
    private final UUID uuid = UUID.randomUUID();
    private final class_2945 dataTracker = new class_2945();
    private double x;
    private double y;
    private double z;
    private class_243 velocity = class_243.field_1353;
    /**
     * Never advances in this stub; Minecraft adds one every entity tick.
     */
    public int field_6012;
    public boolean alive = true;
    /**
     * Set by hand here; Minecraft derives them from movement and fluids.
     */
    public boolean onGround;
    public boolean touchingWater;
    public boolean submergedInWater;
    public boolean inLava;

    public class_1297(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18800(double vx, double vy, double vz) {
        this.velocity = new class_243(vx, vy, vz);
    }

    public void method_18799(class_243 v) {
        this.velocity = v;
    }

    public boolean method_5805() {
        return alive;
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public boolean method_24828() {
        return onGround;
    }

    public boolean method_5799() {
        return touchingWater;
    }

    public boolean method_5869() {
        return submergedInWater;
    }

    public boolean method_5771() {
        return inLava;
    }

    public float method_5751() {
        return (float) (height * 0.85);
    }

    public class_2945 method_5841() {
        return dataTracker;
    }

    /** Scene setup and the host's movement: places the entity. */
    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
