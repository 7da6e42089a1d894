/*
 * Mutable holder for one boolean that stays false until set.
 */
package app.listeners;

public final class FlagHolder {
    public boolean active = false;
}
