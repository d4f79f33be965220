// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): the status and navigation bar
// colours of a popup's host window. commit() sets them on the window; the window gets its own colours
// back when the popup is dismissed or destroyed.
package com.lxj.xpopup.core;

import android.view.Window;

public class BarConfig {
    public int statusBarColor;
    public int navigationBarColor;

    private final BasePopupView popup;
    private Window changedWindow;
    private int windowStatusBarColor;
    private int windowNavigationBarColor;

    BarConfig(BasePopupView popup) {
        this.popup = popup;
    }

    /** Back to the colours that the host window has of its own. */
    public void reset() {
        Window window = changedWindow != null ? changedWindow : popup.getHostWindow();
        if (window == null) {
            statusBarColor = 0;
            navigationBarColor = 0;
        } else if (changedWindow != null) {
            statusBarColor = windowStatusBarColor;
            navigationBarColor = windowNavigationBarColor;
        } else {
            statusBarColor = window.getStatusBarColor();
            navigationBarColor = window.getNavigationBarColor();
        }
    }

    /** Sets statusBarColor and navigationBarColor on the host window. */
    public void commit() {
        Window window = popup.getHostWindow();
        if (window == null) return;
        if (changedWindow != window) {
            restore();
            changedWindow = window;
            windowStatusBarColor = window.getStatusBarColor();
            windowNavigationBarColor = window.getNavigationBarColor();
        }
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
    }

    /** Gives the host window its own colours back. */
    void restore() {
        if (changedWindow == null) return;
        changedWindow.setStatusBarColor(windowStatusBarColor);
        changedWindow.setNavigationBarColor(windowNavigationBarColor);
        changedWindow = null;
    }
}
