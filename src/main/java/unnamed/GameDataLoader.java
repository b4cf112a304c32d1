/*
 * Reads the packed resource /bin/gameData.bin into static tables of strings and shorts that other
 * code reads directly, and also holds some fixed text tables built into the class. load opens the
 * stream and reads past a leading offset table. It then passes the same DataInputStream to
 * readStringTables and the seven readSkillBlock methods in a fixed order. The file has no markers
 * between sections, so each reader starts where the previous one stopped, and the call order must
 * match the file layout. readStringTables sets eCount, which readSkillBlockE later uses to size
 * frameRects, so it has to run first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Every member is static, and each table stays null until load has run the reader that fills it.
 */
public final class GameDataLoader {
    /**
     * Filled by readSkillBlockD; each row is replaced by an array whose length comes from the
     * stream, so the 8 used when the outer array is created does not limit it.
     */
    private static short[][] firstSkillPoints;
    /**
     * Filled by readSkillBlockD from a stored pair count, so every row has an even length.
     */
    private static short[][] secondSkillPoints;

    /**
     * skillRanges, skillPoints and skillSlotList are filled by readSkillBlockE, one row per entry
     * of that block. Rows hold 15 and 5 values, and skillSlotList rows always have even lengths.
     */
    private static short[][] skillRanges;
    private static short[][] skillPoints;
    private static short[][] skillSlotList;

    /**
     * passiveStats and the three passive lists are filled by readSkillBlockF; each passiveStats
     * row holds two values, and each list row takes its length from a short in the stream.
     */
    private static short[][] passiveStats;
    private static short[][] passiveListA;
    private static short[][] passiveListB;
    private static short[][] passiveListC;

    /**
     * auraStats and the two aura lists come from readSkillBlockG; each auraStats row holds 16
     * values.
     */
    private static short[][] auraStats;
    private static short[][] auraListA;
    private static short[][] auraListB;

    /**
     * Four string tables read in this order by readStringTables, each preceded by a one-byte
     * count.
     */
    private static String[] stringTableE;
    private static String[] stringTableF;
    private static String[] stringTableG;
    private static String[] stringTableH;

    /**
     * Counts kept from readStringTables; eCount also fixes the middle dimension of frameRects, and
     * hCount equals the number of rows in stageBounds.
     */
    private static int eCount;
    private static int gCount;
    private static int hCount;

    /**
     * Four shorts per entry of stringTableH, read right after that entry's string, so
     * stageBounds[i] pairs with stringTableH[i].
     */
    public static short[][] stageBounds;
    /**
     * Indexed by entry of readSkillBlockE, then frame, then four shorts; the frame dimension is
     * eCount wide, and only the first subCount frames of each entry are read, so later frames stay
     * zero.
     */
    public static short[][][] frameRects;

    /**
     * Filled by readSkillBlockA together with firstSkillText (three strings per entry) and
     * firstSkillStats (twelve shorts per entry), all indexed by the same entry number.
     */
    public static short[][] firstSkillList;

    public static String[][] firstSkillText;

    public static short[][] firstSkillStats;

    /**
     * Filled by readSkillBlockA rather than readSkillBlockB, from a doubled pair count, so each
     * row has an even length.
     */
    public static short[][] secondSkillList;

    /**
     * secondSkillText and secondSkillStats (nine shorts per entry) are filled by readSkillBlockB
     * and share its entry count.
     */
    public static String[][] secondSkillText;

    public static short[][] secondSkillStats;

    /**
     * Filled by readSkillBlockB with a one-byte length per row.
     */
    public static short[][] thirdSkillList;

    /**
     * thirdSkillText and thirdSkillStats (eight shorts per entry) come from readSkillBlockC.
     */
    public static String[][] thirdSkillText;

    public static short[][] thirdSkillStats;

    /**
     * Filled by readSkillBlockC with a one-byte length per row.
     */
    public static short[][] fourthSkillList;

    /**
     * Filled by readSkillBlockD; only column 0 of each row is read, so column 1 stays null.
     */
    private static String[][] fourthSkillText;

    /**
     * Filled by readSkillBlockE, one byte-length list per entry.
     */
    public static short[][] fifthSkillList;

    private static String[][] fifthSkillText;

    /**
     * Filled by readSkillBlockA, read first among that entry's three lists.
     */
    private static short[][] sixthSkillList;

