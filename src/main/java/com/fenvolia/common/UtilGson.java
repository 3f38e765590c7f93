package com.fenvolia.common;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.fenvolia.common.web.HttpRequest;

import java.io.IOException;

import org.apache.http.NameValuePair;

public class UtilGson {
	/**
	 * One shared Gson, created lazily. After resetGson, the next getGson builds a fresh one.
	 */
	private static Gson gson;

	public static Gson getGson() {
		if (gson == null)
			gson = new Gson();
		return gson;
	}

	public static void resetGson()
	{
		gson = null;
	}

	public static final String FILE_PROTOCOL = "file://";
	public static <T> T fromUrl(Class<T> type, String url, NameValuePair... params) throws IOException {
		return fromUrl(type, url, null, params);
	}
	public static <T> T fromUrl(Class<T> type, String url, Gson gson, NameValuePair... params)
			throws IOException {
		if (url.startsWith("/"))
			url = FILE_PROTOCOL + url;
		String json;
		if (url.startsWith(FILE_PROTOCOL))
			json = UtilFile.getStringFromFile(App.getContext(),Uri.parse(url));
		else
			json = new HttpRequest().sendGet(url, null, params).getResult();
		// A null Gson selects the shared instance.
		gson = gson == null ? getGson() : gson;
		return gson.fromJson(json, type);
	}

	/**
	 * Network IO!<br>
	 * Sends a JSON request and returns a JSON response as the given type.
	 *
	 * @param type   GSON type of the expected response.
	 * @param url    URL of the service.
	 * @param body   Request body for the JSON data.
	 * @param header One or more headers to be provided.
	 * @param <T>    Type of the result Object.
	 * @return Instance of the given type with content retrieved from server.
	 */
	public static <T> T fromUrl(Class<T> type, String url, String body, HttpRequest.Header... header)
			throws IOException {
		String json = new HttpRequest().sendNew(url, body, header);
		return getGson().fromJson(json, type);
	}

	public static <T> T fromUrl(Class<T> type, String url)
			throws IOException {
		// The cast picks the Gson overload, since an untyped null would match several overloads.
		return fromUrl(type, url, (Gson) null);
	}

	public static <T> T fromRawResource(Context context, Class<T> type, int resourceId) {
		return fromRawResource(context,type, resourceId,null);
	}

	public static <T> T fromRawResource(Context context, Class<T> type, int resourceId, Gson gson) {
		String json = UtilFile.readRawResource(context, resourceId);
		gson = gson == null ? getGson() : gson;
		return gson.fromJson(json, type);
	}

	/**
	 * Wraps Gson's normal adapter for one class so subclasses can edit the JSON tree on the way in
	 * and out.
	 */
	public static abstract class CustomizedTypeAdapterFactory<C> implements TypeAdapterFactory {
		private final Class<C> customizedClass;

		public CustomizedTypeAdapterFactory(Class<C> customizedClass) {
			this.customizedClass = customizedClass;
		}

		@SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
		public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			// Matches the raw class exactly, not subclasses. Returning null lets Gson try the next
			// factory.
			return type.getRawType() == customizedClass
					? (TypeAdapter<T>) customizeMyClassAdapter(gson, (TypeToken<C>) type)
					: null;
		}

		private TypeAdapter<C> customizeMyClassAdapter(Gson gson, TypeToken<C> type) {
			// getDelegateAdapter skips this factory, so the delegate is the adapter Gson would
			// otherwise use and no recursion occurs.
			final TypeAdapter<C> delegate = gson.getDelegateAdapter(this, type);
			final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
			return new TypeAdapter<C>() {
				public void write(JsonWriter out, C value) throws IOException {
					// The tree is built before beforeWrite so the hook's edits are what gets
					// written.
					JsonElement tree = delegate.toJsonTree(value);
					beforeWrite(value, tree);
					elementAdapter.write(out, tree);
				}

				public C read(JsonReader in) throws IOException {
					JsonElement tree = elementAdapter.read(in);
					// afterRead may change the tree before it is bound to the object.
					afterRead(elementAdapter,tree);
					return delegate.fromJsonTree(tree);
				}
			};
		}

		/**
		 * Override this to muck with {@code toSerialize} before it is written to
		 * the outgoing JSON stream.
		 */
		protected void beforeWrite(C source, JsonElement toSerialize) {
		}

		/**
		 * Override this to muck with {@code deserialized} before it parsed into
		 * the application type.
		 */
		protected void afterRead(TypeAdapter<JsonElement> elementTypeAdapter,JsonElement deserialized) {
		}
	}
}
