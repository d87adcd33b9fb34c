package VelneRia;

/**
 * How much of a validation succeeded.
 */
public enum ValidationStatus
{
    None, Partial, Complete
}
