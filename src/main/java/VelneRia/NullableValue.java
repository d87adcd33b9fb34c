package VelneRia;

/**
 * Pairs an emptiness test with access to the held value.
 */
interface NullableValue {

    boolean isEmpty();

    Object getValue();
}
