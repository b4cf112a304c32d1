/*
 * Reads frame definition records from a stream into the static definitions table, keeping only
 * each record's index and skipping every other field so the stream stays aligned.
 */
package unnamed;

import java.io.DataInputStream;

public final class FrameDef {
    public static FrameDef[] definitions = new FrameDef[127];
    public static int lastIndex = -1;
    public short flags;

    public static void loadDefinitions(DataInputStream in) {
        try {
            // Layout per record: index byte, one skipped byte, four UTF strings, then four
            // optional blocks each guarded by a byte equal to 1.
            int count = in.readShort();

            for(int i = 0; i < count; i++) {
                byte idx = in.readByte();
                in.readByte();
                // The index byte is signed and must lie in 0 to 126 for this table.
                definitions[idx] = new FrameDef();
                in.readUTF();
                in.readUTF();
                in.readUTF();
                in.readUTF();
                if (in.readByte() == 1) {
                    in.readShort();
                    in.readByte();
                    in.readShort();
                }

                if (in.readByte() == 1) {
                    in.readShort();
                    in.readByte();
                    in.readShort();
                }

                if (in.readByte() == 1) {
                    in.readShort();
                    in.readShort();
                }

                if (in.readByte() == 1) {
                    in.readShort();
                    in.readShort();
                }
            }
        } catch (Throwable t) {
            // Stream errors escape this method, which declares none, as their original type.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
