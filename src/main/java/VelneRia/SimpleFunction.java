package VelneRia;

/**
 * Concrete subclass that adds no members to FunctionBase.
 */
class SimpleFunction extends BaseFunction
{
}
