/*
 * Wraps one SOAP 1.1 call made with the ksoap2 library: the constructor builds the request for a
 * namespace and method, setProperty appends typed parameters in call order, and request or
 * requestBytes posts it to the URL with a 30-second timeout. Transport failures become
 * OaSocketTimeoutException with codes 0 to 2. A SOAP fault is reported through App.baseAct with
 * code 3 and logged, not thrown. A successful reply is read from the body property named after the
 * method with "Return" appended.
 */
package com.oa8000.android.dao;

import android.util.Base64;

import com.oa8000.android.App;
import com.oa8000.android.exception.OaSocketTimeoutException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class DataAccessSoap {
	
	/**
	 * Each kind selects the ksoap2 type class in setProperty; TYPE_OBJECT values are byte arrays
	 * sent as base64.
	 */
	public enum PropertyType {
		TYPE_STRING(0), // java.lang.String
		TYPE_INTEGER(1), // java.lang.Integer
		TYPE_LONG(2), // java.lang.Long
		TYPE_BOOLEAN(3), // java.lang.Boolean
		TYPE_OBJECT(4); //byte[]
		public int value;
		PropertyType(int aValue) {
			value = aValue;
		}
	}
	
	/**
	 * Only the four-argument constructor creates this, so setProperty and both request methods
	 * need that constructor to have run first.
	 */
	private SoapObject mRequest;
	private String mUrl;
	private String mMethodName;

	public DataAccessSoap() {
		super();
	}
	
	public DataAccessSoap(String aNameSpace, String aUrl, String aMethodName, boolean flag) {
		mUrl = aUrl;
		mMethodName = aMethodName;
		mRequest = new SoapObject(aNameSpace, aMethodName);
		// With flag set, "checkUserInfo" carrying App.LOGIN_S_ID becomes the first parameter,
		// ahead of any the caller adds later.
		if(flag){
			setProperty("checkUserInfo", App.LOGIN_S_ID, PropertyType.TYPE_STRING);
		}
	}
	
	/**
	 * Returns the reply text, or null for a SOAP fault, except for the sendMsgForPhone marker
	 * below.
	 */
	public String request() throws IOException,OaSocketTimeoutException{
		String retureResult = null;
		HttpTransportSE aHttpTransport = new HttpTransportSE(mUrl,30000);
		SoapSerializationEnvelope anEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		anEnvelope.bodyOut = mRequest;
		// Turns on the envelope's .NET compatibility mode, which changes how ksoap2 writes the
		// parameter elements.
		anEnvelope.dotNet = true;
		anEnvelope.setOutputSoapObject(mRequest);
		
		System.out.println("mUrl。。。。"+mUrl);
		
		// Needed so byte[] parameters added as TYPE_OBJECT can be written as base64 text.
		new MarshalBase64().register(anEnvelope);
		try {
			// SocketTimeoutException is a subclass of IOException, so its catch must come first or
			// a timeout would report code 2 instead of 0.
			aHttpTransport.call(null, anEnvelope);
		} catch(SocketTimeoutException e) {
			e.printStackTrace();
			throw new OaSocketTimeoutException(0);
		} catch(org.xmlpull.v1.XmlPullParserException e) {
			e.printStackTrace();
			throw new OaSocketTimeoutException(1);
		} catch(IOException e) {
			e.printStackTrace();
			throw new OaSocketTimeoutException(2);
		}catch(Exception e){
			System.out.println("捕获异常？。。。。");
			e.printStackTrace();
			// Any other failure is rethrown unchecked, so callers that declare only
			// OaSocketTimeoutException still receive it.
			throw new RuntimeException(e);
		}
		if(anEnvelope.bodyIn instanceof SoapFault) {
			System.out.println("envelope.bodyIn。。。"+anEnvelope.bodyIn);
			// A fault from getTaskRank leaves the result null with no alert or log.
			if("getTaskRank".equals(mMethodName)){
				// faults from getTaskRank are ignored silently
			}else if("sendMsgForPhone".equals(mMethodName) && anEnvelope.bodyIn.toString().contains("No such operation \'sendMsgForPhone\'")){
				// This marker lets a caller tell a server without the sendMsgForPhone operation
				// apart from other faults, which return null.
				retureResult = "no such operation";
			}else{
				// The alert is skipped when no activity is registered; the fault is still logged.
				if (App.baseAct != null) {
					App.baseAct.alertTimeout(new OaSocketTimeoutException(3));
				}
				App.Logger.e("HTOA DEBUG TAG:DataAccessSoap:request()", anEnvelope.bodyIn.toString());
			}
		}else{
			SoapObject xmlTree = (SoapObject) anEnvelope.bodyIn;
			// For method "getAddress" the value is read from "getAddressReturn".
			retureResult = xmlTree.getProperty(mMethodName + "Return").toString();
		}
		return retureResult;
    }
	
	/**
	 * Same call as request but without the catch-all or the MarshalBase64 registration; returns
	 * decoded bytes, or null on a fault or an absent return property.
	 */
	public byte[] requestBytes() throws IOException,XmlPullParserException,OaSocketTimeoutException{
		byte[] retureByte = null;
		HttpTransportSE aHttpTransport = new HttpTransportSE(mUrl,30000);
		SoapSerializationEnvelope anEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		anEnvelope.bodyOut = mRequest;
		anEnvelope.dotNet = true;
		anEnvelope.setOutputSoapObject(mRequest);
		try {
			aHttpTransport.call(null, anEnvelope);
		} catch(SocketTimeoutException e) {
			e.printStackTrace();
			throw new OaSocketTimeoutException(0);
		} catch(org.xmlpull.v1.XmlPullParserException e) {
			e.printStackTrace();
			throw new OaSocketTimeoutException(1);
		} catch(IOException e) {
			e.printStackTrace();
			throw new OaSocketTimeoutException(2);
		}
		if(anEnvelope.bodyIn instanceof SoapFault) {
			System.out.println("envelope.bodyIn。。。"+anEnvelope.bodyIn);
			if (App.baseAct != null) {
				App.baseAct.alertTimeout(new OaSocketTimeoutException(3));
			}
			App.Logger.e("HTOA DEBUG TAG:DataAccessSoap:requestBytes()", anEnvelope.bodyIn.toString());
		}else{
			SoapObject xmlTree = (SoapObject) anEnvelope.bodyIn;
			// hasProperty guards the lookup, so a reply without the return property yields null
			// bytes.
			Object imgObj = xmlTree.hasProperty(mMethodName + "Return") ? xmlTree.getProperty(mMethodName + "Return") : null;
			if (imgObj != null) {
				retureByte = Base64.decode(imgObj.toString(),Base64.DEFAULT);
			}
		}
		return retureByte;
    }
	
	/**
	 * Properties are appended in call order, so callers must add them in the order the server
	 * expects; an unmatched type falls back to string.
	 */
	public void setProperty(String aPropertyName, Object aValue,PropertyType aType) {
		PropertyInfo aProperty = new PropertyInfo();
		Class<?> aPropertyType;
		switch(aType) {
			case TYPE_STRING:
	 			aPropertyType = PropertyInfo.STRING_CLASS;
	 			break;
			case TYPE_INTEGER:
			 	aPropertyType = PropertyInfo.INTEGER_CLASS;
			 	break;
	 		case TYPE_LONG:
		 		aPropertyType = PropertyInfo.LONG_CLASS;
		 		break;
	 		case TYPE_BOOLEAN:
		 		aPropertyType = PropertyInfo.BOOLEAN_CLASS;
		 		break;
	 		case TYPE_OBJECT:
		 		aPropertyType = MarshalBase64.BYTE_ARRAY_CLASS;
		 		break;
	 		default:
		 		aPropertyType = PropertyInfo.STRING_CLASS;
		 		break;
		}
		aProperty.setType(aPropertyType);
		aProperty.setName(aPropertyName);
		aProperty.setValue(aValue);
		mRequest.addProperty(aProperty);
	}
}
