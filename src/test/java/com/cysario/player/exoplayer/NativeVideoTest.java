/*
 * Plays real video files through CoreANE's native video functions and checks events, layout,
 * scaling, texture output and the ffmpeg-based player. Two clips are made once for the class by
 * the ffmpeg command line in a temporary folder, so the tests need ffmpeg on the path. Players are
 * addressed by numeric ids in comma-separated strings such as "11,path,false". Results arrive as
 * events such as "CoreANE nativeVideo 11:metaData:320:240:2000", which give width, height and
 * duration in ms. awaitEvent lets time pass until such an event arrives.
 */
package com.cysario.player.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.cysario.host.HostTestBase;
import com.cysario.player.IJKPlayer;
import com.cysario.player.watchdog.WatchdogService;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NativeVideoTest extends HostTestBase {
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();
    /** 320x240, 2 s, video only. */
    private static String small;
    /** 160x120, 3 s, with an AAC audio track. */
    private static String tiny;

    @BeforeClass
    public static void makeVideos() throws Exception {
        small = video("small.mp4", "320x240", 2, false);
        tiny = video("tiny.mp4", "160x120", 3, true);
    }

    /**
     * Encodes the lavfi test pattern at 25 frames per second as H.264, adding an AAC sine track
     * when audio is asked; the command is split on spaces, so the folder path must contain none,
     * and a nonzero exit fails the setup.
     */
    private static String video(String name, String size, int seconds, boolean audio) throws Exception {
        File file = new File(folder.getRoot(), name);
        String command = "ffmpeg -loglevel error -f lavfi -i testsrc=size=" + size + ":rate=25"
            + (audio ? " -f lavfi -i sine -c:a aac" : "") + " -t " + seconds + " -c:v libx264 -pix_fmt yuv420p " + file;
        assertEquals(0, new ProcessBuilder(command.split(" ")).inheritIO().start().waitFor());
        return file.getPath();
    }

    /**
     * Index of the first event starting with the text, or -1; used to check the order of events
     * and the absence of one.
     */
    private int indexOf(String event) {
        for (int i = 0; i < host.events.size(); i++) {
            if (host.events.get(i).startsWith(event)) return i;
        }
        return -1;
    }

    /**
     * The cast expects the view to be a TextureView; its transform holds the scale and rotation
     * that the scale mode and location set.
     */
    private static Matrix transform(ARExoPlayerDefault player) {
        return ((TextureView) player.getPlayerView()).getTransform(null);
    }

    @Test
    public void twoNativeVideosPlayWithTheirOwnSizesAndDurations() throws Exception {
        call("init", "false false false");
        // Availability is asked for id 11 before anything is prepared.
        assertTrue(call("nativeVideoIsAvailable", "11").getAsBool());
        // The last field false selects view output; the texture test passes true.
        call("nativeVideoPrepare", "\"11," + small + ",false\"");
        call("nativeVideoPrepare", "\"12," + tiny + ",false\"");
        // Fields after the id are x, y, width, height and rotation, as the margins and sizes
        // asserted below show.
        call("nativeVideoSetLocation", "\"11,10,20,400,300,0\"");
        awaitEvent("CoreANE nativeVideo 11:metaData:320:240:2000");
        awaitEvent("CoreANE nativeVideo 12:metaData:160:120:3000");
        awaitEvent("CoreANE nativeVideo 11:preloadComplete");
        awaitEvent("CoreANE nativeVideo 12:preloadComplete");

        ARExoPlayerDefault first = ARExoPlayerDefault.getInstance(11);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) first.getPlayerView().getLayoutParams();
        // The layout takes these values only after the first frame is out, which is why they are
        // read after preloadComplete.
        assertEquals("placed once its first frame is out", 400, params.width);
        assertEquals(300, params.height);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);

        ARExoPlayerDefault second = ARExoPlayerDefault.getInstance(12);
        // Pause, volume and seek act on player 12 alone, while 11 keeps playing.
        call("nativeVideoSetPaused", "\"12,true\"");
        call("nativeVideoSetVolume", "\"12,0.5\"");
        call("nativeVideoSeek", "\"12,1000\"");
        assertFalse(second.getPlayer().getPlayWhenReady());
        assertEquals(0.5f, second.getPlayer().getVolume(), 0);
        awaitEvent("CoreANE nativeVideo 12:seek:1000");

        call("nativeVideoStop", "\"11\"");
        awaitEvent("CoreANE nativeVideo 11:stopped");
        params = (FrameLayout.LayoutParams) first.getPlayerView().getLayoutParams();
        // On stop the view shrinks back to a width of 2.
        assertEquals("shrunk again on stop", 2, params.width);

        call("nativeVideoSetPaused", "\"12,false\"");
        awaitEvent("CoreANE nativeVideo 12:complete");
        // For 12, metaData comes before complete; 11, stopped before its end, never completes.
        assertTrue(indexOf("CoreANE nativeVideo 12:metaData") < indexOf("CoreANE nativeVideo 12:complete"));
        assertEquals(-1, indexOf("CoreANE nativeVideo 11:complete"));
        call("nativeVideoRelease", "11");
        call("nativeVideoRelease", "12");
        // Release clears the instance's player field.
        assertNull(first.player);

        // A missing file ends in an error event naming the exception class.
        call("nativeVideoPrepare", "\"13,/no/such/video.mp4,false\"");
        awaitEvent("CoreANE nativeVideo 13:error:java.io.FileNotFoundException");
        call("nativeVideoRelease", "13");
    }

    @Test
    public void scaleModesStretchTheRotatedVideoToTheView() throws Exception {
        call("init", "false false false");
        // The scale mode is set before prepare, so it already applies to the first layout.
        call("nativeVideoScaleMode", "\"21,outfit\"");
        call("nativeVideoPrepare", "\"21," + small + ",false\"");
        call("nativeVideoSetLocation", "\"21,0,0,400,100,0\"");
        awaitEvent("CoreANE nativeVideo 21:preloadComplete");
        ARExoPlayerDefault player = ARExoPlayerDefault.getInstance(21);
        float[] values = new float[9];
        transform(player).getValues(values);
        // The 400x100 view is 4:1 and the 320x240 video 4:3; outfit keeps X at 1 and scales Y by
        // (400/100)/(320/240) = 3, giving 400x300, so the video fills the width and overflows the
        // height.
        assertEquals("4:1 view over 4:3 video", 3f, values[Matrix.MSCALE_Y], 1e-4);
        assertEquals(1f, values[Matrix.MSCALE_X], 1e-4);

        // With an unknown mode name and a rotation of 90, the transform must equal the matrix
        // built below.
        call("nativeVideoScaleMode", "\"21,unknown\"");
        call("nativeVideoSetLocation", "\"21,0,0,400,100,90\"");
        Matrix expected = new Matrix();
        // Scales by 320/240 along X and 240/320 along Y about the view centre (200, 50), then
        // turns 90 degrees about the same point.
        expected.postScale(320f / 240, 240f / 320, 200, 50);
        expected.postRotate(90, 200, 50);
        assertEquals("extended at 90 degrees swaps the axes", expected, transform(player));
        call("nativeVideoRelease", "21");
    }

    @Test
    public void textureModeRendersIntoTheGivenTextureAndHasNoView() throws Exception {
        call("init", "false false false");
        call("nativeVideoPrepare", "\"31," + small + ",true\"");
        // Passes the id, an object with videoWidth and videoHeight properties, and the size 320 by
        // 240.
        call("nativeVideoSetTexture", "31 {videoWidth: 0, videoHeight: 0} 320 240");
        awaitEvent("CoreANE nativeVideo 31:preloadComplete");
        // With frames going to the texture there is no view to take a bitmap from, so null comes
        // back.
        assertNull(call("nativeVideoGetBitmap", "31"));
        awaitEvent("CoreANE nativeVideo 31:complete");
        // No error event up to completion shows that rendering into the texture worked.
        assertEquals("frames went to the texture", -1, indexOf("CoreANE nativeVideo 31:error"));
        call("nativeVideoRelease", "31");
    }

    @Test
    public void textureVideoPlaysIntoTheStageTexture() throws Exception {
        call("init", "false false false");
        // The console notation builds an array whose second item is the object the extension
        // writes dimensions into; it is kept so its properties can be read back.
        FREObject command = values("[videoTexture, {videoWidth: 0, videoHeight: 0}]")[0];
        FREObject texture = ((FREArray) command).getObjectAt(1);
        // Passes the array object itself instead of its text, so the extension gets the same
        // texture object the test holds.
        host.call("CoreANE", "textureNativeVideo", command);
        call("textureNativeVideo", "[prepare, \"" + tiny + "\"]");
        call("textureNativeVideo", "[play]");
        // The texture player reports its events under id 0.
        awaitEvent("CoreANE textureNativeVideo 0:metaData:160:120:3000");
        awaitEvent("CoreANE textureNativeVideo 0:preloadComplete");
        // 300 ms of play must move the current time past 0.
        host.passTime(300);
        assertTrue(call("textureNativeVideo", "[getCurrentTime]").getAsDouble() > 0);
        // videoTextureDimensions writes 160 into videoWidth of the kept object.
        call("textureNativeVideo", "[videoTextureDimensions, 160, 120]");
        assertEquals(160, texture.getProperty("videoWidth").getAsInt());
        call("textureNativeVideo", "[stop]");
        call("textureNativeVideo", "[release]");
        // release clears the player of the single surface instance.
        assertNull(ARExoPlayerSurface.getInstance().player);
    }

    @Test
    public void aRuntimeInABackgroundThreadInitsAndPlaysThroughTheUiThread() throws Exception {
        // The runtime's calls now come from a background thread; init and playback must still take
        // effect, as the window flag, the watchdog service and the metaData event show.
        host.runtimeInBackground();
        call("init", "false false true");
        // The third init argument set gives the window the translucent status flag.
        assertTrue((host.activity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertNotNull(host.service(WatchdogService.class));
        call("nativeVideoPrepare", "\"31," + small + ",false\"");
        awaitEvent("CoreANE nativeVideo 31:metaData:320:240:2000");
    }

    @Test
    public void ffmpegVideoPlaysSeeksAndPauses() throws Exception {
        call("init", "false false false");
        // The ffmpeg player takes arrays of id, command name and arguments; scale mode and
        // location are set before prepare.
        call("ffMpegNativeVideo", "[4, scaleMode, fit]");
        call("ffMpegNativeVideo", "[4, setLocation, 0, 0, 400, 100]");
        call("ffMpegNativeVideo", "[4, prepare, \"" + small + "\"]");
        awaitEvent("CoreANE ffmpegNativeVideo 4:metaData:320:240:2000");
        awaitEvent("CoreANE ffmpegNativeVideo 4:preloadComplete");
        IJKPlayer player = IJKPlayer.getInstance(4);
        assertEquals(400, player.getPlayerView().getLayoutParams().width);
        // The 400x100 view is 4:1 and the video 4:3; fit scales X by (4/3)/4 = 1/3, so the full
        // height shows and the width narrows.
        assertEquals("fit narrows a 4:3 video in a 4:1 view", 1f / 3, player.getPlayerView().getScaleX(), 1e-4);

        call("ffMpegNativeVideo", "[4, seek, 1000]");
        call("ffMpegNativeVideo", "[4, setPaused, true]");
        awaitEvent("CoreANE ffmpegNativeVideo 4:seek:1000");
        host.passTime(100); // the player's own thread takes the pause
        // Right after the seek the time must lie in [1000, 1500) and stay the same across 300 ms
        // while paused.
        double paused = call("ffMpegNativeVideo", "[4, getCurrentTime]").getAsDouble();
        host.passTime(300);
        assertTrue(paused >= 1000 && paused < 1500);
        assertEquals("paused", paused, call("ffMpegNativeVideo", "[4, getCurrentTime]").getAsDouble(), 0);
        call("ffMpegNativeVideo", "[4, setPaused, false]");
        // Unpausing lets the clip play to its end; stop then reports stopped before release.
        awaitEvent("CoreANE ffmpegNativeVideo 4:complete");
        call("ffMpegNativeVideo", "[4, stop]");
        awaitEvent("CoreANE ffmpegNativeVideo 4:stopped");
        call("ffMpegNativeVideo", "[4, release]");
    }
}
