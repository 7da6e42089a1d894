/*
 * Holds a mutable longitude and latitude pair as public double fields.
 */
package crashlog;

public final class Coordinates {
    public double longitude;
    public double latitude;
}
