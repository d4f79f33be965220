/*
 * Binds the error-fragment layout, a FrameLayout root, to typed fields: inflate() inflates it and
 * passes the view to bind(), which casts it and builds the binding, storing the one frame as both
 * root and container.
 */
package com.ixrevan.sns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ixrevan.sns.R;

import androidx.viewbinding.ViewBinding;

public final class SnsFragmentErrorBinding implements ViewBinding {

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final FrameLayout root;

    public SnsFragmentErrorBinding(@NonNull FrameLayout frameLayout, @NonNull FrameLayout frameLayout2) {
        this.root = frameLayout;
        this.container = frameLayout2;
    }

    @NonNull
    public static SnsFragmentErrorBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot is false so the parent only supplies layout params; attaching is done by
        // hand below, and when z is true viewGroup must be non-null or addView throws.
        View view = layoutInflater.inflate(R.layout.sns_fragment_error, viewGroup, false);
        if (z) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static SnsFragmentErrorBinding bind(@NonNull View view) {
        if (view != null) {
            // The cast throws ClassCastException if the layout's root is not a FrameLayout.
            FrameLayout frameLayout = (FrameLayout) view;
            return new SnsFragmentErrorBinding(frameLayout, frameLayout);
        } else {
            throw new NullPointerException("rootView");
        }
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public FrameLayout getRoot() {
        return this.root;
    }
}
