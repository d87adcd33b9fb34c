/*
 * A subclass of AverageFunction that adds no members of its own.
 */
package VelneRia;

public class PlaceholderEntry extends AverageFunction {}