    private static String[][] sixthSkillText;

    /**
     * Filled by readSkillBlockB, read before thirdSkillList for the same entry.
     */
    private static short[][] seventhSkillList;

    private static String[][] seventhSkillText;

    /**
     * Filled by readSkillBlockC from a doubled pair count.
     */
    private static short[][] eighthSkillList;

    /**
     * Five rows of three strings each, fixed in the class rather than read from the data file.
     */
    public static final String[][] skillDescriptions = new String[][]{{ "\u50b2\u6162\u51b2\u51fb|\u5c06\u80fd\u91cf\u704c\u6ce8\u4e8e\u624b\u81c2\uff0c\u5bf9\u654c\u4eba\u9020\u6210\u5927\u91cf\u4f24\u5bb3\u3002", "\u5149\u80fd\u70ae|\u50b2\u6162\u4e4b\u624b\u53d8\u5f62\u6210\u7c92\u5b50\u5149\u80fd\u70ae\u5bf9\u524d\u65b9\u53d1\u5c04\u51fa\u70ed\u80fd\u5149\u7ebf\u3002", "\u5149\u73af\u6548\u679c|\u50b2\u6162\u4e4b\u624b\u2014\u2014\u751f\u547d\u589e\u52a0&8\u79d2\u5185\u83b7\u5f97\u8840\u91cf\u3002" }, { "\u6b7b\u4ea1\u4e4b\u63e1|\u624b\u81c2\u53d8\u957f\u5e76\u4ee5\u7535\u6d41\u8fdb\u884c\u653b\u51fb\u3002", "\u4ea4\u53c9\u706b\u529b|\u5b99\u65af\u590d\u751f\u8fdb\u884c\u5f3a\u529b\u7684\u4e09\u8fde\u51fb\u3002", "\u5149\u73af\u6548\u679c|\u5b99\u65af\u4e4b\u81c2\u2014\u2014\u80fd\u91cf\u589e\u52a0&8\u79d2\u5185\u83b7\u5f97\u56de\u84dd\u6548\u679c\u3002" }, { "\u81f4\u6b7b\u4e00\u51fb|\u624b\u81c2\u53d8\u4e3a\u6781\u5149\u5251\uff0c\u5bf9\u5927\u8303\u56f4\u9020\u6210\u4f24\u5bb3\u3002", "\u91ce\u86ee\u51b2\u649e|\u7528\u80a9\u8180\u5bf9\u654c\u4eba\u8fdb\u884c\u591a\u6b21\u51b2\u649e\u3002", "\u5149\u73af\u6548\u679c|\u5149\u80fd\u4e4b\u89e6\u2014\u2014\u66b4\u51fb\u589e\u52a0&8\u79d2\u5185\u83b7\u5f97\u66b4\u51fb\u51e0\u7387\u3002" }, { "\u81f4\u547d\u65cb\u8f6c|\u5927\u5a01\u529b\u7684\u8f6c\u52a8\u5bf9\u5468\u56f4\u7684\u654c\u4eba\u9020\u6210\u4f24\u5bb3\uff0c\u53ef\u63a7\u5236\u3002", "\u5927\u707e\u96be|\u8df3\u5728\u7a7a\u4e2d\u91ca\u653e\u5927\u5a01\u529b\u7684\u51b2\u51fb\u6ce2\u3002", "\u5149\u73af\u6548\u679c|  \u94c1\u6307\u864e\u2014\u2014\u653b\u51fb\u589e\u52a0&8\u79d2\u5185\u83b7\u5f97\u653b\u51fb\u589e\u52a0\u3002" }, { " \u7edd\u5730\u8f70\u70b8|\u5bf9\u4e00\u6761\u7ebf\u4e0a\u7684\u654c\u4eba\u6765\u56de\u780d\u6740\u3002", " \u6740\u622e\u6267\u7167|\u9690\u8eab\u4e8e\u9ed1\u6697\u4e2d\uff0c\u5bf9\u654c\u4eba\u8fdb\u884c\u6697\u6740\u3002", "\u5149\u73af\u6548\u679c|  \u65a9\u9996\u8005\u2014\u2014\u81f4\u6b7b\u589e\u52a0&8\u79d2\u5185\u83b7\u5f97\u65a9\u6740\u6548\u679c(\u8840\u91cf\u5728" } };
    /**
     * Eight fixed strings, independent of load.
     */
    public static final String[] tips = new String[]{ "\u8bb0\u4f4f\uff0c\u7279\u6b8a\u653b\u51fb\u6bd4\u666e\u901a\u653b\u51fb\u5f3a\u5f88\u591a\uff0c\u53ea\u6d88\u8017\u5f88\u5c11\u7684\u80fd\u91cf\u3002", "\u6bcf\u79cd\u624b\u81c2\u6709\u4e0d\u540c\u7684\u653b\u51fb\u65b9\u5f0f\uff0c\u5fc5\u6740\u6548\u679c\u548c\u5149\u73af\u6548\u679c\u3002", "\u53ea\u6709\u9009\u62e9\u5173\u5361\u524d\u624d\u80fd\u5347\u7ea7\u624b\u81c2\u548c\u5347\u7ea7\u6280\u80fd\u3002", "\u5149\u73af\u6548\u679c\u662f\u6bcf\u79cd\u624b\u81c2\u7279\u6709\u7684\u89e6\u53d1\u5c5e\u6027\u3002", "\u4f7f\u7528\u7279\u6b8a\u653b\u51fb\u65f6\u6709\u51e0\u7387\u80fd\u89e6\u53d1\u5149\u73af\u6548\u679c\u3002\u6bcf\u79cd\u624b\u81c2\u5149\u73af\u6548\u679c\u4e0d\u540c\u3002", "\u8fde\u51fb\u6570\u53ea\u6709\u5728\u4f60\u88ab\u51fb\u4e2d\u65f6\u624d\u4f1a\u6d88\u5931\u3002", "\u88ab\u654c\u4eba\u5305\u56f4\u65f6\uff0c\u8dd1\u5f00\u624d\u662f\u660e\u667a\u4e4b\u4e3e\u3002", "\u70b9\u51fb\u5de6\u4e0a\u89d2\u7684\u5934\u50cf\u4fbf\u4f1a\u8fdb\u5165\u5c5e\u6027\u754c\u9762\u3002" };
    /**
     * Three fixed strings, independent of load.
     */
    public static final String[] slotTexts = new String[]{ "\u6b64\u5b58\u6863\u5c1a\u672a\u4f7f\u7528\uff01", "\u5b58\u6863\u8bb0\u5f55:",
            "\u65f6\u95f4\uff1a" };
    /**
     * Eleven fixed strings, independent of load.
     */
    public static final String[] gemPrompts = new String[]{ "\u60a8\u53ef\u901a\u8fc7\u4ee5\u4e0b\u65b9\u5f0f\u5f97\u5230\u94bb\u77f3\uff1f",
            "\u60a8\u53ef\u4ee5\u6d88\u8017---\u9897\u94bb\u77f3\u5f00\u542f\u6b64\u5173\u5361\uff1f",
            "\u4e3b\u89d2\u5df2\u7ecf\u9635\u4ea1\uff01\u662f\u5426\u6d88\u8d39---\u9897\u94bb\u77f3\u6765\u8ba9\u4e3b\u89d2\u6ee1\u751f\u547d\u539f\u5730\u590d\u6d3b\uff1f",
            "\u6d88\u8017---\u9897\u94bb\u77f3\uff0c\u8d2d\u4e702000\u91d1\u5e01\uff1f",
            "\u6d88\u8017---\u9897\u94bb\u77f3\uff0c\u5f00\u542f\u6e38\u620f\u53cc\u500d\u7ecf\u9a8c\uff1f",
            "\u6d88\u8017---\u9897\u94bb\u77f3\uff0c\u5f00\u542f\u6e38\u620f\u53cc\u500d\u91d1\u5e01\uff1f",
            "\u6d88\u8017---\u9897\u94bb\u77f3\uff0c\u7acb\u523b\u63d0\u5347\u4e3b\u89d2\u7b49\u7ea73\u7ea7\uff1f",
            "\u6d88\u8017---\u9897\u94bb\u77f3\uff0c\u5f00\u542f\u624b\u81c2\u5b99\u65af\u4e4b\u81c2\uff1f",
            "\u6d88\u8017---\u9897\u94bb\u77f3\uff0c\u5f00\u542f\u624b\u81c2\u5149\u80fd\u4e4b\u89e6\uff1f",
            "\u6d88\u8017---\u9897\u94bb\u77f3\uff0c\u5f00\u542f\u624b\u81c2\u94c1\u6307\u864e\uff1f",
            "\u6d88\u8017---\u9897\u94bb\u77f3\uff0c\u5f00\u542f\u624b\u81c2\u65a9\u9996\u8005\uff1f" };
    /**
     * Eleven entries, the same count as gemPrompts.
     */
    public static final String[] purchaseMessages = new String[]{ "", "", "",
            "\u91d1\u5e01\u8d2d\u4e70\u6210\u529f\uff0c\u5f53\u524d\u91d1\u5e01\u4f59\u989d\u4e3a",
            "\u53cc\u500d\u7ecf\u9a8c\u6210\u529f\u5f00\u542f\uff0c\u6e38\u620f\u4e2d\u83b7\u5f97\u7684\u7ecf\u9a8c\u503c\u63d0\u9ad8\u81f3200%\uff01",
            "\u53cc\u500d\u91d1\u5e01\u6210\u529f\u5f00\u542f\uff0c\u6e38\u620f\u4e2d\u83b7\u5f97\u7684\u91d1\u5e01\u63d0\u9ad8\u81f3200%\uff01",
            "\u6210\u529f\u63d0\u5347\u4e3b\u89d2\u7b49\u7ea73\u7ea7\uff0c\u5404\u9879\u5c5e\u6027\u5df2\u7ecf\u63d0\u5347\uff01",
            "\u5b99\u65af\u4e4b\u81c2\u5f00\u542f\u6210\u529f\uff0c\u53ef\u5728\u6e38\u620f\u83dc\u5355\u88c5\u5907\u680f\u4e2d\u88c5\u5907\uff01",
            "\u5149\u80fd\u4e4b\u89e6\u5f00\u542f\u6210\u529f\uff0c\u53ef\u5728\u6e38\u620f\u83dc\u5355\u88c5\u5907\u680f\u4e2d\u88c5\u5907\uff01",
            "\u94c1\u6307\u864e\u5f00\u542f\u6210\u529f\uff0c\u53ef\u5728\u6e38\u620f\u83dc\u5355\u88c5\u5907\u680f\u4e2d\u88c5\u5907\uff01",
            "\u65a9\u9996\u8005\u5f00\u542f\u6210\u529f\uff0c\u53ef\u5728\u6e38\u620f\u83dc\u5355\u88c5\u5907\u680f\u4e2d\u88c5\u5907\uff01" };

