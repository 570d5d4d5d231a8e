/*
 * Callback run on MetricsUtil's worker thread when a collect run ends or gets no context.
 */
package com.cysario.player.utils;

public interface MetricsUtilListener {
    void onCacheAvailable();
}
