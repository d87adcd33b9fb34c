package VelneRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's telemetry service (the code names no endpoint): keeps each track call
 * it is handed, in order, and sends nothing anywhere.
 */
class TelemetryRecorder implements TelemetryService
{
    /** One entry per call: the settings, the kind and the count. */
    final List<Object[]> calls = new ArrayList<Object[]>();

    public void track(Settings settings, int kind, int count)
    {
        calls.add(new Object[] { settings, kind, count });
    }
}
