package VelneRia;

/**
 * Telemetry step. Sends telemetry after the step has been executed successfully, unless it is disabled.<br>
 * 
 */
class TelemetryStep extends ProcessStep
{
    /**
     * The step settings.
     */
    protected Settings settings;

    /**
     * Used to perform the telemetry activity.
     */
    protected TelemetryService telemetryWriter;

    /**
     * If true, the telemetry is disabled for this step.
     */
    protected boolean telemetryDisabled;

    /**
     * Initializes a new instance of the TelemetryStep class.
     * 
     * @param stepSettings the step settings.
     * @param nextStep the next step.
     * @param telSvc the telemetry service.
     */
    protected TelemetryStep(Settings stepSettings, StepHandler nextStep, TelemetryService telSvc)
    {
        super(nextStep);
        settings = stepSettings;
        telemetryWriter = telSvc;

        // The opt-out is read once, at construction. Later changes to settings have no effect.
        telemetryDisabled = settings.getBoolean("DisableTelemetry", false);
    }

    /**
     * Executes the step and sends telemetry when it succeeds.
     * 
     * @return true if the next step should be executed, false otherwise.
     * @throws Exception if an error occurs during the execution.
     */
    @Override
    public boolean execute() throws Exception
    {
        // Telemetry is sent only when the base step succeeds. A failure or an exception sends
        // nothing.
        if (super.execute())
        {
            // do telemetry.
            if (telemetryWriter != null && !telemetryDisabled)
                telemetryWriter.track(settings, 3, 1);
            return true;
        }
        return false;
    }

    /**
     * Frees resources once this step is no longer needed.
     * 
     * @throws Exception if an error occurs during completion.
     */
    @Override
    public void dispose() throws Exception
    {
        super.dispose();
        // After dispose, execute sends no telemetry because telemetryWriter is null.
        settings = null;
        telemetryWriter = null;
    }
}
