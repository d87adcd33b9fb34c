package VelneRia;

/**
 * Concrete subclass that adds no members to AbstractStep.
 */
class BaseStep extends AbstractStep
{
}
