package VelneRia;

/**
 * Splits list-valued settings into their entries.
 */
final class PropertyLists {
    static final PropertyLists INSTANCE = new PropertyLists();

    /**
     * The trimmed, comma-separated entries of the setting; null for a null or empty setting.
     */
    String[] split(ConfigValue setting) {
        if (setting == null || StringUtils.isEmpty(setting.getValue())) {
            return null;
        }
        String[] entries = setting.getValue().split(",");
        for (int i = 0; i < entries.length; i++) {
            entries[i] = entries[i].trim();
        }
        return entries;
    }
}
