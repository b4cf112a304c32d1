/*
 * Reads flyer.bin into two static tables, cellTable and spriteTable. The file holds five sections
 * in a fixed order, each starting with a short count: quad groups, 14-short records, five-short
 * groups, cells, and three-short groups. Every section must be read in full, because each one
 * starts where the previous one ends. A group is itself a short count followed by that many
 * fixed-size entries.
 */
package unnamed;

import game.CGame;

import java.io.DataInputStream;

public final class FlyerLoader {
    public static short[][] cellTable;
    public static short[][][] spriteTable;

    public static void loadFlyer() {
        DataInputStream dis = null;
        try {
            dis = CGame.openStream("flyer.bin");
            // Only the cell and sprite tables are kept; the other sections are read and discarded.
            short quadGroupCount = dis.readShort();
            // Arrays are sized from the counts just read, so a negative count throws and ends the
            // load through the catch below.
            short[][][] quadGroups = new short[quadGroupCount][][];
            for (int i = 0; i < quadGroupCount; i++) {
                short quadCount = dis.readShort();
                short[][] quads = new short[quadCount][];
                for (int j = 0; j < quadCount; j++) {
                    quads[j] = new short[4];
                    quads[j][0] = dis.readShort();
                    quads[j][1] = dis.readShort();
                    quads[j][2] = dis.readShort();
                    quads[j][3] = dis.readShort();
                }
                quadGroups[i] = quads;
            }
            short recordGroupCount = dis.readShort();
            short[][][] recordGroups = new short[recordGroupCount][][];
            for (int i = 0; i < recordGroupCount; i++) {
                short recordCount = dis.readShort();
                short[][] records = new short[recordCount][];
                for (int j = 0; j < recordCount; j++) {
                    short[] record = new short[14];
                    record[0] = dis.readShort();
                    record[1] = dis.readShort();
                    record[2] = dis.readShort();
                    record[3] = dis.readShort();
                    record[4] = dis.readShort();
                    // A negative value is wrapped by adding 360 once, so -90 is stored as 270;
                    // values below -360 stay negative.
                    if (record[4] < 0) record[4] = (short) (record[4] + 360);
                    record[5] = dis.readShort();
                    record[6] = dis.readShort();
                    record[7] = dis.readShort();
                    record[8] = dis.readShort();
                    record[9] = dis.readShort();
                    record[10] = dis.readShort();
                    record[11] = dis.readShort();
                    record[12] = dis.readShort();
                    record[13] = dis.readShort();
                    records[j] = record;
                }
                recordGroups[i] = records;
            }
            short quintGroupCount = dis.readShort();
            short[][][] quintGroups = new short[quintGroupCount][][];
            for (int i = 0; i < quintGroupCount; i++) {
                short quintCount = dis.readShort();
                short[][] quints = new short[quintCount][];
                for (int j = 0; j < quintCount; j++) {
                    quints[j] = new short[5];
                    quints[j][0] = dis.readShort();
                    quints[j][1] = dis.readShort();
                    quints[j][2] = dis.readShort();
                    quints[j][3] = dis.readShort();
                    quints[j][4] = dis.readShort();
                }
                quintGroups[i] = quints;
            }
            short cellCount = dis.readShort();
            short[][] cells = new short[cellCount][];
            for (int i = 0; i < cellCount; i++) {
                // The stored count is in pairs, so the cell holds twice as many bytes: a count of
                // 3 reads 6 bytes.
                int len = dis.readShort() << 1;
                short[] cell = new short[len];
                for (int j = 0; j < len; j++) {
                    // Each byte is read as signed and widened, so 0xF0 becomes -16.
                    cell[j] = (short) dis.readByte();
                }
                cells[i] = cell;
            }
            // cellTable is set before the last section is read, so a failure there leaves the new
            // cells next to the previous spriteTable.
            cellTable = cells;
            short tripleGroupCount = dis.readShort();
            short[][][] tripleGroups = new short[tripleGroupCount][][];
            for (int i = 0; i < tripleGroupCount; i++) {
                short tripleCount = dis.readShort();
                short[][] triples = new short[tripleCount][];
                for (int j = 0; j < tripleCount; j++) {
                    triples[j] = new short[3];
                    triples[j][0] = dis.readShort();
                    triples[j][1] = dis.readShort();
                    triples[j][2] = dis.readShort();
                }
                tripleGroups[i] = triples;
            }
            // Each entry is a group of three-short entries, stored as read.
            spriteTable = tripleGroups;
        } catch (Exception e) {
            // A failure is only printed, and tables not yet assigned keep their previous values,
            // which are null on the first load.
            e.printStackTrace();
        } finally {
            try {
                // Close errors are ignored; this also covers dis still being null when opening the
                // stream failed.
                dis.close();
            } catch (Exception e) {
            }
        }
    }
}
