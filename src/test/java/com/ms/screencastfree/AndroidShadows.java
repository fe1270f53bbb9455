package com.ms.screencastfree;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsSpinner;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: widgets as Android runs them, in place of Robolectric's own shadows, which
 * call a spinner's selection listener at once with no row view, keep a TabHost's tabs out of
 * its TabWidget and build managed dialogs without their arguments. Named in robolectric.properties.
 */
public final class AndroidShadows {
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            return reflector(Direct.class, activity).showDialog(id, args);
        }

        @Implementation
        @Override
        protected void dismissDialog(int id) {
            reflector(Direct.class, activity).dismissDialog(id);
        }

        @Implementation
        @Override
        protected void removeDialog(int id) {
            reflector(Direct.class, activity).removeDialog(id);
        }

        @ForType(Activity.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            boolean showDialog(int id, Bundle args);

            @org.robolectric.util.reflector.Direct
            void dismissDialog(int id);

            @org.robolectric.util.reflector.Direct
            void removeDialog(int id);
        }
    }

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
