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
    ParameterTable t = ( (DefaultQueryContext) context).getParameters();
    Vector v = t.findNames("*", false);
    String[] cols = new String[v.size()];
    for (int i = 0; i < v.size(); i++) {
      cols[i] = (String) v.elementAt(i);
    }
    Arrays.sort(cols);
    for (int i = 0; i < cols.length; i++) {
      String val = "";
      Vector value = t.getValues(cols[i], false);
      if (value != null && value.size() > 1) {
        val = val + "<table>";
        for (int xx = 0; xx < value.size(); xx++) {
          val = val + "<tr><td>" + StringUtils.escapeXml( (String) value.elementAt(xx)) +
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
