/*
 * Static helpers that write and read arrays of Region and int in save data. Each array is stored
 * as a count followed by its entries; read must mirror write.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import game.board.Region;

public abstract class SaveUtils {
  /**
   * Returns null for a count of zero or less. Entries whose presence flag is false stay null.
   */
  public static Region[] readTiles(DataInputStream dis) throws IOException {
    Region[] baseTiles = null;
    int count = dis.readInt();

    if (count > 0) {
      baseTiles = new Region[count];
      for (int i = 0; i < count; ++i) {
        boolean present = dis.readBoolean();

        if (present) {
          Region tile = new Region();
          baseTiles[i] = tile;
          tile.read(dis);
        }
      }
    }

    return baseTiles;
  }

  /**
   * Copies only as many ints as fit in dest but still reads the rest, so the stream stays aligned.
   * Slots past the stored count keep their old values.
   */
  public static void readInts(int[] dest, DataInputStream dis) throws IOException {
    int number = dis.readInt();
    if (number > 0) {
      for (int i = 0; i < number; ++i) {
        int num = dis.readInt();
        if (i < dest.length) {
          dest[i] = num;
        }
      }
    }
  }

  public static void writeTiles(Region[] tiles, DataOutputStream dos)
          throws IOException {
    // A null array is written as count 0, which readTiles reads back as null.
    int count = (tiles == null) ? 0 : tiles.length;

    dos.writeInt(count);
    if (count > 0) {
      for (int i = 0; i < count; ++i) {
        Region tile = tiles[i];
        dos.writeBoolean(tile != null);
        if (tile != null) {
          tile.write(dos);
        }
      }
    }
  }

  /**
   * values must not be null; an empty array is written as count 0 alone.
   */
  public static void writeInts(int[] values, DataOutputStream dos) throws IOException {
    int number = values.length;

    dos.writeInt(number);
    if (number > 0) {
      for (int i = 0; i < number; ++i) {
        dos.writeInt(values[i]);
      }
    }
  }

  public static void log(String aText) {
  }
}
