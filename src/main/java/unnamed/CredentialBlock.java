/*
 * Plain public data holder with two ZeroPadding references, a flags word and two names.
 */
package unnamed;

public final class CredentialBlock
{
    public ZeroPadding first;
    public ZeroPadding second;
    public int flags;
    public String firstName;
    public String secondName;
}
