package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Minecraft's LivingEntity (intermediary class_1309). */
public class class_1309 extends class_1297 {
    public float health = 20.0f;
    public float absorption;
    /** Whether this entity has line of sight to others. */
    public boolean canSee = true;
    public class_1799 mainHand = class_1799.EMPTY;
    public class_1799 offHand = class_1799.EMPTY;
    public final Set<class_6880<class_1291>> effects = new HashSet<>();

    public class_1309(double width, double height) {
        super(width, height);
    }

    /**
     * Ignores the entity; Minecraft casts a ray between the eyes.
     */
    public boolean method_6057(class_1297 e) {
        return canSee;
    }

    public float method_6032() {
        return health;
    }

    public float method_6067() {
        return absorption;
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public class_1799 method_6079() {
        return offHand;
    }

    public void method_6043() {
        class_243 v = method_18798();
        method_18800(v.field_1352, 0.42, v.field_1350);
    }

    public boolean method_6059(class_6880<class_1291> effect) {
        return effects.contains(effect);
    }
}
