package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** Stand-in for Minecraft's MutableText (intermediary class_5250): text with formatting and siblings. */
public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    private final Set<class_124> formatting = EnumSet.noneOf(class_124.class);

    class_5250(String content) {
        this.content = content;
    }

    /**
     * The formatting is only collected and never applied; in Minecraft it changes the text's
     * style, and a new color replaces the old one.
     */
    public class_5250 method_27692(class_124 f) {
        formatting.add(f);
        return this;
    }

    public class_5250 method_27695(class_124... fs) {
        Collections.addAll(formatting, fs);
        return this;
    }

    public class_5250 method_10852(class_2561 t) {
        siblings.add(t);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content);
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }
}
