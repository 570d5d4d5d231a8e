/*
 * Supplies the app's main Activity to whoever holds it.
 */
package com.cysario.player.utils;

import android.app.Activity;

public interface IActivityHolder {
    Activity getMainActivity();
}
