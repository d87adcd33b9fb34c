package VelneRia;

/**
 * Concrete subclass that adds no members to ProcessStep.
 */
class BaseStep extends ProcessStep
{
}
