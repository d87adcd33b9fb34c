package VelneRia;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * Identifier rules from a list of reserved words, compared ignoring case.
 */
public class IdentifierWordList implements IdentifierRules
{
    private final TreeSet<String> reserved = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

    public void setReserved(String[] words)
    {
        reserved.clear();
        reserved.addAll(Arrays.asList(words));
    }

    @Override
    public boolean isReserved(String word)
    {
        return word != null && reserved.contains(word);
    }
}
