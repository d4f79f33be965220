/*
 * Holds a computed flag for indicator values; setComputed sets it, and reset, which subclasses may
 * extend, clears it.
 */
package com.github.zaldavex.kchartlib.helper.bean;

import androidx.annotation.Keep;

@Keep
public abstract class BaseIndexEntity
{
    private boolean isComputed;
    
    public final boolean isComputed() {
        return this.isComputed;
    }
    
    public void reset() {
        this.isComputed = false;
    }
    
    public final void setComputed(final boolean isComputed) {
        this.isComputed = isComputed;
    }
}
