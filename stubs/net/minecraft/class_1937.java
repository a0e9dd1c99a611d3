package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for Minecraft's World (intermediary class_1937): a map of block states (air by
 * default), a map of fluid states (empty by default), a list of entities and a tick counter.
 */
public class class_1937 implements class_1922 {
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_3610> fluids = new HashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    private final class_5321<class_1937> registryKey;
    private long time;

    public class_1937(class_5321<class_1937> registryKey) {
        this.registryKey = registryKey;
    }

    /** Entities of that class whose box strictly overlaps the query box and that pass the filter. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (type.isInstance(e) && e.method_5829().method_994(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.AIR.defaultState());
    }

    public class_3610 method_8316(class_2338 pos) {
        return fluids.getOrDefault(pos, class_3610.EMPTY);
    }

    /** True unless a block's collision shape strictly overlaps the box. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        // Only blocks are checked; Minecraft also checks entity collisions and the world border.
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = class_3532.method_15357(box.field_1323); x <= class_3532.method_15357(box.field_1320); x++) {
            for (int y = class_3532.method_15357(box.field_1322); y <= class_3532.method_15357(box.field_1325); y++) {
                for (int z = class_3532.method_15357(box.field_1321); z <= class_3532.method_15357(box.field_1324); z++) {
                    class_265 shape = method_8320(pos.method_10103(x, y, z)).method_26220(this, pos);
                    if (!shape.method_1110() && shape.method_1107().method_989(x, y, z).method_994(box)) return false;
                }
            }
        }
        return true;
    }

    public long method_8510() {
        return time;
    }

    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    // ----- scene setup and the host's tick (not Minecraft members) -----

    public void setBlock(class_2338 pos, class_2248 block) {
        blocks.put(pos.method_10062(), block.defaultState());
    }

    public void setFluid(class_2338 pos, class_3610 fluid) {
        fluids.put(pos.method_10062(), fluid);
    }

    public <T extends class_1297> T addEntity(T entity) {
        entities.add(entity);
        return entity;
    }

    /** One host tick: time moves on and every entity moves by its velocity. */
    public void tick() {
        time++;
        // Velocity is left unchanged: no gravity, drag or collision, unlike Minecraft.
        for (class_1297 e : entities) {
            class_243 v = e.method_18798();
            e.setPosition(e.method_23317() + v.field_1352, e.method_23318() + v.field_1351, e.method_23321() + v.field_1350);
        }
    }
}
