// Stand-in for the video cameras behind the video module's linkage calls: see the class comment below.
package com.zk.vid.camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.zk.vid.entity.VidChannel;

/**
 * Stand-in for the video cameras (and their recorders) behind the video module's linkage
 * calls. No camera is reached: a capture is a small generated PNG whose pattern depends on the
 * channel and the moment; a recording is accepted unless the channel is still recording an
 * earlier one, and only its id and end are remembered (in memory); the live view address names
 * the channel.
 */
public final class VidCameraStandIn {

    private static final int WIDTH = 160;

    private static final int HEIGHT = 120;

    /** Channel id to the time (ms) its current recording ends. */
    private static final Map<Integer, Long> RECORDING_UNTIL = new ConcurrentHashMap<Integer, Long>();

    private VidCameraStandIn() {
    }

    /** A picture of the channel, as PNG bytes. */
    public static byte[] capture(VidChannel channel) throws IOException {
        long now = System.currentTimeMillis();
        int base = channel.getId() == null ? 0 : channel.getId() * 47;
        int shift = (int) ((now / 1000) % 256);
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int r = (base + x) & 0xff;
                int g = (shift + y * 2) & 0xff;
                int b = (base + shift + x + y) & 0xff;
                image.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Starts recording seconds of video on the channel; the id of the recording, or null when
     * the channel is still busy with an earlier one.
     */
    public static String record(VidChannel channel, int seconds) {
        long now = System.currentTimeMillis();
        Long until = RECORDING_UNTIL.get(channel.getId());
        if (until != null && until > now) {
            return null;
        }
        RECORDING_UNTIL.put(channel.getId(), now + Math.max(seconds, 0) * 1000L);
        return UUID.randomUUID().toString();
    }

    /** Address of the live view of the channel. */
    public static String liveViewUrl(VidChannel channel) {
        return "rtsp://127.0.0.1/standin/channel/" + channel.getId() + "/" + channel.getChannelNo();
    }
}
