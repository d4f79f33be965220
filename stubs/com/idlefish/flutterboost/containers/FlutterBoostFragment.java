// Stand-in for FlutterBoost (com.idlefish.flutterboost, not served by any registry here; a host
// program, so a plain stand-in: pages are empty, no Dart code runs): the fragment that hosts a Flutter page. It shows an empty page.
package com.idlefish.flutterboost.containers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class FlutterBoostFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        onUpdateSystemUiOverlays();
    }

    /** Sets the status and navigation bars for the page; subclasses may style them themselves. */
    protected void onUpdateSystemUiOverlays() {
    }
}
