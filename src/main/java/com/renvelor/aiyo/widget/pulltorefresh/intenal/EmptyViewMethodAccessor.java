/*
 * Declares two ways to set a list's empty view: internal and public.
 */
package com.renvelor.aiyo.widget.pulltorefresh.intenal;

import android.view.View;

public interface EmptyViewMethodAccessor
{
    public void setEmptyViewInternal(View emptyView);
    public void setEmptyView(View emptyView);
}
