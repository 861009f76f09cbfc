/*
 * Stand-in for ksoap2-android's MarshalBase64: lets byte[] parameters go out as base64Binary.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {
    public static final Class<?> BYTE_ARRAY_CLASS = byte[].class;

    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
