// Stand-in for the native face SDK behind StreamHandler (libfacesdk_cysario, an engine that cannot
// be had here), as a Robolectric shadow of its natives. It keeps honest state: initialisation
// (which fails when the configuration path does not exist), channels, settings, the person
// database, frames (their size checked against width * height * bytes per pixel) and snapshots.
// It detects no faces: tracks exist only where a caller adds them with addTrack / addImageTrack.
package ru.welreria.facesdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(StreamHandler.class)
public class ShadowStreamHandler {
    private static final int FORMAT_RGB = 0;

    static final class Channel {
        final List<StreamHandler.InfoSnapshot.TrackInfo> tracks = new ArrayList<>();
        StreamHandler.Settings settings;
        long frames;
        long dropped;
        long lastTimestamp;
        long width;
        long height;
    }

    private static boolean initialized;
    private static boolean imageChannel;
    private static String lastError = "";
    private static int processingThreads;
    private static long snapshots;
    private static StreamHandler.Settings settings;
    private static final Map<Long, Channel> channels = new LinkedHashMap<>();
    private static final Map<Long, StreamHandler.PersonInfo> persons = new LinkedHashMap<>();
    private static final List<StreamHandler.InfoSnapshot.TrackInfo> imageTracks = new ArrayList<>();

    /**
     * Robolectric runs this empty body in place of StreamHandler's own static initializer, so none
     * of that initializer's code runs when the class loads.
     */
    @Implementation
    protected static void __staticinitializer__() {
    }

    /** A track that the engine holds for the channel from now on (there is no detector). */
    public static synchronized void addTrack(long channelId, StreamHandler.InfoSnapshot.TrackInfo track) {
        channels.get(channelId).tracks.add(track);
    }

    /** A face that the engine finds in every still image from now on. */
    public static synchronized void addImageTrack(StreamHandler.InfoSnapshot.TrackInfo track) {
        imageTracks.add(track);
    }

    public static synchronized Map<Long, StreamHandler.PersonInfo> persons() {
        return new HashMap<>(persons);
    }

    private static int error(String message) {
        lastError = message;
        return -1;
    }

    @Implementation
    protected static synchronized int Init(String configurationSource) {
        if (configurationSource == null || !new File(configurationSource).exists()) {
            return error("configuration not found: " + configurationSource);
        }
        initialized = true;
        return 0;
    }

    @Implementation
    protected static synchronized int InitImageChannel(float frThreshold) {
        if (!initialized) {
            return error("not initialized");
        }
        imageChannel = true;
        return 0;
    }

    @Implementation
    protected static synchronized int InitChannel(long channelId) {
        if (!initialized) {
            return error("not initialized");
        }
        Channel channel = new Channel();
        channel.settings = settings;
        channels.put(channelId, channel);
        return 0;
    }

    @Implementation
    protected static synchronized int Unload() {
        initialized = false;
        imageChannel = false;
        channels.clear();
        persons.clear();
        return 0;
    }

    @Implementation
    protected static synchronized int UnloadImageChannel() {
        imageChannel = false;
        return 0;
    }

    @Implementation
    protected static synchronized int UnloadChannel(long channelId) {
        return channels.remove(channelId) == null ? error("no channel " + channelId) : 0;
    }

    @Implementation
    protected static synchronized String GetLastFaceSDKError() {
        return lastError;
    }

    @Implementation
    protected static synchronized StreamHandler.Status GetStatus() {
        StreamHandler.Status status = new StreamHandler.Status();
        status.channels = channels.size();
        status.db_size = persons.size();
        status.processing_threads = processingThreads;
        status.frame_queue_lengths = new HashMap<>();
        for (Long id : channels.keySet()) {
            status.frame_queue_lengths.put(id, 0);
        }
        return status;
    }

