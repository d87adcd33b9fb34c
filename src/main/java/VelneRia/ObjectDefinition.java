package VelneRia;

import java.util.Hashtable;

/**
 * One table or view of the service, as listed by SchemaTableLister: its name and the other values
 * of its listing row, looked up without regard to case.
 */
public class ObjectDefinition {
        private final Hashtable<String,String> properties = new Hashtable<String,String>();

        public ObjectDefinition(QueryContext row) {
                for (String key : row.keys()) {
                        String value = row.getValue(key);
                        if (value != null)
                                properties.put(key.toLowerCase(), value);
                }
        }

        public String getName() {
                return getProperty("tablename");
        }

        public String getProperty(String name) {
                return name == null ? null : properties.get(name.toLowerCase());
        }

        public String getAttribute(String name) {
                return getProperty(name);
        }
}
