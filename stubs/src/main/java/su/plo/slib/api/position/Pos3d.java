/** Stand-in for Plasmo's slib 3D position: three doubles. */
package su.plo.slib.api.position;

public final class Pos3d {
    private final double x;
    private final double y;
    private final double z;

    public Pos3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