    /** As FaceRecognition calls it: (channel, image, width, height, format, timestamp). */
    @Implementation
    protected static synchronized int ProcessFrameExt(long channelId, byte[] image, long width, long height, long format, long timestamp) {
        Channel channel = channels.get(channelId);
        if (channel == null) {
            return error("no channel " + channelId);
        }
        long size = width * height * (format == FORMAT_RGB ? 3 : 4);
        if (image == null || image.length < size) {
            channel.dropped++;
            return error("frame of " + (image == null ? 0 : image.length) + " bytes, " + size + " expected");
        }
        channel.frames++;
        channel.width = width;
        channel.height = height;
        channel.lastTimestamp = timestamp;
        return 0;
    }

    @Implementation
    protected static synchronized StreamHandler.InfoSnapshot.TrackInfo[] ProcessImage(byte[] image, long width, long height) {
        if (!imageChannel || image == null || image.length < width * height * 3) {
            error(imageChannel ? "image of " + (image == null ? 0 : image.length) + " bytes" : "no image channel");
            return new StreamHandler.InfoSnapshot.TrackInfo[0];
        }
        return imageTracks.toArray(new StreamHandler.InfoSnapshot.TrackInfo[0]);
    }

    @Implementation
    protected static synchronized StreamHandler.InfoSnapshot GetInfo(long channelId) {
        Channel channel = channels.get(channelId);
        if (channel == null) {
            return null;
        }
        StreamHandler.InfoSnapshot snapshot = new StreamHandler.InfoSnapshot();
        snapshot.channel_id = channelId;
        snapshot.snapshot_id = ++snapshots;
        snapshot.last_frame_timestamp = channel.lastTimestamp;
        snapshot.dropped_frames = new long[]{channel.dropped};
        snapshot.tracks = channel.tracks.toArray(new StreamHandler.InfoSnapshot.TrackInfo[0]);
        return snapshot;
    }

    @Implementation
    protected static synchronized int AddPersonsToAllChannels(StreamHandler.PersonInfo[] infos) {
        if (!initialized) {
            return error("not initialized");
        }
        for (StreamHandler.PersonInfo person : infos) {
            persons.put(person.person_id, person);
        }
        return 0;
    }

    @Implementation
    protected static synchronized int RemovePersonsFromAllChannels(long[] ids) {
        for (long id : ids) {
            persons.remove(id);
        }
        return 0;
    }

    @Implementation
    protected static synchronized int ClearDatabaseForAllChannels() {
        persons.clear();
        return 0;
    }

    @Implementation
    protected static synchronized int ClearTracks(long channelId) {
        Channel channel = channels.get(channelId);
        if (channel == null) {
            return error("no channel " + channelId);
        }
        channel.tracks.clear();
        return 0;
    }

    @Implementation
    protected static synchronized int AddPersons(StreamHandler.PersonInfo[] infos, long channelId) {
        return AddPersonsToAllChannels(infos);
    }

    @Implementation
    protected static synchronized int RemovePersons(long[] ids, long channelId) {
        return RemovePersonsFromAllChannels(ids);
    }

    @Implementation
    protected static synchronized int ClearDatabase(long channelId) {
        return ClearDatabaseForAllChannels();
    }

    @Implementation
    protected static synchronized int SetNumProcessingThreads(int num) {
        processingThreads = num;
        return 0;
    }

    @Implementation
    protected static synchronized int ApplySettings(long channelId, StreamHandler.Settings value) {
        Channel channel = channels.get(channelId);
        if (channel == null) {
            return error("no channel " + channelId);
        }
        channel.settings = value;
        return 0;
    }

    @Implementation
    protected static synchronized int ApplySettingsToAllChannels(StreamHandler.Settings value) {
        settings = value;
        for (Channel channel : channels.values()) {
            channel.settings = value;
        }
        return 0;
    }

    @Implementation
    protected static synchronized StreamHandler.Settings GetSettings(long channelId) {
        Channel channel = channels.get(channelId);
        return channel == null ? settings : channel.settings;
    }
}
