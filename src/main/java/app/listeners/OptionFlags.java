/*
 * Plain holder for six boolean flags, all false by default.
 */
package app.listeners;

public final class OptionFlags {
    public boolean optionA;
    public boolean optionB;
    public boolean optionC;
    public boolean optionD;
    public boolean optionE;
    public boolean optionF;
}
