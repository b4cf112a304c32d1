/*
 * Loads chosen scenes from one packed resource, then only the sprite sheets those scenes
 * reference. The stream holds the scene and sheet counts, a scene offset table, the scene blocks,
 * a sheet offset table and the sheet blocks, and load walks it strictly in that order. Wanted
 * blocks go through readFrom or SpriteSheet.read, and others are skipped by offset differences.
 * markUsed turns each loaded scene's ids and subIds into the bit set that decides which sheets are
 * read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import lt.resource.GRAS;

public final class SceneData {
   /**
    * Static table that findSprite indexes, separate from the gfx array filled by load.
    */
   public static SpriteSheet[] sprites;
   public short frameCount;
   protected byte[] tileData;
   protected int[] offsets;
   protected short[] ids;
   protected short[][] subIds;
   private short offsetCount;
   protected byte[] flagsData;
   protected int[] positions;
   protected short[] rowStarts;
   private short[][] subLists;
   private short tileCount;
   protected byte[] colData;
   protected short[] colStarts;
   private short positionCount;
   private byte[] rowData;
   protected short[] links;
   private short rowDataLength;
   private byte[] extraData;
   protected short[] nodes;
   private short linkCount;
   protected short[] edges;
   private short nodeCount;
   protected short[] indexMap;
   private short edgeCount;
   protected short[] activeFlags;
   private short extraCount;

   /**
    * In-place bubble sort, so load reorders the caller's indices array.
    */
   private static void sortAscending(int[] values) {
      for(int start = 1; start < values.length; ++start) {
         for(int pos = values.length - 1; pos >= start; --pos) {
            if(values[pos] < values[pos - 1]) {
               int swap = values[pos - 1];
               values[pos - 1] = values[pos];
               values[pos] = swap;
            }
         }
      }

   }

   /**
    * Any exception is printed and the partly filled out array is still returned; the stream is
    * closed in every case. Slots of out not named in indices keep their old contents.
    */
   public static SceneData[] load(String path, int[] indices, SceneData[] out, SpriteSheet[] gfx) {
      DataInputStream in = new DataInputStream(GameUtils.getResourceStream(path));
      try {
         // one bit per sprite sheet that the loaded scenes reference
         long[] usedSheets = new long[gfx.length / 64 + 1];
         int sceneCount = in.readShort();
         int sheetCount = in.readShort();
         // One entry more than the scene count, so entry n + 1 minus entry n is the byte length of
         // scene n.
         int[] sceneOffsets = new int[sceneCount + 1];

         int cursor;
         for(cursor = 0; cursor < sceneOffsets.length; ++cursor) {
            sceneOffsets[cursor] = in.readInt();
         }

         // Sorting lets a single cursor meet the wanted scenes in stream order.
         sortAscending(indices);
         cursor = 0;

         int skipLength;
         for(int scene = 0; scene < out.length; ++scene) {
            if(indices.length > 0 && scene == indices[cursor]) {
               out[scene] = new SceneData();
               out[scene].readFrom(in);
               ++cursor;
               // The cursor stops on the last wanted index; later scenes are larger than it and so
               // are skipped.
               if(cursor >= indices.length - 1) {
                  cursor = indices.length - 1;
               }
            } else if(scene < sceneCount) {
               skipLength = sceneOffsets[scene + 1] - sceneOffsets[scene];
               in.skip(skipLength);
            }
         }

         int[] sheetOffsets = new int[sheetCount + 1];

         int sheet;
         for(sheet = 0; sheet < sheetOffsets.length; ++sheet) {
            sheetOffsets[sheet] = in.readInt();
         }

         // Every entry of indices must have been loaded, since markUsed runs on out at that index.
         for(sheet = 0; sheet < indices.length; ++sheet) {
            out[indices[sheet]].markUsed(usedSheets);
         }

         // Stops at the smaller of the gfx length and the stored sheet count.
         for(sheet = 0; sheet < gfx.length && sheet < sheetCount; ++sheet) {
            int word = sheet / 64;
            int bit = sheet % 64;
            if((usedSheets[word] & 1L << bit) != 0L) {
               gfx[sheet] = SpriteSheet.read(in);
            } else {
               int sheetLength = sheetOffsets[sheet + 1] - sheetOffsets[sheet];
               in.skip(sheetLength);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            in.close();
         } catch (Exception e) {
         }
      }

      return out;
   }

   /**
    * Linear search for the first frame whose id matches, then looks the sheet up in the static
    * sprites table through indexMap.
    */
   protected final SpriteSheet findSprite(int id) {
      int index = 0;

      while(index < this.frameCount && this.ids[index] != id) {
         ++index;
      }

      return sprites[this.indexMap[index]];
   }

   /**
    * Keeps ids, indexMap, subLists, subIds, rowStarts, colStarts and activeFlags, so findSprite
    * and markUsed still work after release.
    */
   public final void release() {
      this.offsets = null;
      this.tileData = null;
      this.flagsData = null;
      this.positions = null;
      this.rowData = null;
      this.colData = null;
      this.links = null;
      this.nodes = null;
      this.edges = null;
      this.extraData = null;
   }

   /**
    * Reads fields in exactly the stream's order; any change here must match the resource layout.
    */
   public final void readFrom(DataInputStream in) throws IOException {
      this.frameCount = in.readShort();
      this.ids = new short[this.frameCount];
      this.indexMap = new short[this.frameCount];
      this.subLists = new short[this.frameCount][];
      this.subIds = new short[this.frameCount][];

      int i;
      for(i = 0; i < this.frameCount; ++i) {
         this.ids[i] = in.readShort();
         // indexMap starts as a copy of ids.
         this.indexMap[i] = this.ids[i];
      }

      for(i = 0; i < this.frameCount; ++i) {
         short listLength = in.readShort();
         this.subLists[i] = new short[listLength];

         for(int j = 0; j < listLength; ++j) {
            this.subLists[i][j] = in.readShort();
         }
      }

      for(i = 0; i < this.frameCount; ++i) {
         byte idCount = in.readByte();
         this.subIds[i] = new short[idCount];

         for(int j = 0; j < idCount; ++j) {
            this.subIds[i][j] = in.readShort();
         }
      }

      this.offsetCount = in.readShort();
      this.offsets = new int[this.offsetCount];

      for(i = 0; i < this.offsetCount; ++i) {
         this.offsets[i] = in.readInt();
      }

      this.tileCount = in.readShort();
      // Two bytes per tile, against one flag byte per tile below.
      this.tileData = new byte[this.tileCount << 1];
      GRAS.read(in, this.tileData);
      this.flagsData = new byte[this.tileCount];
      GRAS.read(in, this.flagsData);
      // One start entry more than tiles, so each tile's range ends where the next one starts.
      this.rowStarts = new short[this.tileCount + 1];

      for(i = 0; i < this.rowStarts.length; ++i) {
         this.rowStarts[i] = in.readShort();
      }

      this.positionCount = in.readShort();
      this.positions = new int[this.positionCount];

      for(i = 0; i < this.positionCount; ++i) {
         this.positions[i] = in.readInt();
      }

      this.rowDataLength = in.readShort();
      this.rowData = new byte[this.rowDataLength];
      GRAS.read(in, this.rowData);
      this.colData = new byte[this.rowDataLength];
      GRAS.read(in, this.colData);
      // Same start-table layout as rowStarts, one entry past the data length.
      this.colStarts = new short[this.rowDataLength + 1];

      for(i = 0; i < this.colStarts.length; ++i) {
         this.colStarts[i] = in.readShort();
      }

      this.linkCount = in.readShort();
      // Two shorts per link; nodes and edges below take four shorts each and extraData five bytes
      // each.
      this.links = new short[this.linkCount << 1];

      for(i = 0; i < this.links.length; ++i) {
         this.links[i] = in.readShort();
      }

      this.nodeCount = in.readShort();
      this.edgeCount = in.readShort();
      this.nodes = new short[this.nodeCount << 2];
      this.edges = new short[this.edgeCount << 2];

      for(i = 0; i < this.nodes.length; ++i) {
         this.nodes[i] = in.readShort();
      }

      for(i = 0; i < this.edges.length; ++i) {
         this.edges[i] = in.readShort();
      }

      this.extraCount = in.readShort();
      this.extraData = new byte[this.extraCount * 5];
      GRAS.read(in, this.extraData);
      // Allocated only on the first read, so its contents survive a later readFrom of the same
      // object and it keeps its first length.
      if(this.activeFlags == null) {
         this.activeFlags = new short[this.frameCount];
      }

   }

   /**
    * Sets bit id % 64 of word id / 64 for every frame id and every sub-id; out must be long enough
    * for the largest of them.
    */
   public final void markUsed(long[] out) {
      for(int i = 0; i < this.ids.length; ++i) {
         int id = this.ids[i];
         out[id / 64] = out[id / 64] | 1L << id % 64;

         for(int j = 0; j < this.subIds[i].length; ++j) {
            int v = this.subIds[i][j];
            out[v / 64] |= 1L << v % 64;
         }
      }

   }
}
