package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** Stand-in for Minecraft's entity (intermediary class_1297): id, uuid, name, position, sneaking and invisibility. */
public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid;
    private final class_2561 name;
    private volatile class_243 pos = new class_243(0, 0, 0);
    private volatile class_243 lastPos = pos;
    private volatile boolean sneaking;
    private volatile boolean invisible;

    public class_1297(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = class_2561.method_43470(name);
    }

    public int getId() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return name;
    }

    public class_243 method_73189() {
        return pos;
    }

    /** Position interpolated between the last tick's and the current one. */
    public class_243 method_30950(float delta) {
        return new class_243(lastPos.field_1352 + (pos.field_1352 - lastPos.field_1352) * delta,
                lastPos.field_1351 + (pos.field_1351 - lastPos.field_1351) * delta,
                lastPos.field_1350 + (pos.field_1350 - lastPos.field_1350) * delta);
    }

    public class_4050 method_18376() {
        return sneaking ? class_4050.CROUCHING : class_4050.STANDING;
    }

    /**
     * Eye height here depends only on the pose and uses player values, while Minecraft also takes
     * the entity type into account.
     */
    public float method_18381(class_4050 pose) {
        return pose == class_4050.CROUCHING ? 1.27f : 1.62f;
    }

    /**
     * Every entity in every pose is 1.8 tall here, while in Minecraft a crouching player is 1.5.
     */
    public float method_17682() {
        return 1.8f;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public boolean method_5767() {
        return invisible;
    }

    public void setPos(double x, double y, double z) {
        pos = new class_243(x, y, z);
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /** Start of a tick: the current position becomes the last one. */
    void tick() {
        lastPos = pos;
    }
}
