// Stand-in for androidx.lifecycle.MutableLiveData (lifecycle-livedata): observeForever, removeObserver and setValue.
package androidx.lifecycle;

import java.util.Iterator;
import java.util.Map;

import arch.safemap.SafeLinkedMap;

public class MutableLiveData {
    private static final Object NOT_SET = new Object();
    private final SafeLinkedMap observers = new SafeLinkedMap();
    private Object value = NOT_SET;

    public void observeForever(Observer observer) {
        if (observers.putIfAbsent(observer, observer) == null && value != NOT_SET) {
            observer.onChanged(value);
        }
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /**
     * Any thread may call this here; androidx's setValue throws IllegalStateException off the main
     * thread.
     */
    public void setValue(Object value) {
        this.value = value;
        for (Iterator it = observers.iteratorWithAdditions(); it.hasNext(); ) {
            ((Observer) ((Map.Entry) it.next()).getKey()).onChanged(value);
        }
    }
}
