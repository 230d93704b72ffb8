package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Minecraft's player (intermediary class_1657): keeps the messages sent to it. */
public class class_1657 extends class_1297 {
    private final List<class_2561> chat = new CopyOnWriteArrayList<>();
    private volatile class_2561 actionBar;

    public class_1657(UUID uuid, String name) {
        super(uuid, name);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) {
            actionBar = message;
        } else {
            chat.add(message);
        }
    }

    /** The last action-bar (overlay) message, or null. */
    public class_2561 lastActionBar() {
        return actionBar;
    }

    public List<class_2561> chatMessages() {
        return List.copyOf(chat);
    }
}
