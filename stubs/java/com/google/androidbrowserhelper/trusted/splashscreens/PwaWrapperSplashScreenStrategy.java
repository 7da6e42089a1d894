// Stand-in for androidbrowserhelper's PwaWrapperSplashScreenStrategy (com.google.androidbrowserhelper,
// not served). There is no trusted web activity splash screen here, so a task waiting for it runs at once.
package com.google.androidbrowserhelper.trusted.splashscreens;

public class PwaWrapperSplashScreenStrategy {

    public static void a(PwaWrapperSplashScreenStrategy strategy, Runnable task) {
        task.run();
    }
}
