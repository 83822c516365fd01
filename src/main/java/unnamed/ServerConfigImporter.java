/*
 * Imports server settings into the database: each server element's attributes become a
 * DirectServer, with gateways matched or created by host name, and all writes happen in one
 * transaction. parseDotRdpFile turns .rdp text into such an element, one attribute per line.
 * importServers parses the XML, takes a session under a lock on DatabaseHelper.EMPTY_ARRAY and
 * hands each server element to importServerElement. These calls share a lazily filled gateway map
 * through a one-slot array. The attribute helpers fall back to defaults and log when a value is
 * missing or malformed.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.DirectServer;
import com.fenreto.android.rdpclient.trial.Gateway;
import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;

import javax.crypto.SecretKey;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class ServerConfigImporter {

	/**
	 * Opened on the main database with a DatabaseHelperCallback for the context; importServers
	 * takes a fresh session from it on each call.
	 */
	DatabaseHelper database;
	
	public ServerConfigImporter(Context context) {
        DatabaseHelperCallback callback = new DatabaseHelperCallback(context);
        database = new DatabaseHelper(context, "main", callback);
	}
	
    /**
     * The stream is closed only after a successful parse. An exception from any element skips
     * session.commit(), while the finally block still ends the transaction and closes the
     * database.
     */
    public final void importServers(InputStream in, App app, SecretKey key) throws RdplibException, IOException, SAXException {
    	DocumentBuilder builder;
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// The checked configuration error is rethrown unchecked, so callers only handle parse,
			// I/O and import failures.
			throw new RuntimeException(e);
		}
		
		Document doc = builder.parse(in);
		in.close();
		
		Element documentElement = doc.getDocumentElement();
		// Searches all descendants, so server elements at any depth are found, in document order.
		NodeList serverNodes = documentElement.getElementsByTagName("server");
		
		// One slot lets importServerElement create the map on first need and later elements reuse
		// it; it stays null if no server uses a gateway.
		GatewayMap[] gateways = new GatewayMap[1];
		
		// Concurrent imports locking this same static object run one at a time.
		synchronized (DatabaseHelper.EMPTY_ARRAY) {
			DatabaseSession session = database.getSession();
			
			try {
				session.database.beginTransaction();

				for (int i = 0; i < serverNodes.getLength(); ++i) {
					Node node = serverNodes.item(i);
					switch (node.getNodeType()) {
					case Node.ELEMENT_NODE:
						importServerElement((Element)node, session, gateways, app, key);
						break;
					}
				}
				
				session.commit();
			} finally {
				session.database.endTransaction();
				session.database.close();
			}
		}
    }

    
    /**
     * Builds the server, resolves its gateway and saves both in the given session. Gateways are
     * matched by their exact address string. Saved gateways are loaded into gateways[0] once, and
     * a new gateway is saved and added there, so a later server naming the same host reuses it and
     * no duplicate is made.
     */
    static void importServerElement(Element serverNode, DatabaseSession session, Map[] gateways, App app, SecretKey key) throws RdplibException {
    	NamedNodeMap attributes = serverNode.getAttributes();
    	
    	DirectServer server = createServerFromXml(attributes, app, key);
    	
    	boolean useGateway = false;
    	
    	// A missing or unparsable attribute gives 0, which falls to the default branch, so no
    	// gateway is used.
    	int gatewayUsageMethod = getIntAttribute(attributes, "gatewayusagemethod", 0);
    	
        switch (gatewayUsageMethod) {
        case 1: // The RDP file specifies that an RD gateway should be used
        	useGateway = true;
        	break;

        default:
        	// All other gateway usage methods are treated as no gateway
        }

        boolean isNewGateway = false;
        Gateway gateway = null;
        
    	if (useGateway) {
        	Attr gatewayHostnameAttr = (Attr) attributes.getNamedItem("gatewayhostname");
        	
        	// Without a host name the RdplibException aborts the whole import, since importServers
        	// then never reaches its commit.
        	if (gatewayHostnameAttr != null) {
        		String gatewayHostname = gatewayHostnameAttr.getValue();
        		
        		// Loaded only when the first gateway is needed; if two saved gateways share an
        		// address, the later one in loadAll's list keeps the key.
        		if (gateways[0] == null) {
        			gateways[0] = new GatewayMap();
        			
        			ArrayList<Gateway> allItems = Gateway.loadAll(session.database);
        			for (Gateway existingGateway: allItems) {
        				gateways[0].put(existingGateway.address, existingGateway);
        			}
        		}
        		
        		// Example: the first server naming host "hostA" finds nothing, so a Gateway is
        		// created; the second server naming "hostA" finds it here and gets its id.
        		gateway = (Gateway)gateways[0].get(gatewayHostname);
        		if (gateway == null) {
        			gateway = new Gateway();
        			gateway.address = gatewayHostname;
        			isNewGateway = true;
        		}
        	}
        	else {
        		throw new RdplibException("The RD gateway is enabled but gateway hostname is not specified in the configuration file");
        	}
    	}
        
    	if (isNewGateway) {
        	// Saved in the same session before its id is copied into the server below.
        	gateway.save(session);
        	gateways[0].put(gateway.address, gateway);
    	}
    	
    	// 0 means no gateway, the same id NoneGatewayOption uses.
    	server.gatewayId = (gateway != null)? gateway.getId() : 0;
    	
    	server.save(session);
    }
    
    /**
     * Builds a servers/server DOM from .rdp lines of the form name:type:value, so
     * importServerElement can read it like imported XML. The type field is dropped. Lines with
     * fewer than two fields are logged and skipped, and a repeated name overwrites the earlier
     * value. Example: "full address:s:hostA:3389" splits into "full address" and "s", and the rest
     * of the line after the second colon, "hostA:3389", is stored as attribute full-address.
     */
    static Element parseDotRdpFile(InputStreamReader inputStream) {
		DocumentBuilder builder;
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
		Document doc = builder.newDocument();
		
		Element serversNode = doc.createElement("servers");
		doc.appendChild(serversNode);
		
		Element serverNode = doc.createElement("server");
		serversNode.appendChild(serverNode);
		
		// Closing the scanner in finally also closes the reader passed in.
		Scanner scanner = new Scanner(inputStream);
		try {
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				Scanner lineScanner = new Scanner(line);
				lineScanner.useDelimiter(":");
				if (!lineScanner.hasNext()) {
					Log.e("FenretoRDPClient", "ServersActivity.parseDotRdpFileToXml: Bad line format in .rdp configuration file: " + line);
					continue;
				}
				String name = lineScanner.next();
				if (!lineScanner.hasNext()) {
					Log.e("FenretoRDPClient", "ServersActivity.parseDotRdpFileToXml: Bad line format in .rdp configuration file: " + line);
					continue;
				}
				// Skip the type field
				lineScanner.next();
				String value;
		    	if (lineScanner.hasNext()) {
		    		// nextLine returns the rest of the line, colons included, starting with the
		    		// delimiter after the type, which substring(1) removes; "name:s:" has no
		    		// further token and gives "".
		    		value = lineScanner.nextLine();
		    		value = value.substring(1);
		    	}
		    	else {
		    		value = "";
		    	}
		    	
		    	// Each whitespace character becomes '-', so "session bpp" becomes session-bpp, the
		    	// name createServerFromXml reads.
		    	serverNode.setAttribute(name.trim().replaceAll("\\s", "-"), value);
			}
		} finally {
			scanner.close();
		}

		return serverNode;
	}
    
    /**
     * Starts from a new DirectServer's defaults and overrides only the fields whose attributes are
     * present and valid; bad values are logged and leave the default. networkSpeedOption is set to
     * 3 whatever the input.
     */
    private static DirectServer createServerFromXml(NamedNodeMap attributes, App app, SecretKey key) {
    	DirectServer server = new DirectServer();

    	Attr fullAddressAttribute = (Attr) attributes.getNamedItem("full-address");
    	if (fullAddressAttribute != null) {
    		String fullAddress = fullAddressAttribute.getValue();
    		try {
				NetworkAddress networkAddress = new NetworkAddress(fullAddress);
				server.host = networkAddress.host;
				server.port = networkAddress.port;
			} catch (RdplibException e) {
				Log.e("FenretoRDPClient", "ServersActivity.createServerFromXml: Bad full-address format: " + fullAddress);
			}
    	}
    	// Read after full-address, so when both give a port, server-port wins.
    	server.port = getIntAttribute(attributes, "server-port", server.port);
    	
    	Attr usernameAttribute = (Attr) attributes.getNamedItem("username");
    	if (usernameAttribute != null) {
    		server.userName = usernameAttribute.getValue();
    	}
    	
    	Attr xtrPasswordAttribute = (Attr) attributes.getNamedItem("xtr-password");
    	if (xtrPasswordAttribute != null) {
    		// Without a key the value is stored as given; with one it goes through
    		// app.encryptString, and if that throws, the password keeps its default.
    		if (key == null) {
    			server.password = xtrPasswordAttribute.getValue();
    		}
    		else {
	    		try {
					server.password = app.encryptString(xtrPasswordAttribute.getValue(), key);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				}
    		}
    	}
    	
    	Attr domainAttribute = (Attr) attributes.getNamedItem("domain");
    	if (domainAttribute != null) {
    		server.domain = domainAttribute.getValue();
    	}
    	
    	server.screenWidth = getIntAttribute(attributes, "desktopwidth", server.screenWidth);
    	server.screenHeight = getIntAttribute(attributes, "desktopheight", server.screenHeight);
    	
    	Attr sessionBppAttribute = (Attr) attributes.getNamedItem("session-bpp");
    	if (sessionBppAttribute != null) {
    		String sessionBpp = sessionBppAttribute.getValue();
    		try {
				// Bits per pixel become colorDepth codes: 8→100, 15 and 16→200, 24→300, 32→400;
				// any other number is logged and ignored.
				switch (Integer.parseInt(sessionBpp)) {
				case 8:
					server.colorDepth = 100;
					break;
					
				case 15: // Treat 15 the same way as 16
				case 16:
					server.colorDepth = 200;
					break;
					
				case 24:
					server.colorDepth = 300;
					break;
					
				case 32:
					server.colorDepth = 400;
					break;
					
				default:
					Log.e("FenretoRDPClient", "ServersActivity.onImportServerInfo: Unexpected session-bpp value: " + sessionBpp);
					break;
				}
			} catch (NumberFormatException e) {
				Log.e("FenretoRDPClient", "ServersActivity.onImportServerInfo: Bad session-bpp format: " + sessionBpp);
			}
    	}
    	
    	Attr audioModeAttribute = (Attr) attributes.getNamedItem("audiomode");
    	if (audioModeAttribute != null) {
    		String audioMode = audioModeAttribute.getValue();
    		try {
				// The mapping reverses the order: audiomode 0→soundOption 2, 1→1, 2→0.
				switch (Integer.parseInt(audioMode)) {
				case 0: // Play on local
					server.soundOption = 2;
					break;
					
				case 1: // Play on remote
					server.soundOption = 1;
					break;
					
				case 2: // Never play
					server.soundOption = 0;
					break;
					
				default:
					Log.e("FenretoRDPClient", "ServersActivity.onImportServerInfo: Unexpected audiomode value: " + audioMode);
					break;
				}
			} catch (NumberFormatException e) {
				Log.e("FenretoRDPClient", "ServersActivity.onImportServerInfo: Bad audiomode format: " + audioMode);
			}
    	}

    	server.connectToConsole = getBooleanAttribute(attributes, "connect-to-console", server.connectToConsole);
    	server.networkSpeedOption = 3;
    	server.enableCompression = getBooleanAttribute(attributes, "compression", server.enableCompression);
    	server.disableCursorBlinking = getBooleanAttribute(attributes, "disable-cursor-setting", server.disableCursorBlinking);
    	server.disableFullWindowDrag = getBooleanAttribute(attributes, "disable-full-window-drag", server.disableFullWindowDrag);
    	server.disableMenuAnimations = getBooleanAttribute(attributes, "disable-menu-anims", server.disableMenuAnimations);
    	server.disableTheming = getBooleanAttribute(attributes, "disable-themes", server.disableTheming);
    	server.disableWallpaper = getBooleanAttribute(attributes, "disable-wallpaper", server.disableWallpaper);
    	// The attribute is the opposite of disableFontSmoothing, so the default is negated going
    	// in and the result negated coming out; an attribute of 1 gives false.
    	server.disableFontSmoothing = !getBooleanAttribute(attributes, "allow-font-smoothing", !server.disableFontSmoothing);
    	server.enableDiskRedirection = getBooleanAttribute(attributes, "redirectdrives", server.enableDiskRedirection);
    	server.enableClipboardRedirection = getBooleanAttribute(attributes, "redirectclipboard", server.enableClipboardRedirection);
    	server.enableMicrophoneRedirection = getBooleanAttribute(attributes, "audiocapturemode", server.enableMicrophoneRedirection);
    	
    	Attr alternateShellAttribute = (Attr) attributes.getNamedItem("alternate-shell");
    	if (alternateShellAttribute != null) {
    		server.alternateShell = alternateShellAttribute.getValue();
    	}
    	
    	Attr shellWorkingDirectoryAttribute = (Attr) attributes.getNamedItem("shell-working-directory");
    	if (shellWorkingDirectoryAttribute != null) {
    		server.workingDir = shellWorkingDirectoryAttribute.getValue();
    	}
    	
    	Attr descriptionAttribute = (Attr) attributes.getNamedItem("xtr-description");
    	if (descriptionAttribute != null) {
    		server.description = descriptionAttribute.getValue();
    	}

    	Attr securityLayerAttribute = (Attr) attributes.getNamedItem("xtr-security-layer");
    	if (securityLayerAttribute != null) {
    		String securityLayer = securityLayerAttribute.getValue();
    		try {
    			int originalSecurityLayer = Integer.parseInt(securityLayer);
    			// Only 0, 1 and 2 are copied; any other number keeps the default.
    			switch (originalSecurityLayer) {
    			case 0:
    			case 1:
    			case 2:
    				server.securityLayerOption = originalSecurityLayer;
    				break;
    				
    			default:
    				Log.e("FenretoRDPClient", "ServersActivity.onImportServerInfo: Unexpected fenreto-security-layer value: " + securityLayer);
    				break;
    			}
    		} catch (NumberFormatException e) {
    			Log.e("FenretoRDPClient", "ServersActivity.onImportServerInfo: Bad fenreto-security-layer format: " + securityLayer);
    		}
    	}

    	server.useServerCredentialsForGateway = getBooleanAttribute(attributes, "xtr-use-server-creds-for-gateway", server.useServerCredentialsForGateway);
    	
    	// The parsed or default number is passed to KeyboardLayout.getLayout, and the id of the
    	// layout it returns is what gets stored.
    	server.inputLocale = KeyboardLayout.getLayout(getIntAttribute(attributes, "xtr-input-locale", server.inputLocale)).getLayoutId();
    	
    	server.switchLeftRightMouseButtons = getBooleanAttribute(attributes, "xtr-switch-mouse-buttons", server.switchLeftRightMouseButtons);
    	
    	server.useRail = getBooleanAttribute(attributes, "remoteapplicationmode", server.useRail);
    	
    	Attr remoteappProgramAttribute = (Attr) attributes.getNamedItem("remoteapplicationprogram");
    	if (remoteappProgramAttribute != null) {
    		server.railApplicationName = remoteappProgramAttribute.getValue();
    	}
    	Attr remoteappCmdlineAttribute = (Attr) attributes.getNamedItem("remoteapplicationcmdline");
    	if (remoteappCmdlineAttribute != null) {
    		server.railArguments = remoteappCmdlineAttribute.getValue();
    	}

    	return server;
    }
    
    /**
     * Only "0" and "1" are accepted; any other number or text is logged and defaultValue is
     * returned. For example "2" and " 1" (parseInt rejects the space) both give defaultValue.
     */
    private static boolean getBooleanAttribute(NamedNodeMap attributes, String attributeName, boolean defaultValue) {
    	Attr booleanAttribute = (Attr) attributes.getNamedItem(attributeName);
    	if (booleanAttribute != null) {
			String strValue = booleanAttribute.getValue();
			try {
				switch (Integer.parseInt(strValue)) {
				case 0:
					defaultValue = false;
					break;
					
				case 1:
					defaultValue = true;
					break;
					
				default:
					Log.e("FenretoRDPClient", "ServersActivity.getBooleanFromNamedNodeMap: Unexpected " + attributeName + " value: " + strValue);
					break;
				}
			} catch (NumberFormatException e) {
				Log.e("FenretoRDPClient", "ServersActivity.getBooleanFromNamedNodeMap: Bad " + attributeName + " format: " + strValue);
			}
    	}
    	
    	return defaultValue;
    }
    
	/**
	 * Returns the parsed value, or defaultValue when the attribute is absent or not an int;
	 * numbers outside int range also fail parseInt and fall back.
	 */
	private static int getIntAttribute(NamedNodeMap attributes, String attributeName, int defaultValue) {
		Attr intAttribute = (Attr) attributes.getNamedItem(attributeName);
		if (intAttribute != null) {
			String strValue = intAttribute.getValue();
			try {
				defaultValue = Integer.parseInt(strValue);
			} catch (NumberFormatException e) {
				Log.e("FenretoRDPClient", "ServersActivity.getIntFromNamedNodeMap: Bad " + attributeName + " format: " + strValue);
			}
		}
		return defaultValue;
	}
}
