// Stand-in for the maker's camera library: a preset filter built by the app; it keeps its mix
// (1 = full strength) and draws nothing of its own.
package com.momo.mcamera.filtermanager;

import project.android.imageprocessing.filter.BasicFilter;

public class MMPresetFilter extends BasicFilter {
    public float mix = 1.0f;

    public void changeMix(float mix) {
        this.mix = mix;
    }
}
