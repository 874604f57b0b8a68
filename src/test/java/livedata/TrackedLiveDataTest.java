package livedata;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import androidx.lifecycle.Observer;

public class TrackedLiveDataTest {
    @Test
    public void observersGetEachValueAndLateOnesTheLatest() {
        TrackedLiveData data = new TrackedLiveData();
        List<Object> seen = new ArrayList<>();
        Observer<Object> observer = seen::add;
        data.f(observer);
        data.k(List.of("pack1"));
        data.f(value -> seen.add("late " + value));
        data.j(observer);
        data.k("x");
        assertEquals(List.of(List.of("pack1"), "late [pack1]", "late x"), seen);
    }
}
