/*
 * Walks a parsed response tree and writes its values into a RequestContext, ending one row per
 * record with nextRow. load parses the XML, picks the records along repeatPath starting at the
 * root, and for each record gathers attributes and leaf values into an ordered map. When a
 * sub-repeat path lies below repeatPath, each sub-record gets its own row that repeats the
 * parent's fields plus its own prefixed ones. collect and collectChildren recurse into each other,
 * building field names and skipping the sub-repeat branch.
 */
package VelneRia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a service response into output rows of the request context: one row per element at the
 * repeat path, or per element at the sub-repeat path below it. Leaf values are named by the
 * "_"-joined local names below the repeated element (Key_Id); a second same-named sibling adds
 * its index to its name (Line1).
 */
public class ResponseRecordSet {
        private final RequestContext context;
        private boolean nested;
        private String subRepeatPath = "";

        public ResponseRecordSet(RequestContext context) {
                this.context = context;
        }

        /** With nested set, an element with children is also given as the XML of its content. */
        public void setNested(boolean nested) {
                this.nested = nested;
        }

        public void setSubRepeatPath(String subRepeatPath) {
                this.subRepeatPath = subRepeatPath;
        }

        public void load(String xml, String repeatPath) throws CryptoException {
                ResponseNode root = new ResponseNode(XmlXPathReader.parse(xml, true));
                // A leading slash is dropped, so /Root/Item gives steps Root and Item; the first
                // step must equal the root's own name or no record is found.
                String[] steps = StringUtils.split(repeatPath.startsWith("/") ? repeatPath.substring(1) : repeatPath, "/");
                List<ResponseNode> records = new ArrayList<ResponseNode>();
                if (root.name.equals(steps[0]))
                        select(root, steps, 1, records);
                String[] subSteps = null;
                // The sub-repeat path counts only when it extends repeatPath past a slash: with
                // /A/B, the value /A/B/C/D gives sub-steps C and D, while any other value is
                // ignored and one row per record is written.
                if (!StringUtils.isEmpty(subRepeatPath) && subRepeatPath.startsWith(repeatPath + "/"))
                        subSteps = StringUtils.split(subRepeatPath.substring(repeatPath.length() + 1), "/");

                for (ResponseNode record : records) {
                        Map<String,String> fields = new LinkedHashMap<String,String>();
                        // The record's own fields are gathered with the sub-repeat branch left
                        // out, so the same map can be copied into every sub-row.
                        collect("", record, subSteps, 0, fields);
                        if (subSteps == null) {
                                emit(fields, null);
                                continue;
                        }
                        List<ResponseNode> subRecords = new ArrayList<ResponseNode>();
                        select(record, subSteps, 0, subRecords);
                        // Sub-record fields get the prefix that collect would have given them
                        // under the record, e.g. C_D_ for sub-steps C and D.
                        String prefix = StringUtils.join("_", subSteps) + "_";
                        for (ResponseNode sub : subRecords) {
                                Map<String,String> subFields = new LinkedHashMap<String,String>();
                                collectChildren(prefix, sub, null, 0, subFields);
                                emit(fields, subFields);
                        }
                }
        }

        /**
         * Parent fields are written before sub-fields, so a sub-field with the same name
         * overwrites the parent's value in that row.
         */
        private void emit(Map<String,String> fields, Map<String,String> subFields) {
                for (Map.Entry<String,String> field : fields.entrySet())
                        context.setValue(field.getKey(), field.getValue());
                if (subFields != null) {
                        for (Map.Entry<String,String> field : subFields.entrySet())
                                context.setValue(field.getKey(), field.getValue());
                }
                context.nextRow();
        }

        /**
         * Every matching branch is followed, so several same-named children at one step each yield
         * records, in document order.
         */
        private static void select(ResponseNode node, String[] steps, int step, List<ResponseNode> found) {
                if (step == steps.length) {
                        found.add(node);
                        return;
                }
                for (ResponseNode child : node.getChildren()) {
                        if (child.name.equals(steps[step]))
                                select(child, steps, step + 1, found);
                }
        }

        /**
         * Adds the fields below node; the elements at the sub-repeat path (skip, from step) are left
         * for their own rows.
         */
        private void collectChildren(String prefix, ResponseNode node, String[] skip, int step, Map<String,String> fields) {
                for (int i = 0; i < node.getChildren().size(); i++) {
                        ResponseNode child = node.getChild(i);
                        int index = node.getChildIndex(i);
                        // The first child of a name keeps the bare name; a second Line becomes
                        // Line1 and a third Line2.
                        String name = prefix + child.name + (index == 0 ? "" : String.valueOf(index));
                        // Only the element of the last sub-step is left out; elements on earlier
                        // sub-steps are still collected, carrying the path down so the exclusion
                        // happens at the right depth.
                        boolean onPath = skip != null && step < skip.length && child.name.equals(skip[step]);
                        if (onPath && step == skip.length - 1)
                                continue;
                        collect(name, child, onPath ? skip : null, step + 1, fields);
                }
        }

        private void collect(String name, ResponseNode node, String[] skip, int step, Map<String,String> fields) {
                for (int i = 0; i < node.getAttributeNames().size(); i++) {
                        String value = node.getAttributeValues().get(i);
                        // Attribute names join the element's field name with an underscore, or
                        // stand alone at record level; values keep only the text after the first
                        // colon, so b:Type becomes Type, while a value with no colon is unchanged
                        // because indexOf returns -1.
                        fields.put(name + (name.isEmpty() ? "" : "_") + node.getAttributeNames().get(i),
                                        value.substring(value.indexOf(':') + 1));
                }
                if (node.getChildren().isEmpty()) {
                        // The record itself has an empty name and contributes no text field of its
                        // own.
                        if (!name.isEmpty())
                                fields.put(name, node.text);
                        return;
                }
                // The content XML is added before the children's fields, so it comes first in the
                // ordered map.
                if (nested && !name.isEmpty())
                        fields.put(name, node.xml);
                collectChildren(name.isEmpty() ? "" : name + "_", node, skip, step, fields);
        }
}
