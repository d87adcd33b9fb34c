package VelneRia;

/**
 * One Extension of an Extensions SEQUENCE, kept whole.
 */
class ExtensionPair extends BerValue {
}
