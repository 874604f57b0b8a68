// Stand-in for androidx.lifecycle.MutableLiveData (lifecycle-livedata, R8-renamed m_2):
// f = observeForever, j = removeObserver, k = setValue.
package androidx.lifecycle;

import java.util.Iterator;
import java.util.Map;

import arch.safemap.SafeLinkedMap;

public class m_2 {
    private static final Object NOT_SET = new Object();
    private final SafeLinkedMap observers = new SafeLinkedMap();
    private Object value = NOT_SET;

    public void f(Observer observer) {
        if (observers.putIfAbsent(observer, observer) == null && value != NOT_SET) {
            observer.onChanged(value);
        }
    }

    public void j(Observer observer) {
        observers.remove(observer);
    }

    public void k(Object value) {
        this.value = value;
        for (Iterator it = observers.iteratorWithAdditions(); it.hasNext(); ) {
            ((Observer) ((Map.Entry) it.next()).getKey()).onChanged(value);
        }
    }
}
