package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * read must read exactly what write wrote, in the same order.
 */
public interface Saveable {
  void write(DataOutputStream dos) throws IOException;

  void read(DataInputStream dis) throws IOException;
}
