package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Minecraft's world (intermediary class_1937): players, block states and a time counter. */
public class class_1937 {
    private final List<class_1657> players = new CopyOnWriteArrayList<>();
    private final Map<class_2338, class_2680> blocks = new ConcurrentHashMap<>();
    private volatile long time;

    public List<class_1657> method_18456() {
        return List.copyOf(players);
    }

    public class_1657 method_18470(UUID uuid) {
        for (class_1657 p : players) {
            if (p.method_5667().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    public class_1297 method_8469(int id) {
        for (class_1657 p : players) {
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }

    public class_2680 method_8320(class_2338 pos) {
        // Any position not set through setBlock reads as air here, whereas the game reads the
        // state from its loaded chunks.
        return blocks.getOrDefault(pos, class_2246.AIR.getDefaultState());
    }

    public long method_75260() {
        return time;
    }

    public void addPlayer(class_1657 player) {
        players.add(player);
    }

    public void removePlayer(UUID uuid) {
        players.removeIf(p -> p.method_5667().equals(uuid));
    }

    public void setBlock(class_2338 pos, class_2248 block) {
        if (block == class_2246.AIR) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, block.getDefaultState());
        }
    }

    /** One game tick: entities remember their position, time advances by one. */
    public void tick() {
        players.forEach(class_1297::tick);
        time++;
    }
}
