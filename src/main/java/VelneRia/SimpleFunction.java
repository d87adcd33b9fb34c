package VelneRia;

/**
 * Concrete subclass that adds no members to BaseFunction.
 */
class SimpleFunction extends BaseFunction
{
}
