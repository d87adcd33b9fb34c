/*
 * Evaluates PATINDEX by turning a LIKE-style pattern into a regular expression and returning the
 * 1-based start of the first match, or 0 if there is none. A leading % drops the start anchor and
 * a trailing % drops the end anchor. A pattern with neither returns 0 without any matching.
 */
package VelneRia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Returns the starting position of a pattern in an expression of data.
 *
 */

public class PatIndexFunction extends BaseFunctionDef{
    public PatIndexFunction(){
        super("PATINDEX", 4, 2, 2);
    }

    @Override
    public Object evaluate(EvaluationContext ctx, Object[] args) throws Exception{
        checkArguments(args);
        if(isNull(args[0]) || isNull(args[1]))
            return null;
        String like = converter.asString(args[0], null);
        // An empty pattern returns null, as does a null argument.
        if(like.length() == 0)
            return null;
        boolean startWildCard = false;
        boolean endWildCard = false;

        if(like.startsWith("%"))
            startWildCard = true;

        if(like.endsWith("%"))
            endWildCard = true;

        String regExp = null;
        if(startWildCard && endWildCard){
            // For "%" alone the inner text is empty, so the empty regex matches at once and the
            // result is 1.
            regExp = like.substring(1, Math.max(1, like.length() - 1));
        }else if(startWildCard && !endWildCard){
            regExp = like.substring(1); // suffix, anchored with $ below
        }else if(!startWildCard && endWildCard){
            regExp = like.substring(0, like.length() - 1); // prefix, anchored with ^ below
        }else{
            return 0;
        }

        StringBuffer buf = new StringBuffer();
        for(int i = 0;i < regExp.length();i++){
            char ch = regExp.charAt(i);
            // a [..] class stays a class, "[c]" is the literal c; other characters are quoted
            int close = ch == '[' ? regExp.indexOf(']', i + 2) : -1;
            // _ becomes any single character and an inner % any run of characters; DOTALL lets
            // both cross line breaks.
            if(ch == '_')
                buf.append(".");
            else if(ch == '%')
                buf.append(".*");
            else if(close > 0){
                // "[c]" yields the literal c, a longer bracket group is copied as a regex class,
                // and a [ with no later ] is quoted.
                buf.append(close == i + 2 ? Pattern.quote(regExp.substring(i + 1, close)) : regExp.substring(i, close + 1));
                i = close;
            }else
                buf.append(Pattern.quote(String.valueOf(ch)));
        }

        String anchoredRegExp = (startWildCard ? "" : "^") + buf.toString() + (endWildCard ? "" : "$");
        Pattern pattern = Pattern.compile(anchoredRegExp, Pattern.DOTALL);
        String value = converter.asString(args[1], null);
        Matcher m = pattern.matcher(value);
        boolean match = m.find();
        int pos = 0;
        if(match){
            // For "%b_d%" on "abcd" the match starts at index 1, so 2 is returned.
            pos = m.start() + 1;
        }

        return pos;
    }
}
