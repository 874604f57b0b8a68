/*
 * MutableLiveData that records whether setValue was ever called.
 */
package livedata;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

public class TrackedLiveData extends MutableLiveData {
  /**
   * Becomes true on the first setValue and is never cleared here.
   */
  private final AtomicBoolean hasValue = new AtomicBoolean(false);

  @Override
  public void setValue(Object obj) {
    hasValue.set(true);
    super.setValue(obj);
  }
}
