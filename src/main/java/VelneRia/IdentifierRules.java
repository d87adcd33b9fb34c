package VelneRia;

/**
 * The identifier rules of a product: which words are reserved.
 */
public interface IdentifierRules
{
    boolean isReserved(String word);
}
