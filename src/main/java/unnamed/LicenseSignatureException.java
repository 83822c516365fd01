/*
 * Checked marker exception; ActivationTask turns it into a signature-failure message.
 */
package unnamed;

public final class LicenseSignatureException extends Exception
{
}
