/*
 * View binding for the kline_dialog_color_picker layout. inflate turns the layout into a view, and
 * bind looks up the layout's one required child, a ColorPickerView with ID rvGrid. The binding
 * keeps that child beside the root, which bind casts to ConstraintLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.com.torrovo.R;
import cn.com.torrovo.common.view.kchart.toolbar.ColorPickerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class KlineColorPickerBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final ColorPickerView rvGrid;

    public KlineColorPickerBinding(ConstraintLayout constraintLayout, ColorPickerView colorPickerView) {
        this.rootView = constraintLayout;
        this.rvGrid = colorPickerView;
    }

    @NonNull
    public static KlineColorPickerBinding bind(@NonNull View view) {
        // If rvGrid is absent, bind throws NullPointerException naming that resource instead of
        // returning a binding with a null field. A root that is not a ConstraintLayout fails the
        // cast with ClassCastException.
        int id = R.id.rvGrid;
        ColorPickerView colorPickerView = ViewBindings.findChildViewById(view, id);
        if (colorPickerView != null) {
            return new KlineColorPickerBinding((ConstraintLayout)view, colorPickerView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static KlineColorPickerBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates with no parent, so the root gets no parent layout params and is not attached
        // anywhere.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static KlineColorPickerBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is false so viewGroup only supplies layout params, and attachToParent alone decides
        // whether the view is attached.
        View view = layoutInflater.inflate(R.layout.kline_dialog_color_picker, viewGroup, false);
        if (attachToParent) {
            // attachToParent true with a null viewGroup throws NullPointerException.
            viewGroup.addView(view);
        }
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
