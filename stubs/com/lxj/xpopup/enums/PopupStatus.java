// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): a popup's show state.
package com.lxj.xpopup.enums;

public enum PopupStatus {
    Showing, Show, Dismissing, Dismiss
}
