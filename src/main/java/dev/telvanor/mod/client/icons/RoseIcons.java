package dev.telvanor.mod.client.icons;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

@Environment(EnvType.CLIENT)
public final class RoseIcons {
    private RoseIcons() {
    }

    /**
     * All four textures are in the telvanor namespace; the HUD draws each at 16×16 using the
     * whole texture.
     */
    public static final class_2960 INACTIVE = class_2960.method_60655("telvanor", "textures/gui/telvanor_icon_inactive.png");
    public static final class_2960 TALKING = class_2960.method_60655("telvanor", "textures/gui/telvanor_icon_talking.png");
    public static final class_2960 MUTED = class_2960.method_60655("telvanor", "textures/gui/telvanor_icon_muted.png");
    public static final class_2960 NO_VOICE = class_2960.method_60655("telvanor", "textures/gui/telvanor_icon_novoice.png");
}
