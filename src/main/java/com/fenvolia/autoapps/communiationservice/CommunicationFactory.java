/*
 * Converts communication objects to and from a type name, which is the class's simple name, and
 * rebuilds an object from JSON by loading that class from one fixed package through a
 * caller-supplied FromJson.
 */
package com.fenvolia.autoapps.communiationservice;

public class CommunicationFactory {
	public static String getGCMType(Class<? extends Communication> gcmClass) {
		return gcmClass.getSimpleName();
	}

	public static <TGCM extends Communication> String getGCMType(TGCM gcmMessage) {
		return getGCMType(gcmMessage.getClass());
	}

	public static Communication get(String type, String data, FromJson fromJson) {
		Class<?> gcmClass;
		Communication gcm = null;
		try {
			// A type "Foo" loads only com.fenvolia.autoapps.communication.Foo, so a round trip
			// works only for classes in that package; an unknown name is printed and null is
			// returned.
			gcmClass = Class.forName("com.fenvolia.autoapps.communication." + type);
			//noinspection unchecked
			gcm = fromJson.fromJson(data, (Class<? extends Communication>) gcmClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return gcm;
	}

	public static <TGCM extends Communication> TGCM get(String type, String data, FromJson fromJson, Class<TGCM> forCommunicationClass) {
		Communication gcm = get(type, data, fromJson);
		if (gcm == null)
			return null;
		//noinspection unchecked
		return forCommunicationClass.isAssignableFrom(gcm.getClass()) ? (TGCM) gcm : null;
	}
}
