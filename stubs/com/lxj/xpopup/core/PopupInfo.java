// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): the options a popup is shown with.
package com.lxj.xpopup.core;

import android.graphics.Color;
import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public Boolean isDismissOnBackPressed = true;
    public Boolean isDismissOnTouchOutside = true;
    public Boolean hasShadowBg = true;
    public View atView;
    public PopupAnimation popupAnimation;
    public int maxWidth;
    public int maxHeight;
    public int popupWidth;
    public int popupHeight;
    public XPopupCallback xPopupCallback;
    public Boolean isMoveUpToKeyboard = true;
    public PopupPosition popupPosition;
    public int navigationBarColor;
    public int shadowBgColor = Color.parseColor("#7F000000");
    public int offsetX;
    public int offsetY;
    public boolean isDarkTheme;
    public boolean isDestroyOnDismiss;
    public boolean isViewMode;
    public float borderRadius = 15f;
    public boolean isLightNavigationBar;
    public boolean enableDrag = true;
    public boolean hasBlurBg;
    /** Colour of the popup's content container; 0 for none. */
    public int backgroundColor;
    public boolean isClickThrough;
    /** Length of the show and dismiss animation in ms; below 0 for the default. */
    public int animationDuration = -1;

    /** The side or position the popup was asked to take (the same value as popupPosition). */
    public PopupPosition getGravity() {
        return popupPosition;
    }
}
