package net.minecraft;

/** Stand-in for Minecraft's Block (intermediary class_2248): a block kind with one state and a collision shape. */
public class class_2248 {
    private final class_265 collisionShape;
    private final class_2680 state;

    public class_2248(class_265 collisionShape) {
        this.collisionShape = collisionShape;
        // Each block has only this one state here; in Minecraft a block with properties has one
        // state per combination.
        this.state = new class_2680(this);
    }

    /** The block's only state; the launcher and tests place it. */
    public class_2680 defaultState() {
        return state;
    }

    class_265 collisionShape() {
        return collisionShape;
    }
}
