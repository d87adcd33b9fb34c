package VelneRia;

/**
 * One table or view of the service, as listed by SchemaTableLister: its name and the other values
 * of its listing row, looked up without regard to case.
 */
public class ObjectDefinition extends Settings {
        public ObjectDefinition(QueryContext row) {
                for (String key : row.keys()) {
                        String value = row.getValue(key);
                        if (value != null)
                                set(key, value);
                }
        }

        public String getName() {
                return getProperty("tablename");
        }

        public String getProperty(String name) {
                return name == null ? null : get(name);
        }

        public String getAttribute(String name) {
                return getProperty(name);
        }
}
