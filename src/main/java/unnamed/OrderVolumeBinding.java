/*
 * View binding for the order_volume_view layout. The layout holds a ConstraintLayout, an
 * AppCompatEditText, three image views, a divider View, several text views and a VolSeekBar.
 * inflate adds the layout to a required parent, and bind then searches that parent for each child
 * by ID. As a result, the root kept here is the parent group, not a view of the layout's own. bind
 * stops at the first missing child and throws.
 */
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

public final class OrderVolumeBinding implements ViewBinding {
    /**
     * rootView stays a plain View because bind stores whatever view it is given without a cast,
     * and inflate passes the parent ViewGroup.
     */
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
     * Stores the views as given, with no null checks. bind is the path that ensures each one is
     * non-null.
     */
    public OrderVolumeBinding(View rootView, ConstraintLayout clVolume, AppCompatEditText etVolume, AppCompatImageView ivAdd, AppCompatImageView ivSub, AppCompatImageView ivVolumeDown, View line1, AppCompatTextView tvLots, TextView tvMaxOpen, TextView tvMinOpen, TextView tvTransfer, TextView tvVolumeTip, TextView tvVolumeTitle, VolSeekBar volSeekBar) {
        this.rootView = rootView;
        this.clVolume = clVolume;
        this.etVolume = etVolume;
        this.ivAdd = ivAdd;
        this.ivSub = ivSub;
        this.ivVolumeDown = ivVolumeDown;
        this.line1 = line1;
        this.tvLots = tvLots;
        this.tvMaxOpen = tvMaxOpen;
        this.tvMinOpen = tvMinOpen;
        this.tvTransfer = tvTransfer;
        this.tvVolumeTip = tvVolumeTip;
        this.tvVolumeTitle = tvVolumeTitle;
        this.volSeekBar = volSeekBar;
    }

    @NonNull
    public static OrderVolumeBinding bind(@NonNull View view) {
        // id always holds the ID currently being looked up, so the exception at the end names the
        // first view that was not found.
        int id = R.id.clVolume;
        // findChildViewById searches the children of view by ID. Each cast assumes the layout's
        // declared type, so a view of another type fails with ClassCastException instead of the
        // NullPointerException below.
        ConstraintLayout clVolume = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
        if (clVolume != null) {
            id = R.id.etVolume;
            AppCompatEditText etVolume = (AppCompatEditText) ViewBindings.findChildViewById(view, id);
            if (etVolume != null) {
                id = R.id.ivAdd;
                AppCompatImageView ivAdd = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                if (ivAdd != null) {
                    id = R.id.ivSub;
                    AppCompatImageView ivSub = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                    if (ivSub != null) {
                        id = R.id.ivVolumeDown;
                        AppCompatImageView ivVolumeDown = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                        if (ivVolumeDown != null) {
                            id = R.id.line1;
                            // line1 is kept as a plain View, so no cast is applied.
                            View line1 = ViewBindings.findChildViewById(view, id);
                            if (line1 != null) {
                                id = R.id.tvLots;
                                AppCompatTextView tvLots = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                if (tvLots != null) {
                                    id = R.id.tvMaxOpen;
                                    TextView tvMaxOpen = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (tvMaxOpen != null) {
                                        id = R.id.tvMinOpen;
                                        TextView tvMinOpen = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (tvMinOpen != null) {
                                            id = R.id.tvTransfer;
                                            TextView tvTransfer = (TextView) ViewBindings.findChildViewById(view, id);
                                            if (tvTransfer != null) {
                                                id = R.id.tvVolumeTip;
                                                TextView tvVolumeTip = (TextView) ViewBindings.findChildViewById(view, id);
                                                if (tvVolumeTip != null) {
                                                    id = R.id.tvVolumeTitle;
                                                    TextView tvVolumeTitle = (TextView) ViewBindings.findChildViewById(view, id);
                                                    if (tvVolumeTitle != null) {
                                                        id = R.id.volSeekBar;
                                                        VolSeekBar volSeekBar = (VolSeekBar) ViewBindings.findChildViewById(view, id);
                                                        if (volSeekBar != null) {
                                                            // Reached only when all thirteen lookups succeed.
                                                            return new OrderVolumeBinding(view, clVolume, etVolume, ivAdd, ivSub, ivVolumeDown, line1, tvLots, tvMaxOpen, tvMinOpen, tvTransfer, tvVolumeTip, tvVolumeTitle, volSeekBar);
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
        // Any failed lookup falls through the nesting to here. getResourceName turns the last
        // assigned id into its full resource name, so a missing ivSub produces a message ending in
        // the resource name for ivSub.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * A parent is required. inflate with a non-null root and no attachToRoot flag attaches the
     * layout's views under viewGroup.
     */
    public static OrderVolumeBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (viewGroup != null) {
            // bind then searches viewGroup itself. If the parent already holds other views with
            // these IDs, whichever match is found first is bound.
            layoutInflater.inflate(R.layout.order_volume_view, viewGroup);
            return bind(viewGroup);
        }
        // A null parent throws NullPointerException with message parent before anything is
        // inflated.
        throw new NullPointerException("parent");
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
