/*
 * Runnable that calls updateRoomNotifications on the given page with the stored page name and
 * anchor. Its fields are final, so running it again repeats the same call.
 */
package com.cyrotia.audioguide.ui.activities;

public final class WebLoadTask implements Runnable {
    public final WebActivityForHtmlCustomNode node;
    public final String pageName;
    public final String anchor;

    public final int mode;

    public WebLoadTask(final WebActivityForHtmlCustomNode node, final String pageName, final String anchor, final int mode) {
        this.mode = mode;
        this.node = node;
        this.pageName = pageName;
        this.anchor = anchor;
    }

    @Override
    public void run() {
        // Mode 0 and every other mode make the same call, so the mode does not change the result.
        switch (mode) {
            case 0:
                runA();
                break;
            default:
                runB();
                break;
        }
    }

    private void runA() {
        final String filter = WebActivityForHtmlCustomNode.sessionToken;
        final String anchor = this.anchor;
        final String pageName = this.pageName;
        final WebActivityForHtmlCustomNode node = this.node;
        node.updateRoomNotifications(pageName, anchor);
    }

    private void runB() {
        final String filter = WebActivityForHtmlCustomNode.sessionToken;
        final String anchor = this.anchor;
        final String pageName = this.pageName;
        final WebActivityForHtmlCustomNode node = this.node;
        node.updateRoomNotifications(pageName, anchor);
    }
}
