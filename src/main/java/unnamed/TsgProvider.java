/*
 * Turns numeric gateway and RPC status codes into IOException messages, and owns the stack used to
 * reach a gateway tunnel. The constructor builds that stack bottom-up: an HTTP transport, an RPC
 * connection layered on it, and an RpcClient over that connection, with one ErrorReporter handed
 * to both lower layers. closeTunnel tears the stack down top-down, but only after a tunnel state
 * has been assigned to the public tunnel field from outside. throwError is static and shares no
 * state with an instance.
 */
package unnamed;

import java.io.IOException;
import java.util.UUID;

public final class TsgProvider {
	/**
	 * Null until a caller assigns it, since the constructor never sets it. closeTunnel treats null
	 * as nothing to close and sets the field back to null once it has run.
	 */
	public TsgSessionState tunnel;
	/**
	 * The transport underneath rpcClient, fixed at construction and closed last in closeTunnel.
	 */
	public final TransportLayer2 connection;
	
    /**
     * Both fields are set once in the constructor. rpcClient sits between the transport and
     * rpc.
     */
    private RpcConnection rpcClient;
    /**
     * Public entry point for tunnel calls; closeTunnel goes through it before the lower layers are
     * closed.
     */
    public RpcClient rpc;

	/// <summary>
	/// Always throws an <c>IOException</c> describing errorCode.
	/// </summary>
	/// <param name="errorCode">Error code</param>
	public static void throwError(int errorCode)
			throws IOException {
		// Stays null until one of the two switches matches; each switch is followed by a null
		// check that throws if a message was found.
		String message = null;
		// Starts as the raw input, so any value that fails the mask test below, such as 23002 or
		// 469762050, is looked up unchanged.
		int code = errorCode;
		// Only the upper 16 bits are compared: 0x80070005 passes and becomes code 5, while
		// 0x80080005 fails, stays as is and ends in the fallback message. Values that pass have
		// the sign bit set, so any positive errorCode skips this step, and a masked code is at
		// most 65535.
		if (0x80070000 == (0xffff0000 & errorCode)) {
		    // For use with HRESULT values.
		    code = 0x0000ffff & errorCode;
		}
		
		// TSG specific
		switch (code) {
		// Case labels are plain decimal; the masked low half of an input like 0x80070057 also
		// gives 87.
		case 87:
			message = "RD gateway: client sent a non-NULL value in a data member of the TSG_PACKET_QUARREQUEST structure but it is not prefixed with Nonce.";
			// Each case ends in break; without it control would fall into the next case and
			// overwrite message with the wrong text.
			break;

		// Reached by a raw 5 or by 0x80070005 after masking.
		case 5:
			message = "RD gateway: the requested operation is not allowed.";
			break;

		case 160:
			message = "RD gateway: target server unexpectedly closed the connection";
			break;

		case 995:
			message = "RD gateway: client did not call TsProxySetupReceivePipe method before the Connection Timer expires.";
			break;

		// 1226 is 0x4CA, so 0x800704CA also lands here.
		case 1226:
			message = "RD gateway: the connection is disconnected gracefully by the client by calling TsProxyCloseChannel.";
			break;

		case 1236:
			message = "The RD gateway administrator disconnected the connection";
			break;

		// 1251 is 0x4E3, so 0x800704E3 arrives here too.
		case 1251:
			message = "RD gateway: nn attempt is made by the client to send data to the target server on connection state other than Pipe Created state.";
			break;

		case 1818:
			message = "RD gateway: operation is canceled because a shutdown sequence is initiated";
			break;

		// The 23000-range codes are also reachable in masked form; for example 0x800759D8 gives
		// 23000.
		case 23000:
			message = "TSG server internal error.";
			break;

		case 23002:
			message = "The RD gateway denied access due to Resource Authorization Policy.";
			break;

		case 23003:
			message = "The RD gateway denied access due to Network Access Protection.";
			break;

		case 23005:
			message = "The RD gateway failed to connect to the target server.";
			break;

		case 23007:
			message = "RD gateway: operation was called on a disconnected tunnel or channel.";
			break;

		// 23014 is 0x59E6, so 0x800759E6 gives this message as well.
		case 23014:
			message = "The RD gateway reached the maximum connections allowed.";
			break;

		case 23016:
			message = "RD gateway: client sent a wrong packet in the TsProxyAuthorizeTunnel method.";
			break;

		case 23017:
			message = "RD gateway: client does not support a required capability";
			break;

		case 23021:
			message = "The RD gateway rejected the connection due to quarantine policy.";
			break;

		case 23022:
			message = "The RD gateway cannot find a certificate to register for SCHANNEL Authentication Service (AS).";
			break;

		case 23030:
			message = "RD gateway: session timeout";
			break;

		case 23031:
			message = "RD gateway: invalid cookie packet was sent by the client.";
			break;

		case 23032:
			message = "RD gateway: user does not have access to connect.";
			break;

		case 23033:
			message = "User tried to connect to the RD gateway using the Windows Integrated Authentication mechanism while the server was in pluggable authentication mode and vice versa.";
			break;

		case 23034:
			message = "RD gateway: re-authentication attempt by the client has failed because the user credentials are no longer valid.";
			break;

		case 23035:
			message = "RD gateway:: re-authentication attempt by the client has failed because the user is not authorized to connect through the RD gateway anymore.";
			break;

		case 23036:
			message = "RD gateway: re-authentication attempt by the client has failed because the user is not authorized to connect to the given end resource anymore.";
			break;

		case 23037:
			message = "Administrator of the RD gateway has specified that the user is only allowed to connect to a resource that allows Secure Device Redirection, and the target resource does not support the same.";
			break;

		// Last gateway case; an input matching none of these leaves message null for the check
		// below.
		case 23040:
			message = "RD gateway: re-authentication attempt by client has failed because the health of the user's computer is no longer compliant with the RD gateway  configuration and the ADM element Negotiated Capabilities contains TSG_NAP_CAPABILITY_IDLE_TIMEOUT.";
			break;
		}

		// A match in the gateway table ends the method here, so the RPC table below is consulted
		// only for codes this switch did not recognise.
		if (message != null) {
			throw new IOException(message);
		}

		// RPC specific:
		switch (code) {
		// Second table, reached only while message is still null; like the first, its labels are
		// compared with the possibly masked code.
		case 1700:
			message = "RPC_S_INVALID_STRING_BINDING";
			break;

		case 1701:
			message = "The binding handle is not the correct type.";
			break;

		case 1702:
			message = "The binding handle is invalid.";
			break;

		case 1703:
			message = "The RPC protocol sequence is not supported.";
			break;

		case 1704:
			message = "The RPC protocol sequence is invalid.";
			break;

		case 1705:
			message = "The string universal unique identifier (UUID) is invalid.";
			break;

		case 1706:
			message = "The endpoint format is invalid.";
			break;

		case 1707:
			message = "The network address is invalid.";
			break;

		case 1708:
			message = "No endpoint was found.";
			break;

		case 1709:
			message = "The timeout value is invalid.";
			break;

		case 1710:
			message = "The object universal unique identifier (UUID) was not found.";
			break;

		case 1711:
			message = "The object universal unique identifier (UUID) has already been registered.";
			break;

		case 1712:
			message = "The type universal unique identifier (UUID) has already been registered.";
			break;

		case 1713:
			message = "The RPC server is already listening.";
			break;

		case 1714:
			message = "No protocol sequences have been registered.";
			break;

		case 1715:
			message = "The RPC server is not listening.";
			break;

		case 1716:
			message = "The manager type is unknown.";
			break;

		case 1717:
			message = "The interface is unknown.";
			break;

		case 1718:
			message = "There are no bindings.";
			break;

		case 1719:
			message = "There are no protocol sequences.";
			break;

		case 1720:
			message = "The endpoint cannot be created.";
			break;

		case 1721:
			message = "Not enough resources are available to complete this operation.";
			break;

		// Worked example: 0x800706BA masks to 1722 and selects this text.
		case 1722:
			message = "The RPC server is unavailable.";
			break;

		case 1723:
			message = "The RPC server is too busy to complete this operation.";
			break;

		case 1724:
			message = "The network options are invalid.";
			break;

		case 1725:
			message = "There are no remote procedure calls active on this thread.";
			break;

		case 1726:
			message = "The remote procedure call failed.";
			break;

		case 1727:
			message = "The remote procedure call failed and did not execute.";
			break;

		case 1728:
			message = "A remote procedure call (RPC) protocol error occurred.";
			break;

		case 1729:
			message = "Access to the HTTP proxy is denied.";
			break;

		case 1730:
			message = "The transfer syntax is not supported by the RPC server.";
			break;

		// 1731 has no case, so an input of 1731 passes both switches with message null and ends in
		// the fallback, which reports 0x6c3.
		case 1732:
			message = "The universal unique identifier (UUID) type is not supported.";
			break;

		case 1733:
			message = "The tag is invalid.";
			break;

		case 1734:
			message = "The array bounds are invalid.";
			break;

		case 1735:
			message = "The binding does not contain an entry name.";
			break;

		case 1736:
			message = "The name syntax is invalid.";
			break;

		case 1737:
			message = "The name syntax is not supported.";
			break;

		case 1739:
			message = "No network address is available to use to construct a universal unique identifier (UUID).";
			break;

		case 1740:
			message = "The endpoint is a duplicate.";
			break;

		case 1741:
			message = "The authentication type is unknown.";
			break;

		case 1742:
			message = "The maximum number of calls is too small.";
			break;

		case 1743:
			message = "The string is too long.";
			break;

		case 1744:
			message = "The RPC protocol sequence was not found.";
			break;

		case 1745:
			message = "The procedure number is out of range.";
			break;

		case 1746:
			message = "The binding does not contain any authentication information.";
			break;

		case 1747:
			message = "The authentication service is unknown.";
			break;

		case 1748:
			message = "The authentication level is unknown.";
			break;

		case 1749:
			message = "The security context is invalid.";
			break;

		case 1750:
			message = "The authorization service is unknown.";
			break;

		case 1751:
			message = "The entry is invalid.";
			break;

		case 1752:
			message = "The server endpoint cannot perform the operation.";
			break;

		case 1753:
			message = "There are no more endpoints available from the endpoint mapper.";
			break;

		case 1754:
			message = "No interfaces have been exported.";
			break;

		case 1755:
			message = "The entry name is incomplete.";
			break;

		case 1756:
			message = "The version option is invalid.";
			break;

		case 1757:
			message = "There are no more members.";
			break;

		case 1758:
			message = "There is nothing to unexport.";
			break;

		case 1759:
			message = "The interface was not found.";
			break;

		case 1760:
			message = "The entry already exists.";
			break;

		case 1761:
			message = "The entry is not found.";
			break;

		case 1762:
			message = "The name service is unavailable.";
			break;

		case 1763:
			message = "The network address family is invalid.";
			break;

		case 1764:
			message = "The requested operation is not supported.";
			break;

		case 1765:
			message = "No security context is available to allow impersonation.";
			break;

		case 1766:
			message = "An internal error occurred in a remote procedure call (RPC).";
			break;

		case 1767:
			message = "The RPC server attempted an integer division by zero.";
			break;

		case 1768:
			message = "An addressing error occurred in the RPC server.";
			break;

		case 1769:
			message = "A floating-point operation at the RPC server caused a division by zero.";
			break;

		case 1770:
			message = "A floating-point underflow occurred at the RPC server.";
			break;

		case 1771:
			message = "A floating-point overflow occurred at the RPC server.";
			break;

		case 1772:
			message = "The list of RPC servers available for the binding of auto handles has been exhausted.";
			break;

		case 1773:
			message = "Unable to open the character translation table file.";
			break;

		case 1774:
			message = "The file containing the character translation table has fewer than 512 bytes.";
			break;

		case 1775:
			message = "A null context handle was passed from the client to the host during a remote procedure call.";
			break;

		case 1777:
			message = "The context handle changed during a remote procedure call.";
			break;

		case 1778:
			message = "The binding handles passed to a remote procedure call do not match.";
			break;

		case 1779:
			message = "The stub is unable to get the remote procedure call handle.";
			break;

		case 1780:
			message = "A null reference pointer was passed to the stub.";
			break;

		case 1781:
			message = "The enumeration value is out of range.";
			break;

		case 1782:
			message = "The byte count is too small.";
			break;

		case 1783:
			message = "The stub received bad data.";
			break;

		case 1791:
			message = "A remote procedure call is already in progress for this thread.";
			break;

		// Codes jump from 1791 to 1806 here; any value in between reaches the fallback.
		case 1806:
			message = "There are no more bindings.";
			break;

		case 1817:
			message = "No interfaces have been registered.";
			break;

		case 1818:
			message = "The remote procedure call was cancelled.";
			break;

		case 1819:
			message = "The binding handle does not contain all required information.";
			break;

		case 1820:
			message = "A communications failure occurred during a remote procedure call.";
			break;

		case 1821:
			message = "The requested authentication level is not supported.";
			break;

		case 1822:
			message = "No principal name registered.";
			break;

		case 1823:
			message = "The error specified is not a valid Windows RPC error code.";
			break;

		case 1824:
			message = "A UUID that is valid only on this computer has been allocated.";
			break;

		case 1825:
			message = "A security package specific error occurred.";
			break;

		case 1826:
			message = "Thread is not canceled.";
			break;

		case 1827:
			message = "Invalid operation on the encoding/decoding handle.";
			break;

		case 1828:
			message = "Incompatible version of the serializing package.";
			break;

		case 1829:
			message = "Incompatible version of the RPC stub.";
			break;

		case 1830:
			message = "The RPC pipe object is invalid or corrupted.";
			break;

		case 1831:
			message = "An invalid operation was attempted on an RPC pipe object.";
			break;

		case 1832:
			message = "Unsupported RPC pipe version.";
			break;

		// 1898 is 0x76A, so 0x8007076A resolves here.
		case 1898:
			message = "The group member was not found.";
			break;

		case 1899:
			message = "The endpoint mapper database entry could not be created.";
			break;

		case 1900:
			message = "The object universal unique identifier (UUID) is the nil UUID.";
			break;

		case 1913:
			message = "Some data remains to be sent in the request buffer.";
			break;

		case 1914:
			message = "Invalid asynchronous remote procedure call handle.";
			break;

		case 1915:
			message = "Invalid asynchronous remote procedure call handle.";
			break;

		case 1916:
			message = "The RPC pipe object has already been closed.";
			break;

		case 1917:
			message = "The RPC call completed before all pipes were processed.";
			break;

		case 1918:
			message = "No more data is available from the RPC pipe.";
			break;

		case 1922:
			message = "The entry is not of the expected type.";
			break;

		case 1923:
			message = "Not all object UUIDs could be exported to the specified entry.";
			break;

		case 1924:
			message = "Interface could not be exported to the specified entry.";
			break;

		case 1925:
			message = "The specified profile entry could not be added.";
			break;

		case 1926:
			message = "The specified profile element could not be added.";
			break;

		case 1927:
			message = "The specified profile element could not be removed.";
			break;

		case 1928:
			message = "The group element could not be added.";
			break;

		case 1929:
			message = "The group element could not be removed.";
			break;

		// These large codes exceed 65535, so they match only when errorCode is passed in unmasked;
		// no value that went through the mask above can reach them.
		case 469762049:
			message = "nca_s_fault_int_div_by_zero";
			break;

		case 469762050:
			message = "nca_s_fault_addr_error";
			break;

		case 469762051:
			message = "nca_s_fault_fp_div_zero";
			break;

		case 469762052:
			message = "nca_s_fault_fp_underflow";
			break;

		case 469762053:
			message = "nca_s_fault_fp_overflow";
			break;

		case 469762054:
			message = "nca_s_fault_invalid_tag";
			break;

		case 469762055:
			message = "nca_s_fault_invalid_bound";
			break;

		case 469762056:
			message = "The server does not support the RPC protocol.";
			break;

		case 469762057:
			message = "The request is being rejected for unspecified reasons.";
			break;

		case 469762058:
			message = "The server has no state corresponding to the activity identifier in the message.";
			break;

		case 469762059:
			message = "The Conversation Manager callback failed.";
			break;

		case 469762060:
			message = "The server manager routine has not been entered and executed.";
			break;

		case 469762061:
			message = "nca_s_fault_cancel";
			break;

		case 469762062:
			message = "";
			break;

		case 469762063:
			message = "nca_s_fault_fp_error";
			break;

		case 469762064:
			message = "nca_s_fault_int_overflow";
			break;

		case 469762068:
			message = "nca_s_fault_pipe_empty";
			break;

		case 469762069:
			message = "nca_s_fault_pipe_closed";
			break;

		case 469762070:
			message = "nca_s_fault_pipe_order";
			break;

		case 469762071:
			message = "nca_s_fault_pipe_discipline";
			break;

		case 469762072:
			message = "nca_s_fault_pipe_comm_error";
			break;

		case 469762073:
			message = "nca_s_fault_pipe_memory";
			break;

		case 469762074:
			message = "nca_s_fault_context_mismatch";
			break;

		case 469762075:
			message = "nca_s_fault_remote_no_memory";
			break;

		case 469762076:
			message = "Invalid presentation context ID.";
			break;

		case 469762077:
			message = "The server did not support the requested authentication level.";
			break;

		case 469762079:
			message = "Invalid checksum.";
			break;

		case 469762080:
			message = "Invalid CRC.";
			break;

		case 469762081:
			message = "ncs_s_fault_user_defined";
			break;

		case 469762082:
			message = "nca_s_fault_tx_open_failed";
			break;

		case 469762083:
			message = "nca_s_fault_codeset_conv_error";
			break;

		case 469762084:
			message = "nca_s_fault_object_not_found";
			break;

		case 469762085:
			message = "nca_s_fault_no_client_stub";
			break;

		// A second run of large codes, likewise matched only against an unmasked errorCode.
		case 469827586:
			message = "The operation number passed in the request PDU is greater than or equal to the number of operations in the interface.";
			break;

		case 469827587:
			message = "The server does not export the requested interface.";
			break;

		case 469827590:
			message = "The server boot time passed in the request PDU does not match the actual server boot time.";
			break;

		case 469827593:
			message = "A restarted server called back a client.";
			break;

		case 469827595:
			message = "The RPC client or server protocol has been violated.";
			break;

		case 469827603:
			message = "The output parameters of the operation exceed their declared maximum size.";
			break;

		case 469827604:
			message = "The server is too busy to handle the call.";
			break;

		case 469827607:
			message = "The server does not implement the requested operation for the type of the requested object.";
			break;
		}

		// Same rule as after the first switch: any match throws with that message.
		if (message != null) {
			throw new IOException(message);
		}

		// Fallback for codes that neither table knows. It prints the original errorCode, not the
		// masked code, and Integer.toHexString shows negatives as unsigned two's complement, so
		// 0x80071234 yields Error code: 0x80071234.
		throw new IOException("Error code: 0x"
				+ Integer.toHexString(errorCode));
	}
	
