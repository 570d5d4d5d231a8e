// Part of the host: ImageReader as the host's camera and screen capture feed it. They are devices:
// their frames come from the host (HostCameraImage), not from the machine's native graphics, so
// the reader is Robolectric's plain Java one in both graphics modes.
package com.cysario.host;

import android.media.ImageReader;

import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.ShadowPicker;
import org.robolectric.shadows.ShadowImageReader;

@Implements(value = ImageReader.class, shadowPicker = HostImageReader.Picker.class)
public class HostImageReader extends ShadowImageReader {

    /** The same reader in both graphics modes. */
    public static final class Picker implements ShadowPicker<ShadowImageReader> {
        @Override
        public Class<? extends ShadowImageReader> pickShadowClass() {
            return HostImageReader.class;
        }
    }
}
