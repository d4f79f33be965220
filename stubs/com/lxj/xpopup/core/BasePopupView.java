// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): the base of every popup.
// The popup is a full-screen layer added to the activity's decor view, with its content container
// as the only child; it is removed again on dismiss. It is a LifecycleOwner: resumed while shown,
// stopped when dismissed, destroyed by destroy() or when its activity is destroyed. The window it
// lives in (getHostWindow()) is the activity's; barConfig sets that window's bar colours while the
// popup shows. Options: a blurred or shadowed background, a colour for the content container, touches
// outside passed through to the activity (isClickThrough), and a fade of animationDuration ms on show
// and dismiss (none when unset).
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.lxj.xpopup.enums.PopupStatus;
import com.lxj.xpopup.interfaces.XPopupCallback;

public abstract class BasePopupView extends FrameLayout implements LifecycleOwner {
    /** Blur of the background: the activity is drawn at 1/BLUR_SCALE of its size and stretched back. */
    private static final int BLUR_SCALE = 8;

    public PopupInfo popupInfo;
    /** The popup lives in the activity's own window, so no dialog is made and this stays null. */
    public Dialog dialog;
    public PopupStatus popupStatus = PopupStatus.Dismiss;
    /** The status and navigation bar colours of the host window while the popup shows. */
    public final BarConfig barConfig = new BarConfig(this);

    private boolean isCreated;
    private boolean isDestroyed;
    private OnBackPressedCallback backCallback;
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private LifecycleOwner hostLifecycleOwner;
    private final LifecycleEventObserver hostObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (isShow()) dismiss();
            destroy();
        }
    };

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

    /** Called once when the popup is destroyed (destroy(), or its activity is destroyed). */
    protected void onDestroy() {
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /** The activity that the popup was made with. */
    public Activity getActivity() {
        return findActivity(getContext());
    }

    /** The window that shows the popup: its activity's window. */
    public Window getHostWindow() {
        Activity activity = getActivity();
        return activity == null ? null : activity.getWindow();
    }

    /** The colour of the shadow behind the popup. */
    public int getShadowBgColor() {
        return popupInfo == null ? new PopupInfo().shadowBgColor : popupInfo.shadowBgColor;
    }

    /** Length of the show and dismiss fade in ms: the popupInfo's animationDuration, 0 when unset. */
    public int getAnimationDuration() {
        return popupInfo == null ? 0 : Math.max(popupInfo.animationDuration, 0);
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
        if (isDestroyed) {
            isDestroyed = false;
            if (lifecycleRegistry.getCurrentState() == Lifecycle.State.DESTROYED) {
                lifecycleRegistry = new LifecycleRegistry(this);
            }
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        popupStatus = PopupStatus.Showing;
        Drawable blur = popupInfo.hasBlurBg ? blurOf(decor) : null;
        decor.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        observeHost(activity);
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (!isCreated) {
            isCreated = true;
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            initPopupContent();
            onCreate();
            if (callback != null) callback.onCreated(this);
        }
        View container = getPopupContentView();
        if (popupInfo.backgroundColor != 0 && container != null) container.setBackgroundColor(popupInfo.backgroundColor);
        int shadow = Boolean.FALSE.equals(popupInfo.hasShadowBg) ? Color.TRANSPARENT : popupInfo.shadowBgColor;
        if (blur != null) {
            setBackground(new LayerDrawable(new Drawable[]{blur, new ColorDrawable(shadow)}));
        } else {
            setBackgroundColor(shadow);
        }
        beforeShow();
        if (callback != null) callback.beforeShow(this);
        registerBackCallback(activity);
        requestFocus();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        int duration = getAnimationDuration();
        if (duration > 0) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(duration).withEndAction(this::doAfterShow);
        } else {
            post(this::doAfterShow);
        }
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
        animate().cancel();
        int duration = getAnimationDuration();
        if (duration > 0 && getParent() != null) {
            animate().alpha(0f).setDuration(duration).withEndAction(this::doAfterDismiss);
        } else {
            doAfterDismiss();
        }
    }

    protected void doAfterDismiss() {
        unregisterBackCallback();
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        setAlpha(1f);
        barConfig.restore();
        if (lifecycleRegistry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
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

    /** Detaches the popup for good: it has no options afterwards and is not shown again. */
    public void destroy() {
        unregisterBackCallback();
        animate().cancel();
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        barConfig.restore();
        popupStatus = PopupStatus.Dismiss;
        popupInfo = null;
        if (hostLifecycleOwner != null) {
            hostLifecycleOwner.getLifecycle().removeObserver(hostObserver);
            hostLifecycleOwner = null;
        }
        if (!isDestroyed) {
            isDestroyed = true;
            if (lifecycleRegistry.getCurrentState() != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            }
            onDestroy();
        }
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
        View content = getPopupContentView();
        Rect rect = new Rect();
        if (content != null) content.getHitRect(rect);
        boolean inside = content != null && rect.contains((int) event.getX(), (int) event.getY());
        boolean dismissOutside = popupInfo != null && Boolean.TRUE.equals(popupInfo.isDismissOnTouchOutside);
        if (!inside && popupInfo != null && popupInfo.isClickThrough) {
            // The touch goes on to the activity under the popup; the popup closes on its first touch.
            if (event.getAction() == MotionEvent.ACTION_DOWN && popupStatus == PopupStatus.Show && dismissOutside) {
                dismiss();
            }
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && popupStatus == PopupStatus.Show && !inside && dismissOutside) {
            dismiss();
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

    /** The decor view as it looks now, blurred: drawn small and stretched back when shown. */
    private static Drawable blurOf(View decor) {
        int width = decor.getWidth() / BLUR_SCALE;
        int height = decor.getHeight() / BLUR_SCALE;
        if (width <= 0 || height <= 0) return null;
        Bitmap small = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        canvas.scale(1f / BLUR_SCALE, 1f / BLUR_SCALE);
        decor.draw(canvas);
        BitmapDrawable drawable = new BitmapDrawable(decor.getResources(), small);
        drawable.setFilterBitmap(true);
        return drawable;
    }

    /** Ties the popup to its activity: destroyed with it. */
    private void observeHost(Activity activity) {
        if (!(activity instanceof LifecycleOwner) || hostLifecycleOwner == activity) return;
        if (hostLifecycleOwner != null) hostLifecycleOwner.getLifecycle().removeObserver(hostObserver);
        hostLifecycleOwner = (LifecycleOwner) activity;
        hostLifecycleOwner.getLifecycle().addObserver(hostObserver);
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
