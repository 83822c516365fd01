/*
 * Carries the channel id and priority bits decoded from an incoming send-data indication.
 */
package unnamed;

final class SendDataIndication {
    int channelId = 0;
    int priority = 0;
}
