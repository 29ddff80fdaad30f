/*
 * Slides are created through newInstance, which stores the layout id in the fragment's arguments,
 * and onCreateView inflates that layout.
 */
package com.valtavex.valtavex_encyclopedie.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One slide of the intro: shows the layout it was made with.
 */
public class IntroSlideFragment extends Fragment {
    private static final String ARG_LAYOUT_RES_ID = "layoutResId";

    public static IntroSlideFragment newInstance(int layoutResId) {
        IntroSlideFragment fragment = new IntroSlideFragment();
        Bundle args = new Bundle();
        // Arguments survive the framework recreating the fragment, unlike a constructor parameter
        // or a field.
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT_RES_ID), container, false);
    }
}
