/*
 * Saves and loads game state in MIDP record stores, using one store each for per-slot player data,
 * the scene, shared progress, an empty config record and an event flag. save serializes through
 * buildRecord and stores the result with writeRecord. load fetches with readBytes and parses with
 * readRecord, which must read fields in exactly the order buildRecord writes them. In each store
 * the record id is the slot number starting at 1, while slots and slotLabels hold the parsed
 * player data and menu text at slot - 1.
 */
package unnamed;

import game.CGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

import javax.microedition.rms.RecordStore;

public final class StatsReporter {

   public static byte version = 1;
   /**
    * Index slot - 1 matches record id slot; null means the slot is empty or was cleared.
    */
   public static SaveStream[] slots = new SaveStream[3];
   /**
    * Only refreshLabels creates this array, yet clearSlot and the scene branch of buildRecord
    * write into it.
    */
   public static String[] slotLabels = null;
   public static byte currentSlot;

   /**
    * Loads each player record and builds its menu label. A missing or unparsable record leaves
    * slots[slot] as it was, so a slot emptied by clearSlot stays null and shows slotTexts[0].
    */
   public static final void refreshLabels() {
      if(slotLabels == null) {
         slotLabels = new String[3];
      }

      for(int slot = 0; slot < 3; ++slot) {
         load("LT_GDZW_ROL", slot + 1);
         // Shared progress (record 1) and the event flag (record 2) are reloaded on every pass of
         // the loop.
         load("LT_GDZW_PUB", 1);
         load("LT_GDZW_HUODONG", 2);
         if(slots[slot] == null) {
            slotLabels[slot] = GameDataLoader.slotTexts[0];
         } else {
            StringBuffer label = new StringBuffer();
            // achievementProgress[0] supplies the hour, minute and second fields of the label.
            int playTime = slots[slot].achievementProgress[0];
            slotLabels[slot] = label.append(GameDataLoader.slotTexts[1]).append(new StringBuffer().append("&").append(GameDataLoader.slotTexts[2]).toString()).append(GameUtils.getTimeField((byte)2, playTime)).append("时").append(GameUtils.getTimeField((byte)1, playTime)).append("分").append(GameUtils.getTimeField((byte)0, playTime)).append("秒").toString();
         }
      }

   }

   /**
    * slot is 1-based. Each record is overwritten with a single zero byte instead of being deleted,
    * so record ids stay in place and a later load of that record throws EOFException and returns
    * false.
    */
   public static void clearSlot(int slot) {
      try {
         slotLabels[slot - 1] = GameDataLoader.slotTexts[0];
         slots[slot - 1] = null;
         // Opened without create, so a missing store throws, and the silent catch then also skips
         // the scene record.
         RecordStore store = RecordStore.openRecordStore("LT_GDZW_ROL", false);
         if(store != null && store.getNumRecords() >= slot) {
            store.setRecord(slot, new byte[]{0}, 0, 1);
         }

         store.closeRecordStore();
         store = RecordStore.openRecordStore("LT_GDZW_SEN", false);
         if(store != null && store.getNumRecords() >= slot) {
            store.setRecord(slot, new byte[]{0}, 0, 1);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         ;
      }
   }

   /**
    * slot is the record id, which must be 1 to 3 for player data; true means the record was built
    * without an exception.
    */
   public static boolean save(String name, int slot) {
      boolean saved;
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         // The DataOutputStream writes straight into bytes, which buildRecord snapshots with
         // toByteArray at the end.
         writeRecord(name, slot, buildRecord(name, slot, bytes, new DataOutputStream(bytes)));
         bytes.close();
         saved = true;
      } catch (Exception e) {
         e.printStackTrace();
         saved = false;
      }

      return saved;
   }

