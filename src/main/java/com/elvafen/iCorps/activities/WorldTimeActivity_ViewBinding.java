/*
 * Wires a WorldTimeActivity to its views by id and later releases them. The constructor finds each
 * required view in a root view and stores it in the matching field of the activity. unbind nulls
 * those fields and drops the activity reference, so one instance can be unbound only once.
 */
package com.elvafen.iCorps.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextClock;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralavo.widget.appbar.StandardAppBar;
import com.elvafen.iCorps.R;

public class WorldTimeActivity_ViewBinding implements Unbinder{
    /**
     * Non-null only between construction and the first unbind, and unbind uses that as its guard.
     */
    private WorldTimeActivity target;

    @UiThread
    public WorldTimeActivity_ViewBinding(WorldTimeActivity target) {
        // Uses the window's decor view as the search root, so every view in the content layout can
        // be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WorldTimeActivity_ViewBinding(WorldTimeActivity target, View source) {
        this.target = target;
        // Fails at once if the id is missing or the view is not of the given class. The quoted
        // field name goes into that error message.
        target.appBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBar'",
                StandardAppBar.class);
        target.gmtClock = Utils.findRequiredViewAsType(source, R.id.gmtClock, "field 'gmtClock'", TextClock.class);
        target.easternClock = Utils.findRequiredViewAsType(source, R.id.easternClock, "field 'easternClock'", TextClock.class);
        target.centralClock = Utils.findRequiredViewAsType(source, R.id.centralClock, "field 'centralClock'", TextClock.class);
        target.mountainClock = Utils.findRequiredViewAsType(source, R.id.mountainClock, "field 'mountainClock'", TextClock.class);
        target.pacificClock = Utils.findRequiredViewAsType(source, R.id.pacificClock, "field 'pacificClock'", TextClock.class);
        target.alaskaClock = Utils.findRequiredViewAsType(source, R.id.alaskaClock, "field 'alaskaClock'", TextClock.class);
        target.hawaiiClock = Utils.findRequiredViewAsType(source, R.id.hawaiiClock, "field 'hawaiiClock'", TextClock.class);
        target.iraqClock = Utils.findRequiredViewAsType(source, R.id.iraqClock, "field 'iraqClock'", TextClock.class);
        target.afghanistanClock = Utils.findRequiredViewAsType(source, R.id.afghanistanClock, "field 'afghanistanClock'", TextClock.class);
        target.kuwaitClock = Utils.findRequiredViewAsType(source, R.id.kuwaitClock, "field 'kuwaitClock'", TextClock.class);
        target.japanClock = Utils.findRequiredViewAsType(source, R.id.japanClock, "field 'japanClock'", TextClock.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorldTimeActivity _target = target;
        // A second unbind on the same instance fails here instead of silently nulling fields
        // again.
        if (_target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the guard above holds even if a later step throws.
        target = null;

        // After this the activity's view fields are null again, as before binding.
        _target.appBar = null;
        _target.gmtClock = null;
        _target.easternClock = null;
        _target.centralClock = null;
        _target.mountainClock = null;
        _target.pacificClock = null;
        _target.alaskaClock = null;
        _target.hawaiiClock = null;
        _target.iraqClock = null;
        _target.afghanistanClock = null;
        _target.kuwaitClock = null;
        _target.japanClock = null;
    }
}
