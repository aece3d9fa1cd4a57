/*
 * Stands in for the phone's TabHost clearing its tabs: on a phone clearAllTabs drops every tab and
 * its indicator. Robolectric's TabHost keeps its own list of the tabs and their indicators after
 * clearAllTabs, so tabs built again sit behind the old ones and a tab index picks an old tab; this
 * shadow drops them as the phone does.
 */
package com.lge.fitness.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.widget.TabHost;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TabHost.class)
public class ShadowPhoneTabHost extends ShadowTabHost {
    @RealObject
    private TabHost host;

    @Implementation
    protected void clearAllTabs() {
        List<TabHost.TabSpec> tabs = ReflectionHelpers.getField(this, "tabSpecs");
        for (TabHost.TabSpec tab : tabs) {
            View indicator = ((ShadowTabSpec) Shadow.extract(tab)).getIndicatorAsView();
            if (indicator != null) {
                host.removeView(indicator);
            }
        }
        tabs.clear();
        reflector(TabHostReflector.class, host).clearAllTabs();
    }

    @ForType(TabHost.class)
    interface TabHostReflector {
        @Direct
        void clearAllTabs();
    }
}
