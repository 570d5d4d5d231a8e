package com.cysario.player.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceView;

/**
 * Turns the asynchronous PixelCopy callback into a blocking call; one instance handles one request
 * at a time through its own monitor.
 */
public class SynchronousPixelCopy implements PixelCopy.OnPixelCopyFinishedListener
{
    private static Handler sHandler;

    /**
     * Callbacks arrive on this dedicated thread, so a caller blocked on the main thread does not
     * stop their delivery.
     */
    static
    {
        HandlerThread thread = new HandlerThread("PixelCopyHelper");
        thread.start();
        sHandler = new Handler(thread.getLooper());
    }

    /**
     * -1 until the current request's copy has finished.
     */
    private int mStatus = -1;

    public int request(Surface source, Bitmap dest)
    {
        synchronized (this)
        {
            PixelCopy.request(source, dest, this, sHandler);
            return getResultLocked();
        }
    }

    /**
     * Copies the content of the given SurfaceView into the bitmap.
     * Note that the call is synchronous: it waits for the copy result.
     * @param source view to copy from
     * @param dest bitmap to copy into
     */
    public int request(SurfaceView source, Bitmap dest)
    {
        synchronized (this)
        {
            PixelCopy.request(source, dest,this, sHandler);
            return getResultLocked();
        }
    }

    private int getResultLocked()
    {
        // The monitor is held since before the request, so its callback cannot have run yet.
        mStatus = -1;
        try
        {
            // Waits up to 250 ms; wait releases the monitor so onPixelCopyFinished can enter and
            // notify. On timeout or interrupt -1 is returned.
            this.wait(250 /*millis*/);
        }
        catch (InterruptedException e)
        {
        }

        return mStatus;
    }

    @Override
    public void onPixelCopyFinished(int copyResult)
    {
        synchronized (this)
        {
            this.mStatus = copyResult;
            this.notify();
        }
    }
}
