/*
 * Stand-in for Samsung's sensor framework (part of Samsung's firmware, not served by any registry):
 * an air motion, the direction (0..359 degrees) and speed of a hand passing over the sensor.
 */
package android.hardware.scontext;

public class SContextAirMotion {
    private final int angle;
    private final int speed;

    public SContextAirMotion(int angle, int speed) {
        this.angle = angle;
        this.speed = speed;
    }

    public int getAngle() {
        return angle;
    }

    public int getSpeed() {
        return speed;
    }
}
