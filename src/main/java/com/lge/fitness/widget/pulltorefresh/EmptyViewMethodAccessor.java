/*
 * Declares two methods that each accept a View to act as an empty view.
 */
package com.lge.fitness.widget.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);
}
