package VelneRia;

/**
 * The driver's connection, handed to a StatementFactory.
 */
public class DriverConnection {
}