    /**
     * Must run before any loaded table is read; a second call rereads the file and assigns new
     * arrays to every table it reaches. Any exception, such as a missing resource or a stream that
     * ends early, is caught here: its stack trace is printed and the method returns normally,
     * keeping tables from readers that finished and leaving later ones as they were.
     */
    public static void load() {
        DataInputStream in;
        int[] offsets;
        try {
            in = new DataInputStream(GameUtils.getResourceStream("/bin/gameData.bin"));
            // offset table at the head of the file; read past but not used
            offsets = new int[in.readByte() + 1];
            int i;
            for (i = 0; i < offsets.length; ++ i) { offsets[i] = in.readInt(); }
            // The readers below consume the stream strictly in sequence; dropping or reordering
            // one would shift every later read onto the wrong bytes.
            readStringTables(in);
            readSkillBlockA(in);
            readSkillBlockB(in);
            readSkillBlockC(in);
            readSkillBlockD(in);
            readSkillBlockE(in);
            readSkillBlockF(in);
            readSkillBlockG(in);
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every count in this section is a signed byte, so each table here can hold 0 to 127 entries;
     * a larger stored value reads negative and the array creation throws.
     */
    private static void readStringTables(DataInputStream in) throws IOException {
        // The value is discarded, but the byte must still be consumed to keep the following reads
        // aligned.
        in.readByte();
        eCount = in.readByte();
        stringTableE = new String[eCount];
        for (int i = 0; i < eCount; ++ i) { stringTableE[i] = in.readUTF(); }
        stringTableF = new String[in.readByte()];
        for (int i = 0; i < stringTableF.length; ++ i) { stringTableF[i] = in.readUTF(); }
        gCount = in.readByte();
        stringTableG = new String[gCount];
        for (int i = 0; i < gCount; ++ i) { stringTableG[i] = in.readUTF(); }
        // hCount sizes both stringTableH and stageBounds; in the stream each entry is a UTF string
        // followed directly by its four shorts.
        stringTableH = new String[(hCount = in.readByte())];

        stageBounds = new short[hCount][4];
        for (int i = 0; i < hCount; ++ i) {
            stringTableH[i] = in.readUTF();
            stageBounds[i][0] = in.readShort();
            stageBounds[i][1] = in.readShort();
            stageBounds[i][2] = in.readShort();
            stageBounds[i][3] = in.readShort();
        }
    }

    /**
     * Reads a one-byte length and then that many big-endian shorts; a stored 3 yields 3 shorts,
     * consuming 7 bytes in all.
     */
    private static short[] readShortArrayByteLength(DataInputStream in) throws IOException {
        short[] data = new short[in.readByte()];
        for (int i = 0; i < data.length; ++ i) {
            data[i] = in.readShort();
        }
        return data;
    }

    /**
     * Each entry holds three UTF strings, twelve shorts and then three short lists in the fixed
     * order sixthSkillList, firstSkillList, secondSkillList; the stream has no tags, so this order
     * must match the file.
     */
    private static void readSkillBlockA(DataInputStream in) throws IOException {
        int count = in.readByte();
        // count is stored as an unsigned byte
        if (count < 0) { count += 256; }
        // A raw byte of -56 becomes 200 here, while 0 to 127 pass unchanged, so this block can
        // hold up to 255 entries.
        firstSkillText = new String[count][3];
        firstSkillStats = new short[count][12];
        secondSkillList = new short[count][];
        sixthSkillList = new short[count][];
        firstSkillList = new short[count][];
        for (int i = 0; i < count; ++ i) {
            firstSkillText[i][0] = in.readUTF();
            firstSkillText[i][1] = in.readUTF();
            firstSkillText[i][2] = in.readUTF();
            firstSkillStats[i][0] = in.readShort();
            firstSkillStats[i][1] = in.readShort();
            firstSkillStats[i][2] = in.readShort();
            firstSkillStats[i][3] = in.readShort();
            firstSkillStats[i][4] = in.readShort();
            firstSkillStats[i][5] = in.readShort();
            firstSkillStats[i][6] = in.readShort();
            firstSkillStats[i][7] = in.readShort();
            firstSkillStats[i][8] = in.readShort();
            firstSkillStats[i][9] = in.readShort();
            firstSkillStats[i][10] = in.readShort();
            firstSkillStats[i][11] = in.readShort();
            sixthSkillList[i] = readShortArray(in);
            firstSkillList[i] = readShortArrayByteLength(in);
            // Unlike the two lists above, this one uses a pair count, so its row length is twice
            // the stored byte.
            secondSkillList[i] = readShortArrayDoubled(in);
        }
    }

    // the stored count is a number of pairs, so twice as many shorts follow
    private static short[] readShortArrayDoubled(DataInputStream in) throws IOException {
        // A stored byte of 3 becomes 3 << 1 = 6 shorts, 12 bytes after the count; a stored value
        // above 127 reads negative and the array creation throws.
        short[] data = new short[in.readByte() << 1];
        for (int i = 0; i < data.length; ++ i) {
            data[i] = in.readShort();
        }
        return data;
    }

    /**
     * The entry count is a signed byte with no unsigned correction, so this block holds 0 to 127
     * entries; each entry is three strings, nine shorts, then seventhSkillList and thirdSkillList.
     */
    private static void readSkillBlockB(DataInputStream in) throws IOException {
        secondSkillText = new String[in.readByte()][3];
        secondSkillStats = new short[secondSkillText.length][9];
        seventhSkillList = new short[secondSkillText.length][];
        thirdSkillList = new short[secondSkillText.length][];
        for (int i = 0; i < secondSkillText.length; ++ i) {
            secondSkillText[i][0] = in.readUTF();
            secondSkillText[i][1] = in.readUTF();
            secondSkillText[i][2] = in.readUTF();
            secondSkillStats[i][0] = in.readShort();
            secondSkillStats[i][1] = in.readShort();
            secondSkillStats[i][2] = in.readShort();
            secondSkillStats[i][3] = in.readShort();
            secondSkillStats[i][4] = in.readShort();
            secondSkillStats[i][5] = in.readShort();
            secondSkillStats[i][6] = in.readShort();
            secondSkillStats[i][7] = in.readShort();
            secondSkillStats[i][8] = in.readShort();
            seventhSkillList[i] = readShortArray(in);
            thirdSkillList[i] = readShortArrayByteLength(in);
        }
    }

    /**
     * Reads the same layout as readShortArrayByteLength: a one-byte length and then that many
     * shorts.
     */
    private static short[] readShortArray(DataInputStream in) throws IOException {
        short[] data = new short[in.readByte()];
        for (int i = 0; i < data.length; ++ i) {
            data[i] = in.readShort();
        }
        return data;
    }

    /**
     * Each entry is three strings and eight shorts, then fourthSkillList with a one-byte length
     * and eighthSkillList with a doubled pair count.
     */
    private static void readSkillBlockC(DataInputStream in) throws IOException {
        thirdSkillText = new String[in.readByte()][3];
        thirdSkillStats = new short[thirdSkillText.length][8];
        fourthSkillList = new short[thirdSkillText.length][];
        eighthSkillList = new short[thirdSkillText.length][];
        for (int i = 0; i < thirdSkillText.length; ++ i) {
            thirdSkillText[i][0] = in.readUTF();
            thirdSkillText[i][1] = in.readUTF();
            thirdSkillText[i][2] = in.readUTF();
            thirdSkillStats[i][0] = in.readShort();
            thirdSkillStats[i][1] = in.readShort();
            thirdSkillStats[i][2] = in.readShort();
            thirdSkillStats[i][3] = in.readShort();
            thirdSkillStats[i][4] = in.readShort();
            thirdSkillStats[i][5] = in.readShort();
            thirdSkillStats[i][6] = in.readShort();
            thirdSkillStats[i][7] = in.readShort();
            fourthSkillList[i] = readShortArrayByteLength(in);
            eighthSkillList[i] = readShortArrayDoubled(in);
        }
    }

    /**
     * Lengths in this block are full shorts, not bytes: a plain element count for the first list,
     * then a pair count for the second.
     */
    private static void readSkillBlockD(DataInputStream in) throws IOException {
        fourthSkillText = new String[in.readByte()][2];
        firstSkillPoints = new short[fourthSkillText.length][8];
        secondSkillPoints = new short[fourthSkillText.length][];
        for (int i = 0; i < fourthSkillText.length; ++ i) {
            fourthSkillText[i][0] = in.readUTF();
            // The row created above with 8 slots is replaced here, so a stored length of 0 leaves
            // an empty row.
            firstSkillPoints[i] = new short[in.readShort()];
            for (int j = 0; j < firstSkillPoints[i].length; ++ j) {
                firstSkillPoints[i][j] = in.readShort();
            }
            // A stored pair count of 5 gives 10 shorts for this row.
            secondSkillPoints[i] = new short[in.readShort() << 1];
            for (int j = 0; j < secondSkillPoints[i].length; ++ j) {
                secondSkillPoints[i][j] = in.readShort();
            }
        }
    }

    /**
     * Each entry is two strings, fifteen shorts, a short frame count with four shorts per frame,
     * five shorts, a pair-counted slot list and a byte-length list, read in that order.
     */
    private static void readSkillBlockE(DataInputStream in) throws IOException {
        fifthSkillText = new String[in.readByte()][2];
        skillRanges = new short[fifthSkillText.length][15];
        // The frame dimension comes from eCount, so readStringTables must have run first; each
        // entry's subCount has to be at most eCount for the frame writes below to stay in range.
        frameRects = new short[fifthSkillText.length][eCount][4];
        skillPoints = new short[fifthSkillText.length][5];
        skillSlotList = new short[fifthSkillText.length][];
        fifthSkillList = new short[fifthSkillText.length][];
        for (int i = 0; i < fifthSkillText.length; ++ i) {
            fifthSkillText[i][0] = in.readUTF();
            fifthSkillText[i][1] = in.readUTF();
            skillRanges[i][0] = in.readShort();
            skillRanges[i][1] = in.readShort();
            skillRanges[i][2] = in.readShort();
            skillRanges[i][3] = in.readShort();
            skillRanges[i][4] = in.readShort();
            skillRanges[i][5] = in.readShort();
            skillRanges[i][6] = in.readShort();
            skillRanges[i][7] = in.readShort();
            skillRanges[i][8] = in.readShort();
            skillRanges[i][9] = in.readShort();
            skillRanges[i][10] = in.readShort();
            skillRanges[i][11] = in.readShort();
            skillRanges[i][12] = in.readShort();
            skillRanges[i][13] = in.readShort();
            skillRanges[i][14] = in.readShort();
            // Read as a full short; a value of 0 reads no frames and leaves that entry's
            // frameRects row all zero.
            int subCount = in.readShort();
            for (int j = 0; j < subCount; ++ j) {
                frameRects[i][j][0] = in.readShort();
                frameRects[i][j][1] = in.readShort();
                frameRects[i][j][2] = in.readShort();
                frameRects[i][j][3] = in.readShort();
            }
            skillPoints[i][0] = in.readShort();
            skillPoints[i][1] = in.readShort();
            skillPoints[i][2] = in.readShort();
            skillPoints[i][3] = in.readShort();
            skillPoints[i][4] = in.readShort();
            // A stored pair count of 4 gives an 8-element row.
            skillSlotList[i] = new short[in.readShort() << 1];
            for (int j = 0; j < skillSlotList[i].length; ++ j) {
                skillSlotList[i][j] = in.readShort();
            }
            // The last list of each entry; the next entry's strings start right after it.
            fifthSkillList[i] = readShortArray(in);
        }
    }

    /**
     * Each entry is two strings, two shorts, then three lists whose lengths are full shorts, read
     * in the order A, B, C.
     */
    private static void readSkillBlockF(DataInputStream in) throws IOException {
        sixthSkillText = new String[in.readByte()][2];
        passiveStats = new short[sixthSkillText.length][2];
        passiveListA = new short[sixthSkillText.length][];
        passiveListB = new short[sixthSkillText.length][];
        passiveListC = new short[sixthSkillText.length][];
        for (int i = 0; i < sixthSkillText.length; ++ i) {
            sixthSkillText[i][0] = in.readUTF();
            sixthSkillText[i][1] = in.readUTF();
            passiveStats[i][0] = in.readShort();
            passiveStats[i][1] = in.readShort();
            passiveListA[i] = new short[in.readShort()];
            for (int j = 0; j < passiveListA[i].length; ++ j) {
                passiveListA[i][j] = in.readShort();
            }
            passiveListB[i] = new short[in.readShort()];
            for (int j = 0; j < passiveListB[i].length; ++ j) {
                passiveListB[i][j] = in.readShort();
            }
            passiveListC[i] = new short[in.readShort()];
            for (int j = 0; j < passiveListC[i].length; ++ j) {
                passiveListC[i][j] = in.readShort();
            }
        }
    }

    /**
     * The final section: each entry is two strings, sixteen shorts, then two lists with one-byte
     * lengths; load closes the stream once this returns.
     */
    private static void readSkillBlockG(DataInputStream in) throws IOException {
        seventhSkillText = new String[in.readByte()][2];
        auraStats = new short[seventhSkillText.length][16];
        auraListA = new short[seventhSkillText.length][];
        auraListB = new short[seventhSkillText.length][];
        for (int i = 0; i < seventhSkillText.length; ++ i) {
            seventhSkillText[i][0] = in.readUTF();
            seventhSkillText[i][1] = in.readUTF();
            auraStats[i][0] = in.readShort();
            auraStats[i][1] = in.readShort();
            auraStats[i][2] = in.readShort();
            auraStats[i][3] = in.readShort();
            auraStats[i][4] = in.readShort();
            auraStats[i][5] = in.readShort();
            auraStats[i][6] = in.readShort();
            auraStats[i][7] = in.readShort();
            auraStats[i][8] = in.readShort();
            auraStats[i][9] = in.readShort();
            auraStats[i][10] = in.readShort();
            auraStats[i][11] = in.readShort();
            auraStats[i][12] = in.readShort();
            auraStats[i][13] = in.readShort();
            auraStats[i][14] = in.readShort();
            auraStats[i][15] = in.readShort();
            auraListA[i] = readShortArray(in);
            auraListB[i] = readShortArrayByteLength(in);
        }
    }
}
