/*
 * Serves file-system I/O requests for one device. dispatch switches on the request's major code,
 * parses that request's fields from the receive buffer at pos, calls a FileSystemDevice handler
 * and replies through the channel. A successful create stores a new handler in handles under a
 * fresh integer, and later requests find their handler by request.sequence; an unknown one gets
 * status 0xc0000001. Most branches send no reply when the status is STATUS_PENDING. Subclasses
 * supply the handler factory and the context name and payload.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.HashMap;
import java.util.Map;

public abstract class IoRequestDispatcher {
    /**
     * Status for which the branches that check it send no reply.
     */
    private static final int STATUS_PENDING = 259;

    /**
     * Keys are boxed Integer handles; lookups box the int sequence so they match, while a long key
     * would not.
     */
    Map handles = new HashMap();
    /**
     * Counts upward from 1; 0 is kept for failed creates.
     */
    private int handleCounter;
    protected abstract FileSystemDevice createHandler();
    protected abstract String getContextName();
    /**
     * The default is empty; NamedDispatcher overrides it.
     */
    protected byte[] getPayload() {
        return new byte[0];
    }
    
    /**
     * Builds the entry describing this device, with share access 8 and the subclass's name and
     * payload.
     */
    protected final CreateContext createContext() {
        CreateContext context = new CreateContext();
        context.shareAccess = 8;
        context.name = getContextName();
        context.contextData = getPayload();
        return context;
    }
	
    public final void dispatch(RdpdrChannel channel, RequestMessage request, ReceivingBuffer buffer, int pos) throws RdplibException, InterruptedException {
        switch (request.major) {
            case 0: {
                // Fields are read in wire order, with pos moving 4 or 8 bytes each; only
                // desiredAccess, shareMode, createOptions and the name reach the handler.
                CreateRequest create = new CreateRequest();
                // parse
                create.desiredAccess = buffer.readIntLE(pos);
                pos+=4;
                long allocationSize = buffer.readLongLE(pos);
                pos+=8;
                int fileAttributes = buffer.readIntLE(pos);
                pos+=4;
                int attributes = buffer.readIntLE(pos);
                pos+=4;
                create.shareMode = buffer.readIntLE(pos);
                pos+=4;
                create.createOptions = buffer.readIntLE(pos);
                pos+=4;
                int len = buffer.readIntLE(pos);
                pos+=4;
                
                // The name is read from len - 2 bytes, and a len of 2 or less gives an empty name.
                if(len>2) {
                    create.fileName = buffer.readUnicodeString(pos, len-2);
                }
                else {
                    create.fileName = "";
                }
                // process and reply
                FileSystemDevice handler = createHandler();
                // Each create makes a new handler, so each handle has its own handler.
                int returnStatus = handler.create(create);
                int handle = 0;
                if (returnStatus==0) {
                	// Skips 0 so a successful handle is never 0: the first success gets 1 and
                	// leaves the counter at 2.
                	if (handleCounter==0) handleCounter++;
                	handle = handleCounter++;
                    handles.put(handle, handler);
                }
                // A failed create still gets a reply, with handle 0 and the handler's status.
                HandleResponse response = new HandleResponse();
                response.handle = handle;
                channel.sendResponse(response, request.deviceId, request.callId, returnStatus);
                break;
            }
            case 2: { // close request
                // Removing the entry first means a second close of the same handle finds nothing.
                FileSystemDevice handler = (FileSystemDevice)handles.remove(request.sequence);
                int returnStatus;
                if (handler!=null) {
                    handler.close();
                    returnStatus = 0;
                }
                else returnStatus = 0xc0000001;
                channel.sendResponse(new SuccessResponse(), request.deviceId, request.callId, returnStatus);
                break;
            }
            case 3: { // read request
                ReadParams params = new ReadParams();
                // parse
                params.length = buffer.readIntLE(pos);
                pos+=4;
                params.offset = buffer.readLongLE(pos);
                pos+=8;
                // Bounding length by Integer.MAX_VALUE - 54 keeps the 72 + length - 18 size from
                // overflowing; a negative or larger length becomes 0 and is answered with
                // 0xc000000d.
                boolean validLength = params.length >= 0 && params.length <= Integer.MAX_VALUE - (72-18);
                if (!validLength) {
                    params.length = 0;
                }
                // process
                SendingBuffer payloadBuffer = SendingBuffer.allocate(72+params.length-18);
                int[] size = new int[] {0};
                FileSystemDevice handler = (FileSystemDevice)handles.get(request.sequence);
                int returnStatus;
                if (!validLength) {
                    returnStatus = 0xc000000d;
                }
                else if (handler!=null) {
                    // size[0] receives the byte count the handler produced.
                    returnStatus = handler.read(params.offset, params.length, payloadBuffer.buffer.array(), payloadBuffer.buffer.capacity()-params.length, size);
                }
                else returnStatus = 0xc0000001;
                // a bit kludgey, the read is expected to have put the bytes directly at the offset
                // but here we will now need to put stuff ahead of that...
                int currentOffset = 0;
                currentOffset+=params.length;

                // and wrap up to go to the stack
                if (returnStatus!=STATUS_PENDING) {
                    // write back number of bytes actually we got in the read response
                    int bytesRead = size[0];
                    // Example: length 100 with 60 bytes read puts the count at offset 104 and
                    // gives a packet size of 64, the data plus the 4-byte count.
                    currentOffset+=4;
                    payloadBuffer.writeIntLE(currentOffset, bytesRead);
                    int packetSize = bytesRead+(currentOffset-params.length);
                    // The header is written ahead of the count at currentOffset; nothing is sent
                    // while the read is pending.
                    channel.writeResponseHeader(payloadBuffer, currentOffset, packetSize, request.deviceId, request.callId, returnStatus);
                }
                break;
            }
            case 4: // write request
            {
                TimestampedField field = new TimestampedField();
                // readFrom returns the position just past its fields, where the data starts.
                pos = field.readFrom(buffer, pos);
                byte[] data = buffer.buffer.array();
                // PROCESS THE DATA
                int returnStatus = processRead(request.sequence, field.timestamp, field.attributes, data, pos);
                if (returnStatus!=STATUS_PENDING) {
                    // send the response
                    Int5Payload response = new Int5Payload();
                    // The reply echoes field.attributes, not a count from the handler.
                    response.value = field.attributes;
                    channel.sendResponse(response, request.deviceId, request.callId, returnStatus);
                }
                break;
            }
            case 5: { // query information
                QueryInformationRequest queryInformation = new QueryInformationRequest();
                queryInformation.fileInfoClass = buffer.readIntLE(pos);
                pos+=4;
                // The next int is read but not kept.
                buffer.readIntLE(pos);
                QueryInformationResponse giveInfo = new QueryInformationResponse();
                FileSystemDevice handler = (FileSystemDevice)handles.get(request.sequence);
                int returnStatus;
                if (handler!=null) {
                    returnStatus = handler.queryInformation(queryInformation, giveInfo);
                }
                else returnStatus = 0xc0000001;
                if (returnStatus!=STATUS_PENDING) {
                	channel.sendResponse(giveInfo, request.deviceId, request.callId, returnStatus);
                }
                break;
            }
            case 6: { // set information
                CreateRequestBody setInformation = new CreateRequestBody();
                // The first int is the class code that picks the payload decoder below; the next
                // int and 24 padding bytes are then skipped, which puts pos at the payload.
                setInformation.length = buffer.readIntLE(pos);
                pos+=4;
                buffer.readIntLE(pos);
                pos+=4;
                pos+=24; // bytes, Padding
                // Codes 4, 10, 19 and 20 decode a payload and 13 only sets the flag; any other
                // code leaves data unset and, with a known handle, is answered with 0xc0000010.
                switch (setInformation.length) {
                case 4:
                    setInformation.data = new LongFieldsBlock();
                    setInformation.data.decode(buffer, pos);
                    break;
                case 10:
                    setInformation.data = new UnicodeNameField();
                    setInformation.data.decode(buffer, pos);
                    break;
                case 13:
                    setInformation.flag = true;
                    break;
                case 19:
                    setInformation.data = new LongInfo();
                    setInformation.data.decode(buffer, pos);
                    break;
                case 20:
                    setInformation.data = new SingleLongBlock();
                    setInformation.data.decode(buffer, pos);
                    break;
                default:
                    System.err.println("Unsupported FsInformationClass in SetInformationRequest(): "+setInformation.length);
                    break;
                }
                EmptyResponse2 response = new EmptyResponse2();
                FileSystemDevice handler = (FileSystemDevice)handles.get(request.sequence);
                int returnStatus;
                if (handler!=null) {
                    // The flag is tested first, so code 13 always goes to setDeleteOnClose.
                    if (setInformation.flag) {
                        returnStatus = handler.setDeleteOnClose();
                    }
                    else if (setInformation.data!=null) {
                        // Each payload type picks the handler call itself through accept.
                        returnStatus = setInformation.data.accept(handler);
                    }
                    else returnStatus = 0xc0000010;
                }
                else returnStatus = 0xc0000001;
                if (returnStatus!=STATUS_PENDING)
                    channel.sendResponse(response, request.deviceId, request.callId, returnStatus);
                break;
            }
            case 10: // query volume information
            {
                QueryVolumeRequest queryVolumeInformation = new QueryVolumeRequest();
                // Parsed like query information: the class code, then one discarded int.
                queryVolumeInformation.fileInfoClass = buffer.readIntLE(pos);
                pos+=4;
                buffer.readIntLE(pos);
                QueryVolumeResponse giveVolumeInfo = new QueryVolumeResponse();
                FileSystemDevice handler = (FileSystemDevice)handles.get(request.sequence);
                int returnStatus;
                if (handler!=null) {
                    returnStatus = handler.queryVolumeInformation(queryVolumeInformation, giveVolumeInfo);
                }
                else returnStatus = 0xc0000001;
                if (returnStatus!=STATUS_PENDING)
                	channel.sendResponse(giveVolumeInfo, request.deviceId, request.callId, returnStatus);
                break;
            }
            case 11: {
                IntPair setVolumeInformationRequest = new IntPair();
                // The two ints are read in order into second and then first; the reply carries
                // first.
                setVolumeInformationRequest.second = buffer.readIntLE(pos);
                pos+=4;
                setVolumeInformationRequest.first = buffer.readIntLE(pos);
                pos+=4;
                System.err.println("Unsupported FsInformationClass SetVolumeInformationRequest.parse(): "+setVolumeInformationRequest.second);
                int volumeLabelLength = setVolumeInformationRequest.first;
                // setting volume information is never supported
                IntPayload response = new IntPayload();
                response.value = setVolumeInformationRequest.first;
                FileSystemDevice handler = (FileSystemDevice)handles.get(request.sequence);
                int returnStatus;
                if (handler!=null) {
                    // A known handle still gets 0xc0000010, and nothing is passed to it.
                    returnStatus = 0xc0000010;
                }
                else returnStatus = 0xc0000001;
                if (returnStatus!=STATUS_PENDING)
                    channel.sendResponse(response, request.deviceId, request.callId, returnStatus);
                break;
            }
            case 12: {
                // Minor 1 is a directory query and minor 2 a change notification; any other minor
                // is logged and answered with 0xc0000001.
                switch (request.minor) {
                    case 1:
                        handleQueryDirectory(channel, buffer, request, pos);
                        break;
                    case 2:
                        handleNotifyChange(channel, buffer, request, pos);
                        break;
                    default:
                        System.err.println("Unsupported IO Request with major "+request.major+", minor "+request.minor);
                        channel.sendResponse(new PacketHeader(), request.deviceId, request.callId, 0xc0000001);
                }
                break;
            }
            case 14: {
                DataBuffer data = new DataBuffer();
                // Reads three ints; the second is the byte count copied below.
                int unknown = buffer.readIntLE(pos);
                pos+=4;
                int stopSharing = buffer.readIntLE(pos);
                pos+=4;
                buffer.readIntLE(pos);
                pos+=4;
                
                // The data begins 20 bytes past the third int.
                int dataOffset = pos+4+16;
                int available = buffer.buffer.array().length;
                // Copies only when the count and the start are non-negative and the count fits in
                // the array after the start; the check uses a subtraction so no sum can overflow.
                // Otherwise data is empty.
                if (stopSharing >= 0 && dataOffset >= 0 && dataOffset <= available && stopSharing <= available - dataOffset) {
                    data.data = new byte[stopSharing];
                    buffer.readBytes(dataOffset, data.data, stopSharing);
                }
                else {
                    data.data = new byte[0];
                }
                EmptyResponse response = new EmptyResponse();
                FileSystemDevice handler = (FileSystemDevice)handles.get(request.sequence);
                int returnStatus;

                if (handler!=null) {
                    // A known handle is answered with 0xc000000d.
                    returnStatus = 0xc000000d;
                }
                else returnStatus = 0xc0000001;
                if (returnStatus!=STATUS_PENDING)
                    channel.sendResponse(response, request.deviceId, request.callId, returnStatus);
                break;
            }
            case 17: {
                DeviceEntryTable device = new DeviceEntryTable();
                device.decode(buffer, pos);
                ShortPacketHeader response = new ShortPacketHeader();
                FileSystemDevice handler = (FileSystemDevice)handles.get(request.sequence);
                int returnStatus;
                // A known handle succeeds with status 0 once the body is decoded.
                if (handler!=null) {
                    returnStatus = 0;
                }
                else returnStatus = 0xc0000001;
                if (returnStatus!=STATUS_PENDING)
                	channel.sendResponse(response, request.deviceId, request.callId, returnStatus);
                break;
            }
            default:
                // Unknown major codes are logged and answered with 0xc0000001, so the request
                // still gets a reply.
                System.err.println("Unsupported IO Request with major "+request.major);
                channel.sendResponse(new PacketHeader(), request.deviceId, request.callId, 0xc0000001);
                break;
        }
    }
    
    private void handleQueryDirectory(RdpdrChannel channel, ReceivingBuffer buffer, RequestMessage request, int offset) throws RdplibException, InterruptedException {
        // Reads the info class, an initial-query byte and a path length, then skips 23 bytes to
        // the path.
        DirectoryQueryRequest queryDirectory = new DirectoryQueryRequest();
        queryDirectory.fileInfoClass = buffer.readIntLE(offset);
        offset+=4;
        int initialQuery = buffer.readByte(offset);
        offset+=1;
        int pathLength = buffer.readIntLE(offset);
        offset+=4;
        offset+=23; // bytes padding
        // The search pattern is read only on an initial query with a length above 2, dropping the
        // last 2 bytes; otherwise it stays unset.
        if (initialQuery!=0 && pathLength>2) {
            queryDirectory.searchPattern = buffer.readUnicodeString(offset, pathLength-2);
        }

        QueryDirectoryResponse queryDirectoryResponse = new QueryDirectoryResponse();
        FileSystemDevice handler = (FileSystemDevice)handles.get(request.sequence);
        int returnStatus;
        if (handler!=null) {
            returnStatus = handler.nextDirectoryEntry(queryDirectory, queryDirectoryResponse);
        }
        else returnStatus = 0xc0000001;
        if (returnStatus!=STATUS_PENDING)
            channel.sendResponse(queryDirectoryResponse, request.deviceId, request.callId, returnStatus);
    }


	/**
	 * Passes the write data to the handler registered under fileId, or returns 0xc0000001 when
	 * there is none.
	 */
	public final int processRead(int fileId, long timestamp, int attributes, byte[] data, int pos) {
        FileSystemDevice handler = (FileSystemDevice)handles.get(fileId);
        return handler!=null?handler.write(timestamp, attributes, data, pos):0xc0000001;
	}
	
	private final void handleNotifyChange(RdpdrChannel channel, ReceivingBuffer buffer, RequestMessage request, int offset) throws RdplibException, InterruptedException {
        // Reads and discards a byte and an int; only an unknown handle gets a reply, with
        // 0xc0000001.
        NotifyChangeRequest notifyChange = new NotifyChangeRequest();
        buffer.readByte(offset);
        offset+=1;
        buffer.readIntLE(offset);
        ZeroHeaderPacket response = new ZeroHeaderPacket();
        // a known handle leaves the request pending
        FileSystemDevice handler = (FileSystemDevice)handles.get(request.sequence);
        int returnStatus;
        if (handler!=null) {
            returnStatus = STATUS_PENDING;
        }
        else returnStatus = 0xc0000001;
        if (returnStatus!=STATUS_PENDING)
            channel.sendResponse(response, request.deviceId, request.callId, 0xc0000001);
	}
}
