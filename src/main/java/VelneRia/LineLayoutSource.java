package VelneRia;

/**
 * Source of text lines: gives the line length and detects the layout from the first characters.
 */
public interface LineLayoutSource {
    int getLineLength();

    void detectLayout(String start);
}
