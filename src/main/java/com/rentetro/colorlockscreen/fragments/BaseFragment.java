/*
 * Base for fragments that supply only a layout id. onAttach keeps the host as an
 * AppCompatActivity, and onCreateView inflates getLayout() into the shared view field.
 * startAddToBackStack puts a fragment over the activity's content view under a back-stack entry
 * named after its class.
 */
package com.rentetro.colorlockscreen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * A screen shown over the current activity: the root view is inflated from getLayout().
 */
public abstract class BaseFragment extends Fragment {
    protected AppCompatActivity activity;
    protected View view;

    public abstract int getLayout();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host is not an AppCompatActivity.
        activity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(getLayout(), container, false);
        return view;
    }

    /**
     * Adds the fragment over the activity's content; back removes it again.
     */
    public static void startAddToBackStack(AppCompatActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }
}
