package net.minecraft;

/** Stand-in for Minecraft's PlayerListEntry (intermediary class_640): a player's ping. */
public class class_640 {
    public int latency;

    public class_640(int latency) {
        this.latency = latency;
    }

    public int method_2959() {
        return latency;
    }
}
