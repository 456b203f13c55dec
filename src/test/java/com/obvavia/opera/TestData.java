package com.obvavia.opera;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.obvavia.opera.database.DatabaseHelper;
import com.obvavia.opera.util.AppPreferences;
import com.obvavia.opera.util.NetworkUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared test set-up: the skin database as SplashActivity makes it, SQL through the provider,
 * settings, inline tasks and a feed server on 127.0.0.1.
 */
public final class TestData {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Creates and selects the skin's database and loads its settings, as SplashActivity does.
	 */
	public static void skin() throws IOException {
		Context context = context();
		String skin = EventApplication.getSkin();
		new DatabaseHelper(context, skin).createDatabase();
		prefs().edit().putString("Selected_Skin", skin).commit();
		AppPreferences.loadSkin(context, skin);
	}

	public static AppPreferences prefs() {
		return AppPreferences.forName(context(), EventApplication.getSkin());
	}

	/**
	 * Runs statements through the provider's Sql address.
	 */
	public static void sql(String... statements) {
		for (String statement : statements) {
			ContentValues values = new ContentValues();
			values.put("sql", statement);
			context().getContentResolver().update(uri(R.string.sql_path), values, null, null);
		}
	}

	public static Uri uri(int pathId, Object... segments) {
		return NetworkUtils.contentUri(context(), pathId, segments);
	}

	/**
	 * AsyncTasks run in the calling thread; their results wait for idle().
	 */
	public static void inlineTasks() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Serves body at path on 127.0.0.1 with the status and, unless null, the Last-Modified header.
	 * The caller stops the server.
	 */
	public static HttpServer serve(String path, final int status, final String lastModified,
			final String body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			if (lastModified != null) {
				exchange.getResponseHeaders().add("Last-Modified", lastModified);
			}
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static String address(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

}
