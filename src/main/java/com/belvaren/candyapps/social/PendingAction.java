/*
 * A unit of work run against a Context that can report whether it has completed.
 */
package com.belvaren.candyapps.social;

import android.content.Context;

public interface PendingAction {
    void execute(Context context);
    boolean isFinished();
}
