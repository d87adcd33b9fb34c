/*
 * Computes JSON_MAX in one of two modes, chosen by the first argument. When it is a JsonCursor,
 * the second argument is a path whose [x] markers expand to every array index, and the largest
 * numeric value found is returned; any error in this mode is logged and gives null. Otherwise
 * every argument is read as text and flattened through ValueLists, and the largest number is
 * returned.
 */
package VelneRia;

import java.sql.Types;
import java.util.Vector;

/**
 * JSON_MAX( json_expr, path )
 *
 * Returns the maximum of a list of numeric values or values from a json_expr.
 */

public class JsonMaxFunction extends BaseFunctionDef{
    public JsonMaxFunction(){
        super("JSON_MAX", Types.DOUBLE, 1, 2);
    }

    @Override
    public Object evaluate(EvaluationContext ctx, Object[] args) throws Exception{
        checkArguments(args);
        // In cursor mode values[0] stays null, and only values[1], the path, is used.
        String values[] = new String[args.length];
        JsonCursor node = null;

        for(int i = 0;i < args.length;i++){
            Object arg = args[i];
            if(i == 0 && arg instanceof JsonCursor){
                node = (JsonCursor)arg;
            }else
                values[i] = converter.asString(arg, null);
        }

        Object num = null;
        if(node != null){
            String path = JsonPathUtil.normalizePath(args.length > 1 ? values[1] : null);
            try{
                num = readDouble(node, path);
            }catch(Exception e){
                ApplicationContext application = ctx.getApplication();
                if(application != null){
                    EventLog log = application.getLogger();
                    if(log != null){
                        log.log(3, LogCategory.FUNCTIONS, "{0}: {1}", "JSON_MAX", StringUtils.describe(e));
                    }
                }
            }
        }else{

            Vector<String> numbers = ValueLists.flatten(values);
            double last = 0.;
            Double max = null;
            for(String number : numbers){

                // Empty entries are skipped, but any other entry that fails to convert aborts with
                // an error; if nothing is left, the result is null.
                if(StringUtils.isEmpty(number))
                    continue;
                try{
                    last = converter.toDouble(number, 0.);
                    // For "3", "", "7" and "5", the first number seeds max and only larger ones
                    // replace it, giving 7.0.
                    if(max == null){
                        max = last;
                    }else if(last > max){
                        max = last;
                    }
                }catch(Exception e){
                    throw ErrorMessages.createException("Function", ErrorMessages.format("The value {0} is not a numeric.", new Object[]{number}));
                }
            }
            num = max;
        }

        return num;
    }

    private static Double readDouble(JsonCursor node, String path) throws Exception{
        Object num = readMaxOverPath(node, path);

        // Null means no matching numeric value was found; any other result is a Double.
        if(num == null)
            return null;
        return (Double)num;
    }

    /**
     * Computes the maximum on a parsed path. Depending to where the [x] is there can be more than one matching node.
     */
    private static Object readMaxOverPath(JsonCursor node, String path) throws Exception{
        // Without a marker, the path names a single value, which is read only if the cursor
        // contains it and only if it is numeric.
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
            // Only the first marker is expanded here; a later one stays in the suffix and is
            // expanded by the recursive call, so nested arrays are walked depth first. For
            // "a[x].b" over three elements, the paths tried are a[0].b, a[1].b and a[2].b.
            int markerIndex = path.indexOf("[x]");
            String prefix = path.substring(0, markerIndex);
            String suffix = path.substring(markerIndex + "[x]".length(), len);
            node.moveTo(prefix);
            int count = node.size();
            for(int i = 0;i < count;i++){
                StringBuilder elementPath = new StringBuilder();
                elementPath.append(prefix);
                elementPath.append("[");
                elementPath.append(i);
                elementPath.append("]");
                elementPath.append(suffix);
                val = readMaxOverPath(node, elementPath.toString());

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
