/*
 * Checks that a TrackedLiveData observed forever hands a value given to setValue to its observer.
 */
package livedata;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import androidx.lifecycle.Observer;

public class TrackedLiveDataTest {
    @Test
    public void aValueSetReachesItsObserver() {
        TrackedLiveData data = new TrackedLiveData();
        List<Object> seen = new ArrayList<>();
        data.observeForever((Observer<Object>) seen::add);
        data.setValue(List.of("pack1"));
        // seen has one element, the list that was set, so the observer ran once.
        assertEquals(List.of(List.of("pack1")), seen);
    }
}
