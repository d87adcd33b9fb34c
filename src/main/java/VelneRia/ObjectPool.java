package VelneRia;

import java.util.ArrayDeque;

/**
 * A free list that released pool entries return to.
 */
class ObjectPool {
    static final ArrayDeque<Object> free = new ArrayDeque<Object>();

    public static void release(Object entry) {
        if (entry != null) {
            synchronized (free) {
                free.push(entry);
            }
        }
    }
}
