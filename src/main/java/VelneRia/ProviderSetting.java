package VelneRia;

/**
 * Provider settings read through ProviderConnection.getSetting.
 */
public enum ProviderSetting
{
    BatchOperationMode
}
