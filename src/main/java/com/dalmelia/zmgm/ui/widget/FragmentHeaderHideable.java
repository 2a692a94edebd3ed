/*
 * Contract for fragments whose header can be hidden and shown on request, and which expose a
 * parent fragment.
 */
package com.dalmelia.zmgm.ui.widget;

import android.support.v4.app.Fragment;

public interface FragmentHeaderHideable {
    public void hideHeader();

    public void showHeader();

    public Fragment mgetParentFragment();
    
}
