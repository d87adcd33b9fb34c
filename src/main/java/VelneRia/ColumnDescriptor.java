package VelneRia;

/**
 * One column found in a GP object's schema type, before it is written as a metadata row.
 */
class ColumnDescriptor {
        public String name = "";
        public String dataType = "";
        public String isAggregate = "";
        public String internalPath = "";
        public String internalXmlPath = "";
        public String criteriaName = "";
        public boolean isKey;
}
