package VelneRia;

/**
 * Records usage telemetry: an event kind and a count for the given settings.
 */
interface TelemetryService
{
    void track(Settings settings, int kind, int count);
}
