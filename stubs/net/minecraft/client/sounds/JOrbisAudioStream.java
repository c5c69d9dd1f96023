// Stand-in for Minecraft's net.minecraft.client.sounds.JOrbisAudioStream: an Ogg Vorbis stream
// decoded through com.jcraft.jorbis into 16-bit signed little-endian PCM.
package net.minecraft.client.sounds;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

/**
 * Offers whole-stream decoding through readAll, which keeps all the PCM in memory, rather than
 * Minecraft's reads of a requested size. The constructor checks the headers. Packets that Jogg
 * reports as holes are skipped. close releases the decoder state and the input.
 */
public class JOrbisAudioStream implements AutoCloseable {
    private static final int CHUNK = 4096;

    private final InputStream input;
    private final SyncState syncState = new SyncState();
    private final StreamState streamState = new StreamState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private final Info info = new Info();
    private final Comment comment = new Comment();
    private final DspState dspState = new DspState();
    private final Block block = new Block(dspState);
    private final AudioFormat format;

    /**
     * Reads the three Vorbis header packets; a stream that is not Ogg Vorbis throws.
     */
    public JOrbisAudioStream(InputStream input) throws IOException {
        this.input = input;
        syncState.init();
        info.init();
        comment.init();
        if (!nextPage()) {
            throw new IOException("not an Ogg stream");
        }
        streamState.init(page.serialno());
        streamState.pagein(page);
        int headers = 0;
        while (headers < 3) {
            int result = streamState.packetout(packet);
            if (result == 0) {
                if (!nextPage()) {
                    throw new IOException("Ogg Vorbis headers end early");
                }
                streamState.pagein(page);
                continue;
            }
            if (result < 0 || info.synthesis_headerin(comment, packet) < 0) {
                throw new IOException("not an Ogg Vorbis stream");
            }
            headers++;
        }
        dspState.synthesis_init(info);
        block.init(dspState);
        format = new AudioFormat(info.rate, 16, info.channels, true, false);
    }

    public AudioFormat getFormat() {
        return format;
    }

    /**
     * Decodes the rest of the stream; samples are interleaved by channel and clamped to 16 bits.
     */
    public ByteBuffer readAll() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        float[][][] pcmOut = new float[1][][];
        int[] offsets = new int[info.channels];
        while (true) {
            int result = streamState.packetout(packet);
            if (result == 0) {
                if (!nextPage()) {
                    break;
                }
                streamState.pagein(page);
                continue;
            }
            if (result < 0) {
                continue;
            }
            if (block.synthesis(packet) == 0) {
                dspState.synthesis_blockin(block);
            }
            int samples;
            while ((samples = dspState.synthesis_pcmout(pcmOut, offsets)) > 0) {
                float[][] pcm = pcmOut[0];
                for (int i = 0; i < samples; i++) {
                    for (int channel = 0; channel < info.channels; channel++) {
                        int value = Math.round(pcm[channel][offsets[channel] + i] * 32767.0f);
                        value = Math.max(-32768, Math.min(32767, value));
                        out.write(value & 0xFF);
                        out.write((value >> 8) & 0xFF);
                    }
                }
                dspState.synthesis_read(samples);
            }
        }
        return ByteBuffer.wrap(out.toByteArray());
    }

    @Override
    public void close() throws IOException {
        streamState.clear();
        block.clear();
        dspState.clear();
        info.clear();
        syncState.clear();
        input.close();
    }

    /**
     * Fills the sync buffer until a whole page is out; false at the end of the input.
     */
    private boolean nextPage() throws IOException {
        while (true) {
            int result = syncState.pageout(page);
            if (result == 1) {
                return true;
            }
            if (result == 0) {
                int index = syncState.buffer(CHUNK);
                int read = input.read(syncState.data, index, CHUNK);
                if (read <= 0) {
                    return false;
                }
                syncState.wrote(read);
            }
        }
    }
}
