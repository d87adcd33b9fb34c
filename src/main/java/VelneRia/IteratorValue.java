package VelneRia;

import java.util.Iterator;

/**
 * Hands out the items of an iterator one by one; empty once it has no more.
 */
class IteratorValue implements NullableValue {
    private final Iterator<?> iterator;

    IteratorValue(Iterator<?> iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean isEmpty() {
        return !iterator.hasNext();
    }

    @Override
    public Object getValue() {
        return iterator.next();
    }
}
