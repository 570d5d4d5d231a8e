/*
 * Shows the given text as a long-duration toast in the given context.
 */
package com.cysario.player.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil
{
    public static void showLongText(Context context, String text)
    {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
