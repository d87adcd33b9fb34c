/*
 * A subtype of ContentHandler that declares no members of its own.
 */
package VelneRia;

public abstract interface ExtensibleHandler extends ContentHandler
{}
