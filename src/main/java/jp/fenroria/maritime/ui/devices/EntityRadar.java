/*
 * Immutable record of one radar report: an integer number plus distance, direction, speed and
 * course as doubles. All values are fixed in the constructor and read through getters. QueueRadar
 * collects these records under a lock.
 */
package jp.fenroria.maritime.ui.devices;

public class EntityRadar {
    private final int number;           // 番号
    private final double distance;      // 距離
    private final double direction;     // 方向
    private final double speed;         // 速度
    private final double course;        // 針路

    /** コンストラクタ
     */
    public EntityRadar(int number, double distance, double direction, double speed, double course)
    {
        this.number = number;
        this.distance = distance;
        this.direction = direction;
        this.speed = speed;
        this.course = course;
    }

    public int getNumber() { return number; };
    public double getDistance() { return distance; };
    public double getDirection() { return direction; };
    public double getSpeed() { return speed; };
    public double getCourse() { return course; };
}
