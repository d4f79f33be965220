// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): the popup's entry animation.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    ScrollAlphaFromTop, ScrollAlphaFromBottom
}
