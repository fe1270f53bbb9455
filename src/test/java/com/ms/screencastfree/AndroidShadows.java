package com.ms.screencastfree;

import android.widget.AbsSpinner;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: widgets as Android runs them, in place of Robolectric's own shadows, which
 * call a spinner's selection listener at once with no row view and keep a TabHost's tabs out of
 * its TabWidget. Named in robolectric.properties.
 */
public final class AndroidShadows {
    @Implements(AbsSpinner.class)
    public static class Spinner extends ShadowAdapterView {
    }

    @Implements(TabHost.class)
    public static class Tabs extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpec {
    }
}
