/*
 * Holds a shared integer constant equal to zero.
 */
package app.location;

public abstract class IntConstants {
    public static final int zero = 0;
}
