package VelneRia;

/**
 * Base of pipeline steps: wraps the next step and hands each call on to it. A step with no next
 * step succeeds.
 */
class ProcessStep implements StepHandler
{
    private StepHandler next;

    public ProcessStep()
    {
    }

    public ProcessStep(StepHandler next)
    {
        this.next = next;
    }

    public boolean execute() throws Exception
    {
        return next == null || next.execute();
    }

    public void dispose() throws Exception
    {
        if (next != null)
            next.dispose();
    }
}
