package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.com.torrovo.R;
import cn.com.torrovo.common.view.custom.VolSeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * rootView is whatever view bind received. When built through inflate, it is the parent the layout
 * was inflated into.
 */
public final class OrderVolumeBinding implements ViewBinding {
    public final View rootView;
    public final ConstraintLayout clVolume;
    public final AppCompatEditText etVolume;
    public final AppCompatImageView ivAdd;
    public final AppCompatImageView ivSub;
    public final AppCompatImageView ivVolumeDown;
    public final View line1;
    public final AppCompatTextView tvLots;
    public final TextView tvMaxOpen;
    public final TextView tvMinOpen;
    public final TextView tvTransfer;
    public final TextView tvVolumeTip;
    public final TextView tvVolumeTitle;
    public final VolSeekBar volSeekBar;

    /**
     * Arguments are positional. Several share a type (three image views, five text views), so
     * swapping them still compiles but binds the wrong views.
     */
    public OrderVolumeBinding(View view, ConstraintLayout constraintLayout, AppCompatEditText appCompatEditText, AppCompatImageView appCompatImageView, AppCompatImageView appCompatImageView2, AppCompatImageView appCompatImageView3, View view2, AppCompatTextView appCompatTextView, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, VolSeekBar volSeekBar) {
        this.rootView = view;
        this.clVolume = constraintLayout;
        this.etVolume = appCompatEditText;
        this.ivAdd = appCompatImageView;
        this.ivSub = appCompatImageView2;
        this.ivVolumeDown = appCompatImageView3;
        this.line1 = view2;
        this.tvLots = appCompatTextView;
        this.tvMaxOpen = textView;
        this.tvMinOpen = textView2;
        this.tvTransfer = textView3;
        this.tvVolumeTip = textView4;
        this.tvVolumeTitle = textView5;
        this.volSeekBar = volSeekBar;
    }

    @NonNull
    public static OrderVolumeBinding bind(@NonNull View view) {
        // i always holds the ID currently being looked up, so the exception at the end names the
        // first view that was not found.
        int i = R.id.clVolume;
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
        if (constraintLayout != null) {
            i = R.id.etVolume;
            AppCompatEditText appCompatEditText = (AppCompatEditText) ViewBindings.findChildViewById(view, i);
            if (appCompatEditText != null) {
                i = R.id.ivAdd;
                AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, i);
                if (appCompatImageView != null) {
                    i = R.id.ivSub;
                    AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(view, i);
                    if (appCompatImageView2 != null) {
                        i = R.id.ivVolumeDown;
                        AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewBindings.findChildViewById(view, i);
                        if (appCompatImageView3 != null) {
                            i = R.id.line1;
                            // line1 is a plain View and needs no cast.
                            View line1 = ViewBindings.findChildViewById(view, i);
                            if (line1 != null) {
                                i = R.id.tvLots;
                                AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, i);
                                if (appCompatTextView != null) {
                                    i = R.id.tvMaxOpen;
                                    TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                                    if (textView != null) {
                                        i = R.id.tvMinOpen;
                                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
                                        if (textView2 != null) {
                                            i = R.id.tvTransfer;
                                            TextView textView3 = (TextView) ViewBindings.findChildViewById(view, i);
                                            if (textView3 != null) {
                                                i = R.id.tvVolumeTip;
                                                TextView textView4 = (TextView) ViewBindings.findChildViewById(view, i);
                                                if (textView4 != null) {
                                                    i = R.id.tvVolumeTitle;
                                                    TextView textView5 = (TextView) ViewBindings.findChildViewById(view, i);
                                                    if (textView5 != null) {
                                                        i = R.id.volSeekBar;
                                                        VolSeekBar volSeekBar = (VolSeekBar) ViewBindings.findChildViewById(view, i);
                                                        if (volSeekBar != null) {
                                                            // Reached only when all thirteen child views were
                                                            // found.
                                                            return new OrderVolumeBinding(view, constraintLayout, appCompatEditText, appCompatImageView, appCompatImageView2, appCompatImageView3, line1, appCompatTextView, textView, textView2, textView3, textView4, textView5, volSeekBar);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Lookup order affects only which missing ID is reported: the first absent one in field
        // order.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * A parent is required because the layout is inflated straight into it, and bind then runs on
     * that parent.
     */
    public static OrderVolumeBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (viewGroup != null) {
            // The two-argument inflate attaches the inflated views to viewGroup.
            layoutInflater.inflate(R.layout.order_volume_view, viewGroup);
            return bind(viewGroup);
        }
        // A null parent throws NullPointerException with the message "parent".
        throw new NullPointerException("parent");
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
