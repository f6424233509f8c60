/*
 * Keeps the bottom navigation bar above a Snackbar. layoutDependsOn makes CoordinatorLayout report
 * Snackbar layouts as dependencies, and onDependentViewChanged shifts the bar up to match them.
 */
package com.gmail.bigmeapps.formulafeedingandcare.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<BottomNavigationView>{

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, BottomNavigationView child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, BottomNavigationView child, View dependency) {
        // For a 48px snackbar, a translation of 48 (hidden) gives min(0, 0) = 0, and a translation
        // of 0 (shown) gives -48, lifting the bar fully.
        child.setTranslationY(Math.min(0, dependency.getTranslationY() - dependency.getHeight()));

        return true;
    }
}
