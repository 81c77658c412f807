/*
 * A page fragment that shows a given layout, optionally with a given background colour.
 * newInstance puts both values into the argument bundle, onCreate copies them into fields, and
 * onCreateView inflates the layout and applies the colour. The platform keeps the arguments when
 * it recreates the fragment, so the fields are always re-read from them rather than set directly.
 */
package com.dorbevia.mp4.video.downloader.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbevia.mp4.video.downloader.R;

public class SampleSlide extends Fragment {

    private int layoutResId;
    private int backgroundColor = 0;
    private int pageIndex = 0;

    /**
     * color is applied as a color value, not looked up as a resource; passing 0 keeps the
     * layout's own background.
     */
    public static SampleSlide newInstance(int layoutResId, int color) {
        SampleSlide sampleSlide = new SampleSlide();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        // The key says "colorId" but holds a colour value; onCreate reads the same key, so both
        // places must change together.
        args.putInt("colorId", color);
        sampleSlide.setArguments(args);
        return sampleSlide;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value is read only when its key is present, so a fragment built without newInstance
        // keeps the defaults: layout 0 and no colour.
        if (getArguments() != null && getArguments().containsKey("layoutResId"))
            layoutResId = getArguments().getInt("layoutResId");

        if (getArguments() != null && getArguments().containsKey("colorId"))
            backgroundColor = getArguments().getInt("colorId");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId, container, false);

        if (backgroundColor != 0){
            // When a colour is set, the inflated layout must contain a view with id main, or
            // findViewById returns null here.
            view.findViewById(R.id.main).setBackgroundColor(backgroundColor);
        }

        return view;
    }


}
