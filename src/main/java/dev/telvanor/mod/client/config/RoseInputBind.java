/*
 * Describes one input binding as a type string plus a GLFW code, reports whether it is currently
 * held by polling GLFW for a given window, and builds its display label. Instances live in
 * TelvaNorConfig fields, where the key and mouse factories supply the defaults, and are polled by
 * PttState and BindInputHandler.
 */
package dev.telvanor.mod.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Key or mouse button for a binding (GLFW {@code GLFW_KEY_*} / {@code GLFW_MOUSE_BUTTON_*}).
 */
@Environment(EnvType.CLIENT)
public final class RoseInputBind {
    /**
     * "MOUSE" in any letter case selects the mouse path; any other string, including "KEY", is
     * treated as a keyboard key.
     */
    public String type = "KEY";
    public int code = GLFW.GLFW_KEY_LEFT_CONTROL;

    public RoseInputBind() {
    }

    public RoseInputBind(String type, int code) {
        this.type = type;
        this.code = code;
    }

    public static RoseInputBind key(int glfwKeyCode) {
        return new RoseInputBind("KEY", glfwKeyCode);
    }

    public static RoseInputBind mouse(int glfwMouseButton) {
        return new RoseInputBind("MOUSE", glfwMouseButton);
    }

    public boolean isMouse() {
        return "MOUSE".equalsIgnoreCase(type);
    }

    /** @return {@code true} if the bound key or mouse button is currently down */
    public boolean isPressed(long windowHandle) {
        // A zero handle means there is no window, so the bind reads as released without calling
        // GLFW.
        if (windowHandle == 0L) {
            return false;
        }
        if (isMouse()) {
            return GLFW.glfwGetMouseButton(windowHandle, code) == GLFW.GLFW_PRESS;
        }
        return GLFW.glfwGetKey(windowHandle, code) == GLFW.GLFW_PRESS;
    }

    public void setKey(int glfwKeyCode) {
        this.type = "KEY";
        this.code = glfwKeyCode;
    }

    public void setMouse(int glfwMouseButton) {
        this.type = "MOUSE";
        this.code = glfwMouseButton;
    }

    public class_2561 displayName() {
        // A code of zero or below counts as unbound and shows the unbound translation key instead
        // of a key name.
        if (code <= 0) {
            return class_2561.method_43471("text.telvanor.menu.key.unbound");
        }
        class_3675.class_307 inputType = isMouse() ? class_3675.class_307.field_1672 : class_3675.class_307.field_1668;
        return inputType.method_1447(code).method_27445();
    }

    public static class_2561 displayName(RoseInputBind bind) {
        return bind == null ? class_2561.method_43471("text.telvanor.menu.key.unbound") : bind.displayName();
    }
}
