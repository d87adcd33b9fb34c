/*
 * A HashSet of NpdEntry with no members of its own.
 */
package VelneRia;

import java.util.HashSet;

class NpdSet extends HashSet<NpdEntry> {
}
