/*
 * Mutable holder for a modulus, an exponent and integer flags, which start at zero.
 */
package unnamed;

import java.math.BigInteger;

public final class CryptoParams {

    public BigInteger modulus;
    public BigInteger exponent;
    public int flags = 0;

}
