package VelneRia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The one error factory: translation, plain {n} substitution and the library's exception.
 */
public class ErrorMessagesTest
{
    @Test
    public void translatesFormatsAndCreatesExceptions()
    {
        assertEquals("テーブル'Orders'が見つかりませんでした。", ErrorMessages.format("The table '{0}' cannot be found.", "Orders"));
        // No grouping of digits, and a placeholder the table keeps stays filled.
        assertEquals("Local port: 3306.", ErrorMessages.format("Local port: {0}.", 3306));
        assertEquals("MySQL remoting server starts.", ErrorMessages.format("{0} remoting server starts.", "MySQL"));
        assertEquals("No current row.", ErrorMessages.INSTANCE.translate("other", "No current row."));
        CryptoException e = ErrorMessages.createException("X", "Parameter {0} was not found in the parameter collection.", "@p1");
        assertEquals("X", e.getCode());
        assertEquals("Parameter @p1 was not found in the parameter collection.", e.getMessage());
    }
}
