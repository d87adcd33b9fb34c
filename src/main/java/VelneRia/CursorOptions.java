package VelneRia;

/**
 * Options a cursor's owner hands to it; cursors pass them on unchanged.
 */
public class CursorOptions {
}
