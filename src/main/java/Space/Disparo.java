/*
 * Plain data holder for one shot: Nave sets its position and speed_y.
 */
package Space;

public class Disparo {
    public double x, y;
    public double speed_x;
    public double speed_y;
}
