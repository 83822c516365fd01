/*
 * Opens a Remote Assistance invitation passed as a content URI, parses it as XML, and validates
 * the first UPLOADDATA element and its comma-separated RCTICKET. It then shows the inviting user,
 * the expiry time and the target addresses, with a connect button. Every validation failure logs a
 * reason and throws RdplibException carrying the localized invalid-invitation text. A single catch
 * turns that, or any parse, I/O or number error, into an alert whose message is the exception
 * message. The connect listener receives the user name, the parsed addresses, the session id, the
 * whole ticket and the pass stub.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenreto.rdplib.RdplibException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.NetworkAddress;
import unnamed.RemoteAssistClickListener;
import unnamed.RemoteAssistanceCancelListener;
import unnamed.RemoteAssistanceCloseListener;

public class RemoteAssistanceActivity extends Activity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String invalidFileMessage;

		try {
			final Intent intent = getIntent();
			final String scheme = intent.getScheme();
			// Only content URIs are read; any other scheme is rejected before any I/O.
			if(!scheme.equals("content")) {
				Log.e("FenretoRDPClient", "Unexpected scheme in RemoteAssistanceActivity.OnCreate :" + scheme);
				invalidFileMessage = getString(R.string.incorrect_ra_invitation);
				throw new RdplibException(invalidFileMessage);
			}

			final InputStream invitationStream = getContentResolver().openInputStream(intent.getData());
			// The whole stream is parsed into a DOM before any field is checked.
			final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(invitationStream);
			invitationStream.close();

			// getElementsByTagName searches all descendants in document order, and only the first
			// match is used.
			final NodeList uploadDataNodes = document.getDocumentElement().getElementsByTagName("UPLOADDATA");
			if(uploadDataNodes.getLength() <= 0) {
				Log.e("FenretoRDPClient", "The remote assistance invitation does not have the UPLOADDATA element.");
				invalidFileMessage = getString(R.string.incorrect_ra_invitation);
				throw new RdplibException(invalidFileMessage);
			}
			final Node uploadDataNode = uploadDataNodes.item(0);
			if(uploadDataNode.getNodeType() != Node.ELEMENT_NODE) {
				Log.e("FenretoRDPClient", "The remote assistance invitation UPLOADDATA element does not hace any nodes.");
				invalidFileMessage = getString(R.string.incorrect_ra_invitation);
				throw new RdplibException(invalidFileMessage);
			}
			final Element uploadDataElement = (Element)uploadDataNode;
			// DOM getAttribute returns an empty string for a missing attribute, so the length
			// checks below catch absent values. USERNAME and PassStub are not checked and may be
			// empty.
			final String userName = uploadDataElement.getAttribute("USERNAME");

			final String rcTicket = uploadDataElement.getAttribute("RCTICKET");
			if(rcTicket.length() == 0) {
				Log.e("FenretoRDPClient", "The remote assistance invitation does not hace RCTICKET.");
				invalidFileMessage = getString(R.string.incorrect_ra_invitation);
				throw new RdplibException(invalidFileMessage);
			}

			final String dtStartString = uploadDataElement.getAttribute("DtStart");
			if(dtStartString.length() == 0) {
				Log.e("FenretoRDPClient", "The remote assistance invitation does not hace DtStart.");
				invalidFileMessage = getString(R.string.incorrect_ra_invitation);
				throw new RdplibException(invalidFileMessage);
			}
			// Long.decode also accepts hex with a 0x or # prefix and octal with a leading zero. A
			// malformed value throws NumberFormatException, which the catch below handles.
			final Long dtStart = Long.decode(dtStartString);

			final String dtLengthString = uploadDataElement.getAttribute("DtLength");
			if(dtLengthString.length() == 0) {
				Log.e("FenretoRDPClient", "The remote assistance invitation does not hace DtLength.");
				invalidFileMessage = getString(R.string.incorrect_ra_invitation);
				throw new RdplibException(invalidFileMessage);
			}
			final Long dtLength = Long.decode(dtLengthString);

			final String passStub = uploadDataElement.getAttribute("PassStub");

			// String.split drops trailing empty strings, so "a,b,c,d,e,f,g," yields 7 fields and
			// is rejected.
			final String[] rcTicketFields = rcTicket.split(",");
			if(rcTicketFields.length != 8) {
				Log.e("FenretoRDPClient", "The RCTICKET is expected to have exactly 8 fields, but has " + rcTicketFields.length);
				invalidFileMessage = getString(R.string.incorrect_ra_invitation);
				throw new RdplibException(invalidFileMessage);
			}
			// The version and protocol fields are compared as text, so a leading zero or a space
			// fails the check.
			if(!rcTicketFields[0].equals("65538")) {
				Log.e("FenretoRDPClient", "The RCTICKET is expected to have version 65538, but has version " + rcTicketFields[0]);
				invalidFileMessage = getString(R.string.incorrect_ra_invitation);
				throw new RdplibException(invalidFileMessage);
			}
			if(!rcTicketFields[1].equals("1")) {
				Log.e("FenretoRDPClient", "The RCTICKET is expected to have protocol type 1, but has " + rcTicketFields[1]);
				invalidFileMessage = getString(R.string.incorrect_ra_invitation);
				throw new RdplibException(invalidFileMessage);
			}

			final ArrayList<NetworkAddress> targetList = new ArrayList<NetworkAddress>();

			// Field 2 holds the target addresses separated by ';', and each piece becomes one
			// NetworkAddress.
			for(final String addressString : rcTicketFields[2].split(";"))
				targetList.add(new NetworkAddress(addressString));

			if(targetList.size() <= 0) {
				Log.e("FenretoRDPClient", "The RCTICKET has no addresses");
				invalidFileMessage = getString(R.string.incorrect_ra_invitation);
				throw new RdplibException(invalidFileMessage);
			}

			// Field 4 is the session id; fields 3, 5, 6 and 7 are not read here.
			final String sessionId = rcTicketFields[4];
			if(sessionId.length() == 0) {
				Log.e("FenretoRDPClient", "The RCTICKET has no Session ID");
				invalidFileMessage = getString(R.string.incorrect_ra_invitation);
				throw new RdplibException(invalidFileMessage);
			}

			setContentView(R.layout.ra_invitation);

			final TextView remoteUserTextView = (TextView)findViewById(R.id.remote_user_name);
			remoteUserTextView.setText(userName);

			final TextView expirationTextView = (TextView)findViewById(R.id.expiration_time);
			// DtStart is taken as seconds and DtLength as minutes: DtStart 1000 and DtLength 60
			// give 1,000,000 + 3,600,000 = 4,600,000 ms since the epoch.
			final long expiration = dtStart*1000 + 60000*dtLength;
			expirationTextView.setText(new Date(expiration).toLocaleString());

			final StringBuilder builder = new StringBuilder();
			// The addresses are joined one per line, with no newline before the first.
			for(final NetworkAddress address : targetList) {
				if(builder.length() > 0)
					builder.append("\n");
				builder.append(address.toString());
			}
			final TextView addressesTextView = (TextView)findViewById(R.id.addresses);
			addressesTextView.setText(builder.toString());

			final View connectButton = findViewById(R.id.connect_button);
			connectButton.setOnClickListener(new RemoteAssistClickListener(this, userName, targetList, sessionId, rcTicket, passStub));
		} catch(final Exception e) {
			// For the RdplibException path this is the localized invalid-invitation text; for
			// other exceptions it is whatever message they carry, which can be null.
			final String message = e.getMessage();
			new AlertDialog.Builder(this)
			.setTitle("Failed to open the Remote Assistance invitation")
			.setMessage(message)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(android.R.string.ok, new RemoteAssistanceCloseListener(this))
			.setOnCancelListener(new RemoteAssistanceCancelListener(this))
			.show();
			e.printStackTrace();
		}
	}
}
