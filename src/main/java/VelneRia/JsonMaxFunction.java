package VelneRia;

import java.util.Vector;

/**
 * JSON_MAX( json_expr, path )
 *
 * Returns the maximum of a list of numeric values or values from a json_expr.
 */

public class JsonMaxFunction extends BaseFunctionDef{
    public JsonMaxFunction(){
        super("JSON_MAX", 8, 1, 2);
    }

    @Override
    public Object evaluate(EvaluationContext ctx, Object[] pp) throws Exception{
        checkArguments(pp);
        String values[] = new String[pp.length];
        JsonCursor node = null;

        for(int i = 0;i < pp.length;i++){
            Object p = pp[i];
            if(i == 0 && p instanceof JsonCursor){
                node = (JsonCursor)p;
            }else
                values[i] = converter.asString(p, (String)null);
        }

        Object num = null;
        if(node != null){
            String path = JsonPathUtil.normalizePath(pp.length > 1 ? values[1] : null);
            try{
                num = readDouble(node, path);
            }catch(Exception e){
                ApplicationContext apl = ctx.getApplication();
                if(apl != null){
                    EventLog log = apl.getLogger();
                    if(log != null){
                        log.log(3, LogCategory.FUNCTIONS, "{0}: {1}", "JSON_MAX", StringUtils.describe(e));
                    }
                }
            }
        }else{

            Vector<String> numbers = ValueLists.flatten(values);
            double last = 0.;
            Double max = null;
            for(String num2 : numbers){

                if(StringUtils.isEmpty(num2))
                    continue;
                try{
                    last = converter.toDouble(num2, 0.);
                    if(max == null){
                        max = last;
                    }else if(last > max){
                        max = last;
                    }
                }catch(Exception e){
                    throw ErrorMessages.createException("Function", ErrorMessages.format("The value {0} is not a numeric.", new Object[]{num2}));
                }
            }
            num = max;
        }

        return num;
    }

    private static Double readDouble(JsonCursor node, String path) throws Exception{
        Object num = readMaxOverPath(node, path);

        if(num == null)
            return null;
        return (Double)num;
    }

    /**
     * Computes the maximum on a parsed path. Depending to where the [x] is there can be more than one matching node.
     */
    private static Object readMaxOverPath(JsonCursor node, String path) throws Exception{
        if(!path.contains("[x]")){
            if(!node.contains(path)){
                return null;
            }
            node.moveTo(path);
            return StringUtils.isNumeric(node.getValue()) ? StringUtils.toDouble(node.getValue(), 0.) : null;
        }else{

            Double max = null;
            Object val = null;
            int len = path.length();
            int bp = path.indexOf("[x]");
            String prefix = path.substring(0, bp);
            String suffix = path.substring(bp + "[x]".length(), len);
            node.moveTo(prefix);
            int max2 = node.size();
            for(int i = 0;i < max2;i++){
                StringBuilder path2 = new StringBuilder();
                path2.append(prefix);
                path2.append("[");
                path2.append(i);
                path2.append("]");
                path2.append(suffix);
                val = readMaxOverPath(node, path2.toString());

                if(val == null)
                    continue;
                if(max == null)
                    max = (Double)val;
                else if((Double)val > max)
                    max = (Double)val;
            }

            return max;
        }
    }
}
