package VelneRia;

/**
 * One ExtendedCertificateOrCertificate, kept whole.
 */
class ExtendedCertificate extends BerValue {
}
