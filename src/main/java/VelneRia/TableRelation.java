package VelneRia;

/**
 * A table related to a tree item's table.
 */
class TableRelation {
}
