/*
 * Stand-in for the vendor's BCM22 Bluetooth adapter (a device), for its firmware update only: it
 * answers the $-commands that the app sends, takes a new firmware in 1024-byte blocks after
 * "r" (FOTA_START), answers each block with its CRC-32/MPEG-2 and, once its application area is
 * full, with FIRMWARE_UPDATE_COMPLETE; "$v" then reports the version that the new image carries
 * at its start ("FW:x.y.z"). It gives out no access key and accepts no unlock code.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Bcm22Adapter {

    public static final int BLOCK = 1024;
    /** The application area, in blocks. */
    public final int blocks;
    public volatile String version = "1.0.1";
    /** Stops answering after this many blocks (a link lost mid-update); -1 never. */
    public volatile int silentAfter = -1;
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();

    public Bcm22Adapter(int blocks) {
        this.blocks = blocks;
    }

    /** Serves one link until its input ends. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        boolean fota = false;
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1; ) {
            if (fota) {
                byte[] block = new byte[BLOCK];
                block[0] = (byte) c;
                for (int n = 1; n < BLOCK; n += in.read(block, n, BLOCK - n)) ;
                int count = image.size() / BLOCK + 1;
                received.add("BLOCK " + count);
                if (silentAfter >= 0 && count > silentAfter) continue;
                image.write(block);
                String reply = String.format("BLOCK_CRC:%08X", crc32Mpeg2(block));
                if (count == blocks) {
                    fota = false;
                    version = new String(image.toByteArray(), 3, 5, StandardCharsets.US_ASCII);
                    reply += " FIRMWARE_UPDATE_COMPLETE";
                }
                write(out, reply);
                continue;
            }
            if (c != '\r') {
                line.append((char) c);
                continue;
            }
            String cmd = line.toString().trim();
            line.setLength(0);
            received.add(cmd);
            if (cmd.equals("$v")) write(out, "FW:" + version + " ENC:1");
            else if (cmd.equals("$@")) write(out, "g");
            else if (cmd.equals("r")) {
                image.reset();
                fota = true;
                write(out, "FOTA_START");
            } else if (cmd.equals("$Z#")) write(out, "ENTER_ACCESS");
            else write(out, "?");
        }
    }

    private static void write(OutputStream out, String reply) throws IOException {
        out.write((reply + "\r").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /**
     * CRC-32/MPEG-2 (polynomial 04C11DB7, initial FFFFFFFF, no reflection, no final XOR) over the
     * block taken as little-endian 32-bit words, the way the adapter's CRC unit reads its memory.
     */
    static long crc32Mpeg2(byte[] data) {
        int crc = 0xFFFFFFFF;
        for (int n = 0; n < data.length; n++) {
            crc ^= (data[n - n % 4 + 3 - n % 4] & 0xFF) << 24;
            for (int i = 0; i < 8; i++) crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        return crc & 0xFFFFFFFFL;
    }
}
