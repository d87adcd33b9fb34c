package VelneRia;

/**
 * The connection properties a result's metadata is built with.
 */
public class ConnectionProperties {
}
