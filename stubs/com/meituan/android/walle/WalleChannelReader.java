// Stand-in for Walle's channel reader, which no registry here serves. It reads the channel that the
// packaging tool writes into the APK signing block: an ID-value pair with ID 0x71777777 whose value
// is a JSON object holding "channel".
package com.meituan.android.walle;

import android.content.Context;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    /**
     * The channel of the installed APK, or null when it has no signing block or no channel in it.
     */
    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            ByteBuffer pairs = signingBlockPairs(apk);
            while (pairs != null && pairs.remaining() >= 12) {
                int length = (int) pairs.getLong();
                int id = pairs.getInt();
                byte[] value = new byte[length - 4];
                pairs.get(value);
                if (id == CHANNEL_BLOCK_ID) {
                    return new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel", null);
                }
            }
        } catch (Exception e) {
            // No readable APK or no channel: the same as an unpackaged build.
        }
        return null;
    }

    /**
     * The ID-value pairs of the signing block, which ends where the central directory starts:
     * size, pairs, size again, magic.
     */
    private static ByteBuffer signingBlockPairs(RandomAccessFile apk) throws Exception {
        int tailLength = (int) Math.min(apk.length(), EOCD_MIN_SIZE + 0xFFFF);
        byte[] tail = new byte[tailLength];
        apk.seek(apk.length() - tailLength);
        apk.readFully(tail);
        ByteBuffer buffer = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = tailLength - EOCD_MIN_SIZE; i >= 0; i--) {
            if (buffer.getInt(i) != EOCD_SIGNATURE) {
                continue;
            }
            long centralDirectory = buffer.getInt(i + 16) & 0xFFFFFFFFL;
            byte[] footer = new byte[24];
            apk.seek(centralDirectory - footer.length);
            apk.readFully(footer);
            if (!SIGNING_BLOCK_MAGIC.equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            long blockSize = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN).getLong(0);
            byte[] pairs = new byte[(int) (blockSize - footer.length)];
            apk.seek(centralDirectory - blockSize);
            apk.readFully(pairs);
            return ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
        }
        return null;
    }
}
