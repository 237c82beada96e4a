package com.velritia.sfa.sync.datasets;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Device list read from sync XML; NewDataSet stays null until a NewDataSet element is seen.
 */
public class BODevicesList {
	
	// SAX event handler that builds a BODevicesList from the parsed XML document.
	public static class Handler extends DefaultHandler {
		BODevice device;
		String ret = "";
		boolean bStore = false;
		int howMany = 0;
		String fieldName = "";
		StringBuilder sb = null;
		BODevicesList deviceList;
		String getResults() {
			return "XML parsed data.\n" + "There are ["+howMany+"] status updates\n\n" + ret;
		}
		@Override
		public void startDocument() throws SAXException {
		}
		@Override
		public void endDocument() throws SAXException {
		}
		// Parsing of each element is done beginning with startElement(), moving through characters(), and concluding with endElement()
		//  Inside a BODevice element, every child element is stored under its local name in "fieldName"
		//  Then later the "endElement" and "characters" methods know to store values.
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			try {
				// Reset first so an element outside a BODevice never reuses the previous field
				// name in endElement.
				fieldName = null;
				// Any element nested inside a BODevice is treated as a field, so each field's text
				// gathers in a fresh builder.
				if (device != null) {
					fieldName = localName;
					bStore = true;
					sb = new StringBuilder();
				} else {
					if(TextUtils.equals("root", localName)){
						deviceList = new BODevicesList();
						device = null;
					} else if (TextUtils.equals("NewDataSet", localName)){
						// Assumes a root element came first; without it deviceList is null and the
						// failure is only logged by the catch below.
						deviceList.NewDataSet = new ArrayList<BODevice>();
						device = null;
					} else if(TextUtils.equals("BODevice", localName)){
						device = new BODevice();
					}
				}
			} catch (Exception e) {
				Log.d("error in startElement", e.getStackTrace().toString());
			}
		}
		@Override
		public void endElement(String namespaceURI, String localName, String qName)
				throws SAXException {
			// A field end only closes the field; the BODevice end arrives with fieldName already
			// null and reaches the branch below.
			if (fieldName != null) {
				switch(fieldName) {
					case "DeviceId":
						device.DeviceId = sb.toString();
						break;
					case "SalesmanId":
						// Numeric fields throw NumberFormatException on empty or non-numeric text,
						// and nothing here catches it.
						device.SalesmanId = Integer.parseInt(sb.toString());
						break;
					case "InUse":
						device.InUse = Boolean.parseBoolean(sb.toString());
						break;
					case "SalesmanName":
						device.SalesmanName = sb.toString();
						break;
					case "PIN":
						device.PIN = sb.toString();
						break;
					case "WorkingSiteId":
						device.WorkingSiteId = sb.toString();
						break;
					case "MaxDiscount":
						device.maximalDiscount = Float.parseFloat(sb.toString());
						break;
					case "PaymentPrefix":
						device.PaymentPrefix = sb.toString();
						break;
					case "PaymentNo":
						device.PaymentNo = Integer.parseInt(sb.toString());
						break;
				}
				fieldName = null;
				bStore = false;
			}
			else if(TextUtils.equals("BODevice", localName)){
				// Adds the device only after all its fields are set, then clears it so the next
				// BODevice starts fresh.
				deviceList.NewDataSet.add(device);
				device = null;
				bStore = false;
			}
			else {
				
				bStore = false;
			}
		}
		@Override
		public void characters(char[] ch, int start, int length) {
			// If was an item of interest, then store it, otherwise ignore
			if (bStore) {
				String theString = new String(ch, start, length);
				sb.append(theString);
			}
		}
	
		public BODevicesList getBODevicesList() {
			return deviceList;
		}
		
	}

	public List<BODevice> NewDataSet;
	
}
