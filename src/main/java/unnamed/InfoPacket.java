package unnamed;

/**
 * Client Info PDU data (TS_INFO_PACKET, [MS-RDPBCGR] 2.2.1.11.1.1) with the extended info
 * (TS_EXTENDED_INFO_PACKET) and the auto-reconnect cookie.
 */
final class InfoPacket
{
    int codePage = 0;
    int flags = 0;
    String domain = "";
    String userName = "";
    String password = "";
    String alternateShell = "";
    String workingDir = "";
    int performanceFlags = 0;
    CredentialBlock extendedInfo = null;
    SizedBytes securityBlob = null;
}
