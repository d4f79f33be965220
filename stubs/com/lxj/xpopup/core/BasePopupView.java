// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): the base of every popup.
// The popup is a full-screen layer added to the activity's decor view, with its content container
// as the only child; it is removed again on dismiss.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.lxj.xpopup.enums.PopupStatus;
import com.lxj.xpopup.interfaces.XPopupCallback;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo;
    /** The popup lives in the activity's own window, so no dialog is made and this stays null. */
    public Dialog dialog;
    public PopupStatus popupStatus = PopupStatus.Dismiss;

    private boolean isCreated;
    private OnBackPressedCallback backCallback;

    public BasePopupView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                    && popupStatus != PopupStatus.Dismiss) {
                processBackPress();
                return true;
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
    }

    /** The layout that addInnerContent() inflates into the popup's container; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Builds the content once, before the first onCreate(). Subclasses place their container. */
    protected void initPopupContent() {
    }

    protected void onCreate() {
    }

    protected void beforeShow() {
    }

    protected void onShow() {
    }

    protected void beforeDismiss() {
    }

    protected void onDismiss() {
    }

    /** True when the popup has handled the back press itself. */
    protected boolean onBackPressed() {
        return false;
    }

    protected int getMaxWidth() {
        return popupInfo == null ? 0 : popupInfo.maxWidth;
    }

    protected int getMaxHeight() {
        return popupInfo == null ? 0 : popupInfo.maxHeight;
    }

    protected int getPopupWidth() {
        return popupInfo == null ? 0 : popupInfo.popupWidth;
    }

    protected int getPopupHeight() {
        return popupInfo == null ? 0 : popupInfo.popupHeight;
    }

    /** The container that holds the popup's content. */
    public View getPopupContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** The content view that was added to the container. */
    public View getPopupImplView() {
        View content = getPopupContentView();
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            return ((ViewGroup) content).getChildAt(0);
        }
        return content;
    }

    /** Inflates getImplLayoutId() into the given container. */
    protected void inflateImplInto(ViewGroup container) {
        int layoutId = getImplLayoutId();
        if (layoutId != 0) {
            View impl = LayoutInflater.from(getContext()).inflate(layoutId, container, false);
            container.addView(impl);
        }
    }

    public BasePopupView show() {
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return this;
        if (popupStatus == PopupStatus.Showing || popupStatus == PopupStatus.Show) return this;
        if (popupInfo == null) popupInfo = new PopupInfo();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        popupStatus = PopupStatus.Showing;
        decor.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (!isCreated) {
            isCreated = true;
            initPopupContent();
            onCreate();
            if (callback != null) callback.onCreated(this);
        }
        setBackgroundColor(Boolean.FALSE.equals(popupInfo.hasShadowBg)
                ? Color.TRANSPARENT : popupInfo.shadowBgColor);
        beforeShow();
        if (callback != null) callback.beforeShow(this);
        registerBackCallback(activity);
        requestFocus();
        post(this::doAfterShow);
        return this;
    }

    protected void doAfterShow() {
        if (popupStatus != PopupStatus.Showing) return;
        popupStatus = PopupStatus.Show;
        onShow();
        if (popupInfo != null && popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onShow(this);
    }

    public void dismiss() {
        if (popupStatus == PopupStatus.Dismissing || popupStatus == PopupStatus.Dismiss) return;
        popupStatus = PopupStatus.Dismissing;
        beforeDismiss();
        if (popupInfo != null && popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.beforeDismiss(this);
        hideSoftInput();
        doAfterDismiss();
    }

    protected void doAfterDismiss() {
        unregisterBackCallback();
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        popupStatus = PopupStatus.Dismiss;
        onDismiss();
        if (popupInfo != null && popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss(this);
        if (popupInfo != null && popupInfo.isDestroyOnDismiss) destroy();
    }

    /** Hides the soft keyboard when it is up; otherwise dismisses the popup. */
    public void dismissOrHideSoftInput() {
        WindowInsets insets = getRootWindowInsets();
        if (insets != null && insets.isVisible(WindowInsets.Type.ime())) {
            hideSoftInput();
        } else {
            dismiss();
        }
    }

    public boolean isShow() {
        return popupStatus != PopupStatus.Dismiss;
    }

    public boolean isDismiss() {
        return popupStatus == PopupStatus.Dismiss;
    }

    public void toggle() {
        if (isShow()) {
            dismiss();
        } else {
            show();
        }
    }

    /** Detaches the popup for good: it has no options afterwards and is not shown again. */
    public void destroy() {
        unregisterBackCallback();
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        popupStatus = PopupStatus.Dismiss;
        popupInfo = null;
    }

    protected void processBackPress() {
        if (onBackPressed()) return;
        if (popupInfo != null && Boolean.TRUE.equals(popupInfo.isDismissOnBackPressed)) {
            XPopupCallback callback = popupInfo.xPopupCallback;
            if (callback == null || !callback.onBackPressed(this)) dismissOrHideSoftInput();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && popupStatus == PopupStatus.Show) {
            View content = getPopupContentView();
            Rect rect = new Rect();
            if (content != null) content.getHitRect(rect);
            boolean inside = content != null && rect.contains((int) event.getX(), (int) event.getY());
            if (!inside && popupInfo != null && Boolean.TRUE.equals(popupInfo.isDismissOnTouchOutside)) {
                dismiss();
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View content = getPopupContentView();
        if (content == null) return;
        int maxWidth = getMaxWidth();
        int maxHeight = getMaxHeight();
        int popupWidth = getPopupWidth();
        int popupHeight = getPopupHeight();
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int newWidth = popupWidth > 0 ? popupWidth : (maxWidth > 0 ? Math.min(width, maxWidth) : width);
        int newHeight = popupHeight > 0 ? popupHeight : (maxHeight > 0 ? Math.min(height, maxHeight) : height);
        if (newWidth != width || newHeight != height) {
            content.measure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getWindowToken() != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void registerBackCallback(Activity activity) {
        if (!(activity instanceof ComponentActivity) || backCallback != null) return;
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                processBackPress();
            }
        };
        ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
    }

    private void unregisterBackCallback() {
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