	public TsgProvider(String targetHost, String authDomain, String authUser, String authPass, String workstationName, CertificateVerifier certVerifier, ErrorReporter errorReporter, ConnectionFailureCallback connectionFailureCallback) {
		// Debug tracing only; the flag does not change what gets built.
		if (DebugConfig.debugEnabled) {
			System.out.println("Entering TsgProvider.TsgProvider");
		}
		// Built first because the RPC connection on the next line needs it. The errorReporter is
		// wrapped here in an ErrorNotifier and below in an RpcExceptionHandler, so both layers are
		// handed the same ErrorReporter.
		connection = new RpcHttpTransport("44e265dd-7daf-42cd-8560-3cdb6e7a2729", targetHost, "localhost:3388", authDomain, authUser, authPass, certVerifier, new ErrorNotifier(errorReporter), connectionFailureCallback);
		// Parses the same UUID string the transport received into a SyntaxIdentifier with the
		// numbers 1 and 3, and layers the RPC connection on connection, passing the credentials
		// and workstationName again. UUID.fromString throws IllegalArgumentException for a
		// malformed string, so the literal must stay well formed.
		rpcClient = new RpcConnection(new SyntaxIdentifier(UUID.fromString("44e265dd-7daf-42cd-8560-3cdb6e7a2729"), 1, 3), connection, authDomain, authUser, authPass, workstationName, new RpcExceptionHandler(errorReporter));
		// Wraps rpcClient last, so rpc exists only once both lower layers do; if either earlier
		// constructor throws, no TsgProvider is created.
		rpc = new RpcClient(rpcClient);
	}
	
	public final void closeTunnel()
			throws IOException, InterruptedException {
		// Debug tracing only.
		if (DebugConfig.debugEnabled) {
			System.out.println("Entering TsgProvider.closeTunnel");
		}
		// With no tunnel assigned, the method returns at once and leaves rpcClient and connection
		// open.
		if (tunnel != null) {
			try {
					// The DiscardingReceiver ignores every write, so anything this call delivers
					// to a sink is dropped; only its exceptions reach the caller.
					rpc.closeTunnel(tunnel, new DiscardingReceiver());
			} finally {
				// Runs even when the close call on rpc throws, so that exception still propagates
				// while tunnel is cleared and the layers are closed. Clearing tunnel first makes a
				// repeated call do nothing.
				tunnel = null;
				// The RPC layer is closed before the transport it was built on.
				rpcClient.close();
				connection.close();
			}
		}
	}
}
