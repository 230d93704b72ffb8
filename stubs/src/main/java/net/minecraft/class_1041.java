package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

/** Stand-in for Minecraft's window (intermediary class_1041): a real 854x480 GLFW window without a GL context. */
public class class_1041 {
    private final long handle;

    public class_1041() {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start (is there an X display?)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        // Size and title are fixed here, while Minecraft's window takes them from settings passed
        // to its constructor.
        handle = GLFW.glfwCreateWindow(854, 480, "TelvaNor", 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("GLFW could not open the window");
        }
    }

    public long method_4490() {
        return handle;
    }

    /** GUI scale 1: the scaled size is the window size. */
    public int getScaledWidth() {
        // Reads GLFW's window size on each call, unlike Minecraft's stored framebuffer-based
        // scaled size.
        int[] w = new int[1];
        GLFW.glfwGetWindowSize(handle, w, new int[1]);
        return w[0];
    }

    public int getScaledHeight() {
        int[] h = new int[1];
        GLFW.glfwGetWindowSize(handle, new int[1], h);
        return h[0];
    }

    public double[] cursor() {
        double[] x = new double[1];
        double[] y = new double[1];
        GLFW.glfwGetCursorPos(handle, x, y);
        return new double[] {x[0], y[0]};
    }

    public void poll() {
        GLFW.glfwPollEvents();
    }

    public boolean shouldClose() {
        return GLFW.glfwWindowShouldClose(handle);
    }

    public void close() {
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