   /**
    * Mirrors buildRecord field for field; each list starts with its int count.
    */
   private static boolean readRecord(String name, int slot, DataInputStream in) throws IOException {
      if(name.equals("LT_GDZW_ROL")) {
         // A new SaveStream takes the slot before any read, so a parse failure leaves a partial
         // object here until load puts back the one it kept.
         slots[slot - 1] = new SaveStream();
         slots[slot - 1].level = in.readInt();
         slots[slot - 1].exp = in.readInt();
         slots[slot - 1].rageTotal = in.readInt();
         slots[slot - 1].energy = in.readInt();
         slots[slot - 1].score = in.readInt();
         int count = in.readInt();
         if(slots[slot - 1].vitals == null) {
            slots[slot - 1].vitals = new short[count];
         }

         int index;
         for(index = 0; index < count; ++index) {
            slots[slot - 1].vitals[index] = in.readShort();
         }

         count = in.readInt();
         slots[slot - 1].attrs = new short[count];

         for(index = 0; index < count; ++index) {
            slots[slot - 1].attrs[index] = in.readShort();
         }

         count = in.readInt();
         slots[slot - 1].OP2 = new short[count];

         for(index = 0; index < count; ++index) {
            slots[slot - 1].OP2[index] = in.readShort();
         }

         for(index = 0; index < 5; ++index) {
            slots[slot - 1].achievementProgress[index] = in.readInt();
         }

         // The nine achievement pairs are interleaved: achieved, then claimed, for each index.
         for(index = 0; index < 9; ++index) {
            slots[slot - 1].achieved[index] = in.readBoolean();
            slots[slot - 1].achievementClaimed[index] = in.readBoolean();
         }

         count = in.readInt();

         // Boards go into the existing comboBoard array of the new SaveStream, each rebuilt with
         // its index as id.
         for(index = 0; index < count; ++index) {
            Board board = new Board((short)index);
            board.setType(in.readShort());
            board.setDelay(in.readShort());
            slots[slot - 1].comboBoard[index] = board;
         }

         // Array.newInstance with dimensions {rows, columns} builds a rectangular
         // byte[rows][columns].
         int[] size = new int[2];
         int rows = size[0] = in.readInt();
         int columns = size[1] = in.readInt();
         slots[slot - 1].skillBoard = new Board((short)-1);
         slots[slot - 1].skillBoard.cells = (byte[][])Array.newInstance(Byte.TYPE, size);

         for(int row = 0; row < rows; ++row) {
            for(int column = 0; column < columns; ++column) {
               slots[slot - 1].skillBoard.cells[row][column] = in.readByte();
            }
         }

         count = in.readInt();
         slots[slot - 1].arms = new UpgradeLevels();
         slots[slot - 1].arms.levels = new byte[count];

         for(index = 0; index < count; ++index) {
            slots[slot - 1].arms.levels[index] = in.readByte();
         }
      } else if(name.equals("LT_GDZW_SEN")) {
         // Scene fields go straight into CGame statics, and sceneData is filled in place for count
         // entries.
         CGame.sceneId = in.readByte();
         CGame.sceneX = in.readInt();
         CGame.sceneY = in.readInt();
         CGame.sceneState = in.readShort();
         int count = in.readInt();

         for(int index = 0; index < count; ++index) {
            CGame.sceneData[index] = in.readShort();
         }
      } else if(name.equals("LT_GDZW_PUB")) {
         GiftCounter.maxValue = in.readInt();
         int count = in.readInt();
         // Arrays are reallocated only when the stored count differs from the current length;
         // otherwise they are reused.
         if(GiftCounter.counts == null || GiftCounter.counts.length != count) {
            GiftCounter.counts = new int[count];
         }

         int index;
         for(index = 0; index < count; ++index) {
            GiftCounter.counts[index] = in.readInt();
         }

         count = in.readInt();
         if(CGame.levelRecords == null || CGame.levelRecords.length != count) {
            CGame.levelRecords = new int[count];
         }

         for(index = 0; index < count; ++index) {
            CGame.levelRecords[index] = in.readInt();
         }

         count = in.readInt();
         if(CGame.levelUnlocked == null || CGame.levelUnlocked.length != count) {
            CGame.levelUnlocked = new boolean[count];
         }

         for(index = 0; index < count; ++index) {
            CGame.levelUnlocked[index] = in.readBoolean();
         }

         count = in.readInt();
         UpgradeLevels.unlockFlags = new byte[count];

         for(index = 0; index < count; ++index) {
            UpgradeLevels.unlockFlags[index] = in.readByte();
         }
      } else if(name.equals("LT_GDZW_CFG")) {
         // The config record carries no fields.
         ;
      } else if(name.equals("LT_GDZW_HUODONG")) {
         CGame.eventActive = in.readBoolean();
      }

      return true;
   }

