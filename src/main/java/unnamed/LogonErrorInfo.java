package unnamed;

/**
 * TS_LOGON_ERRORS_INFO: ErrorNotificationType and ErrorNotificationData; both values start at 0.
 */
final class LogonErrorInfo
{
    int notificationType = 0;
    int notificationData = 0;
}
