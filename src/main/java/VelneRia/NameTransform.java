/*
 * Single-method interface that maps one name string to another.
 */
package VelneRia;

interface NameTransform {
	String transform(String name);
}
