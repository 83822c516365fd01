package unnamed;

/**
 * Logon Info Extended (TS_LOGON_INFO_EXTENDED) as read by RdpLayer: the auto-reconnect cookie and
 * the logon error info. Both references start null until filled in.
 */
public final class LogonResult
{
    SessionKey sessionKey = null;
    LogonErrorInfo errorInfo = null;
}
