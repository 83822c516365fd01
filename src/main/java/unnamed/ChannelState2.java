/*
 * Reassembly states RdpdrChannel uses while receiving split write requests.
 */
package unnamed;

enum ChannelState2 {
    NORMAL, RECEIVING_IRP_MJ_WRITE_DATA
}
