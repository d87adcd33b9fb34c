package VelneRia;

/**
 * An AttributeValue of a SET OF attribute values: any element.
 */
class AttributeValue extends BerValue {
}
