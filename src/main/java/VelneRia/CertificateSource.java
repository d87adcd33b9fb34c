package VelneRia;

/**
 * Supplies certificates to the CMS content parsers that take one.
 */
interface CertificateSource {
}
