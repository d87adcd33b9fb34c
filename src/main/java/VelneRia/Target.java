package VelneRia;

/**
 * What a NamedEntry is set on and matched against.
 */
interface Target {
}
