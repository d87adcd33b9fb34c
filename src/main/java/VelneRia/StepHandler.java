package VelneRia;

/**
 * One step of a processing pipeline: runs, reporting success, and frees its resources.
 */
interface StepHandler
{
    boolean execute() throws Exception;

    void dispose() throws Exception;
}
