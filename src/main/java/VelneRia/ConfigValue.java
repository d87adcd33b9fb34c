package VelneRia;

/**
 * The text of one connection setting.
 */
class ConfigValue {
    private final String value;

    public ConfigValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
