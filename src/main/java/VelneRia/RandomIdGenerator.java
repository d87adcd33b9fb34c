/*
 * Returns a random UUID's 32-bit hash as unsigned hex of one to eight digits.
 */
package VelneRia;

import java.util.UUID;

class RandomIdGenerator {

    public static String generate() {
        return Integer.toHexString(UUID.randomUUID().hashCode());
    }
}
