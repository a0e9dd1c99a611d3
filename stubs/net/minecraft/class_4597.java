package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597). */
public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** Stand-in for VertexConsumerProvider.Immediate: one consumer per layer, kept until the launcher reads it. */
    class class_4598 implements class_4597 {
        public final Map<class_1921, class_4588> buffers = new HashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return buffers.computeIfAbsent(layer, l -> new class_4588());
        }

        /**
         * Draws nothing and keeps the boxes; Minecraft flushes every pending buffer.
         */
        public void method_22993() {
        }
    }
}
