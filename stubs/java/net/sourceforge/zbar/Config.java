// Stand-in for ZBar's net.sourceforge.zbar.Config (ZBar is not served): the setting keys the app passes.
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;
}
