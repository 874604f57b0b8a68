package livedata;

import androidx.lifecycle.m_2;

import java.util.concurrent.atomic.AtomicBoolean;

public class TrackedLiveData extends m_2 {
  private final AtomicBoolean hasValue = new AtomicBoolean(false);

  /**
   * Sets hasValue on every call before delegating, so it stays true once any value has passed
   * through.
   */
  @Override
  public void k(Object obj) {
    hasValue.set(true);
    super.k(obj);
  }
}
