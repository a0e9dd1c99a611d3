package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's VertexConsumer (intermediary class_4588): records the boxes drawn into it. */
public class class_4588 {
    /** Boxes drawn this frame, in camera-relative coordinates. */
    public final List<class_238> boxes = new ArrayList<>();
}
