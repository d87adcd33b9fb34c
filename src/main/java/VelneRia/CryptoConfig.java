package VelneRia;

/**
 * Process-wide cipher settings.
 */
class CryptoConfig {
    /** Lets block ciphers accept keys shorter than their usual minimum. */
    static boolean allowShortKeys = false;
}
