/*
 * Adds all values as BigDecimal, with zero as the conversion fallback, and returns the sum as
 * plain text; params are ignored, so "1.5" and "2.25" give 3.75.
 */
package VelneRia;

import java.math.BigDecimal;

public class SumStringsFunction implements StringArrayFunction {

    @Override
    public String apply(String[] values, String[] params) throws CryptoException{
        BigDecimal sum = BigDecimal.ZERO;
        
        for(int i = 0;i < values.length;i++){
            BigDecimal value = StringUtils.toDecimal(values[i], BigDecimal.ZERO);
            sum = sum.add(value);
        }
        
        return StringUtils.toPlainString(sum);
    }
}
