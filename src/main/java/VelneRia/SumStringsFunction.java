package VelneRia;

import java.math.BigDecimal;

public class SumStringsFunction implements StringArrayFunction {

    @Override
    public String apply(String[] pp, String[] md) throws CryptoException{
        BigDecimal bd = BigDecimal.ZERO;
        
        for(int i = 0;i < pp.length;i++){
            BigDecimal bd2 = StringUtils.toDecimal(pp[i], BigDecimal.ZERO);
            bd = bd.add(bd2);
        }
        
        String value = StringUtils.toPlainString(bd);
        
        return value;
    }
}
