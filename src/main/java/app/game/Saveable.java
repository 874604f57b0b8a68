package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * restoreState must read exactly what saveState wrote, in the same order.
 */
public interface Saveable {
  void saveState(DataOutputStream dos) throws IOException;

  void restoreState(DataInputStream dis) throws IOException;
}
