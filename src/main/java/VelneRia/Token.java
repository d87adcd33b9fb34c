package VelneRia;

/**
 * The text of the token being read.
 */
public class Token {
    final StringBuilder text = new StringBuilder();
}
