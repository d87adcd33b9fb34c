/*
 * Renders every query parameter as an HTML table row of name and value, with names sorted in
 * natural string order and all text passed through escapeXml.
 */
package VelneRia;

import java.util.Arrays;
import java.util.Vector;

/**
 * This class formats output as an HTML table.
 *
 */
class HtmlTableFormatter implements TableFormatter {

  @Override
  public String format(QueryContext context,
                      String[] args) throws CryptoException {
    String result = "<table>";
    ParameterTable parameters = ( (DefaultQueryContext) context).getParameters();
    Vector names = parameters.findNames("*", false);
    String[] cols = new String[names.size()];
    for (int i = 0; i < names.size(); i++) {
      cols[i] = (String) names.elementAt(i);
    }
    Arrays.sort(cols);
    for (int i = 0; i < cols.length; i++) {
      String val = "";
      Vector values = parameters.getValues(cols[i], false);
      // A parameter with more than one value gets a nested table with one row per value. Otherwise
      // the cell holds the single value returned by context.getValue.
      if (values != null && values.size() > 1) {
        val = val + "<table>";
        for (int j = 0; j < values.size(); j++) {
          val = val + "<tr><td>" + StringUtils.escapeXml( (String) values.elementAt(j)) +
              "</td></tr>";
        }
        val = val + "</table>";
      }
      else {
        val = StringUtils.escapeXml(context.getValue(cols[i]));
      }
      result = result + "<tr><td>" + StringUtils.escapeXml(cols[i]) + "</td><td>" + val + "</td></tr>";
    }
    return result + "</table>";
  }

}
