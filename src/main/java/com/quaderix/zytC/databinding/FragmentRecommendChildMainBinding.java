/*
 * Inflates R.layout.fragment_recommend_child_main, or wraps a view already inflated from it, and
 * holds its root FrameLayout. Both inflate overloads end in bind, the one place where the root is
 * checked and cast.
 */
package com.quaderix.zytC.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaderix.zytC.R;

/**
 * Written by hand in the form of a generated view binding: R.layout.fragment_recommend_child_main,
 * whose callers use only the root.
 */
public final class FragmentRecommendChildMainBinding {
    @NonNull
    private final FrameLayout rootView;

    private FragmentRecommendChildMainBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRecommendChildMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRecommendChildMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach false lets the parent supply the layout params, and
        // addView then appends the view as its last child. attachToParent true needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.fragment_recommend_child_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRecommendChildMainBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root that is not a FrameLayout fails here with ClassCastException.
        return new FragmentRecommendChildMainBinding((FrameLayout) rootView);
    }
}