   /**
    * Pads the store with one-byte records until it holds at least slot records, then overwrites
    * record id slot. For example, an empty store saved at slot 3 gets three placeholders before
    * record 3 is replaced. Returns false if anything throws.
    */
   private static boolean writeRecord(String name, int slot, byte[] data) {
      boolean written = false;
      RecordStore store = null;

      try {
         // true creates the store when it is absent.
         store = RecordStore.openRecordStore(name, true);
         if(store != null) {
            while(store.getNumRecords() < slot) {
               store.addRecord(new byte[]{0}, 0, 1);
            }

            store.setRecord(slot, data, 0, data.length);
            written = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            // Closing sits in its own try, so a null store or a failed close ends quietly.
            store.closeRecordStore();
         } catch (Exception e) {
         }
      }

      return written;
   }

   /**
    * Returns record id slot, or null when the store has fewer records or an exception occurs.
    * Opening with create true leaves an empty store behind when none existed.
    */
   private static byte[] readBytes(String name, int slot) {
      byte[] record;
      try {
         RecordStore store = RecordStore.openRecordStore(name, true);
         if(store != null && store.getNumRecords() >= slot) {
            record = store.getRecord(slot);
         } else {
            record = null;
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
         record = null;
      }

      return record;
   }

   /**
    * Writes the named kind of record into out and returns the contents of bytes; unknown names
    * return null. Any change to field order here must be repeated in readRecord.
    */
   private static byte[] buildRecord(String name, int slot, ByteArrayOutputStream bytes, DataOutputStream out) throws IOException {
      byte[] data;
      if(name.equals("LT_GDZW_ROL")) {
         out.writeInt(CGame.player.level);
         out.writeInt(CGame.player.exp);
         out.writeInt(CGame.player.rageTotal);
         out.writeInt(CGame.player.energy);
         out.writeInt(CGame.player.score);
         out.writeInt(CGame.player.vitals.length);

         int index;
         for(index = 0; index < CGame.player.vitals.length; ++index) {
            out.writeShort(CGame.player.vitals[index]);
         }

         out.writeInt(CGame.player.attrs.length);

         for(index = 0; index < CGame.player.attrs.length; ++index) {
            out.writeShort(CGame.player.attrs[index]);
         }

         out.writeInt(CGame.player.OP2.length);

         for(index = 0; index < CGame.player.OP2.length; ++index) {
            out.writeShort(CGame.player.OP2[index]);
         }

         for(index = 0; index < 5; ++index) {
            out.writeInt(CGame.player.achievementProgress[index]);
         }

         for(index = 0; index < 9; ++index) {
            out.writeBoolean(CGame.player.achieved[index]);
            out.writeBoolean(CGame.player.achievementClaimed[index]);
         }

         out.writeInt(CGame.player.comboBoard.length);

         for(index = 0; index < CGame.player.comboBoard.length; ++index) {
            Board board = CGame.player.comboBoard[index];
            out.writeShort(board.getType());
            out.writeShort(board.getDelay());
         }

         // Rows and columns are written once, with columns taken from row 0, so every row must
         // have that length.
         out.writeInt(CGame.player.skillBoard.cells.length);
         out.writeInt(CGame.player.skillBoard.cells[0].length);

         int column;
         int row;
         for(row = 0; row < CGame.player.skillBoard.cells.length; ++row) {
            for(column = 0; column < CGame.player.skillBoard.cells[0].length; ++column) {
               out.writeByte(CGame.player.skillBoard.cells[row][column]);
            }
         }

         out.writeInt(CGame.player.arms.levels.length);

         // row is reused here as a plain index into arms.levels.
         for(row = 0; row < CGame.player.arms.levels.length; ++row) {
            out.writeByte(CGame.player.arms.levels[row]);
         }

         data = bytes.toByteArray();
      } else {
         int index;
         if(name.equals("LT_GDZW_SEN")) {
            out.writeByte(CGame.sceneId);
            out.writeInt(CGame.sceneX);
            out.writeInt(CGame.sceneY);
            out.writeShort(CGame.sceneState);
            // The scene payload is always 100 shorts, so sceneData needs at least 100 entries.
            out.writeInt(100);

            for(index = 0; index < 100; ++index) {
               out.writeShort(CGame.sceneData[index]);
            }

            // Saving the scene also puts the current player into this slot and rebuilds its label,
            // which needs slotLabels to exist already.
            slots[slot - 1] = CGame.player;
            index = (byte)slot - 1;
            if(slots[index] == null) {
               slotLabels[index] = GameDataLoader.slotTexts[0];
            } else {
               StringBuffer label = new StringBuffer();
               int playTime = slots[index].achievementProgress[0];
               slotLabels[index] = label.append(GameDataLoader.slotTexts[1]).append(new StringBuffer().append("&").append(GameDataLoader.slotTexts[2]).toString()).append(GameUtils.getTimeField((byte)2, playTime)).append("时").append(GameUtils.getTimeField((byte)1, playTime)).append("分").append(GameUtils.getTimeField((byte)0, playTime)).append("秒").toString();
            }

            data = bytes.toByteArray();
         } else if(name.equals("LT_GDZW_PUB")) {
            out.writeInt(GiftCounter.maxValue);
            out.writeInt(GiftCounter.counts.length);

            for(index = 0; index < GiftCounter.counts.length; ++index) {
               out.writeInt(GiftCounter.counts[index]);
            }

            out.writeInt(CGame.levelRecords.length);

            for(index = 0; index < CGame.levelRecords.length; ++index) {
               out.writeInt(CGame.levelRecords[index]);
            }

            out.writeInt(11);

            for(index = 0; index < CGame.levelUnlocked.length; ++index) {
               out.writeBoolean(CGame.levelUnlocked[index]);
            }

            out.writeInt(UpgradeLevels.unlockFlags.length);

            for(index = 0; index < UpgradeLevels.unlockFlags.length; ++index) {
               out.writeByte(UpgradeLevels.unlockFlags[index]);
            }

            data = bytes.toByteArray();
         } else if(name.equals("LT_GDZW_CFG")) {
            // The config record is an empty byte array.
            data = bytes.toByteArray();
         } else if(name.equals("LT_GDZW_HUODONG")) {
            out.writeBoolean(CGame.eventActive);
            data = bytes.toByteArray();
         } else {
            data = null;
         }
      }

      return data;
   }

   /**
    * Returns true only when the record exists and parses without an exception. A truncated record
    * throws EOFException after fields read before it have already been applied, except the save
    * slot, which then gets back what it held before.
    */
   public static boolean load(String name, int slot) {
      boolean loaded = false;
      // slot must be 1 to 3 for every store name, because slots[slot - 1] is read outside the try.
      SaveStream kept = slots[slot - 1];

      try {
         byte[] data = readBytes(name, slot);
         // null when the record does not exist; the method then returns false with nothing
         // changed.
         if(data != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            readRecord(name, slot, in);
            in.close();
            loaded = true;
         }
      } catch (Exception e) {
         slots[slot - 1] = kept;
         e.printStackTrace();
      }

      return loaded;
   }

}
