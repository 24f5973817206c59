/*
 * Stand-in for the note service that the SDK (outfox.ynote.open) talks to, which can't be had here.
 * Sign-in is plain: the authorize URL of a request token leads straight to the callback with an
 * oauth_verifier, and the access token is granted for that verifier to the account named by the
 * system property ynote.user (default "mrtime"). Notes and uploaded files are real files under the
 * folder named by the system property ynote.folder (default: ynote in the temporary folder).
 */
package outfox.ynote.open.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import outfox.ynote.open.data.Note;
import outfox.ynote.open.data.User;

public class YNoteClient {

	private static final String DEFAULT_NOTEBOOK = "default";
	private static final long QUOTA = 1L << 30;

	private static File folder() {
		return new File(System.getProperty("ynote.folder",
				new File(System.getProperty("java.io.tmpdir"), "ynote").getPath()));
	}

	private static File tokens() {
		return new File(folder(), "tokens.properties");
	}

	public synchronized String grantRequestToken(String callback) throws IOException {
		String token = UUID.randomUUID().toString();
		Properties p = load(tokens());
		p.setProperty("request." + token, UUID.randomUUID().toString());
		p.setProperty("callback." + token, callback);
		store(p, tokens());
		return token;
	}

	/**
	 * Signing in is taken as done: the page leads to the callback with the verifier.
	 */
	public synchronized String getAuthorizeUrl(String requestToken) throws IOException, YNoteException {
		Properties p = load(tokens());
		String verifier = p.getProperty("request." + requestToken);
		if (verifier == null)
			throw new YNoteException("unknown request token");
		return p.getProperty("callback." + requestToken) + "?oauth_token=" + requestToken
				+ "&oauth_verifier=" + verifier;
	}

	public synchronized String grantAccessToken(String requestToken, String verifier)
			throws IOException, YNoteException {
		Properties p = load(tokens());
		if (verifier == null || !verifier.equals(p.getProperty("request." + requestToken)))
			throw new YNoteException("verifier refused");
		p.remove("request." + requestToken);
		p.remove("callback." + requestToken);
		String token = UUID.randomUUID().toString();
		String user = System.getProperty("ynote.user", "mrtime");
		p.setProperty("access." + token, user);
		store(p, tokens());
		File af = new File(new File(folder(), user), "account.properties");
		Properties account = load(af);
		String now = String.valueOf(System.currentTimeMillis());
		if (account.getProperty("register_time") == null)
			account.setProperty("register_time", now);
		account.setProperty("last_login_time", now);
		store(account, af);
		return token;
	}

	private File home(String accessToken) throws IOException, YNoteException {
		String user = accessToken == null ? null : load(tokens()).getProperty("access." + accessToken);
		if (user == null)
			throw new YNoteException("unauthorized");
		return new File(folder(), user);
	}

	public synchronized User getUser(String accessToken) throws IOException, YNoteException {
		File home = home(accessToken);
		Properties account = load(new File(home, "account.properties"));
		long[] usage = new long[2];
		usage(home, usage);
		try {
			JSONObject jo = new JSONObject();
			jo.put("user", home.getName());
			jo.put("total_size", QUOTA);
			jo.put("used_size", usage[0]);
			jo.put("register_time", Long.parseLong(account.getProperty("register_time")));
			jo.put("last_login_time", Long.parseLong(account.getProperty("last_login_time")));
			jo.put("last_modify_time", usage[1]);
			jo.put("default_notebook", DEFAULT_NOTEBOOK);
			return new User(jo.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void usage(File dir, long[] usage) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				usage(f, usage);
			} else {
				usage[0] += f.length();
				usage[1] = Math.max(usage[1], f.lastModified());
			}
		}
	}

	/**
	 * Paths of the notes in a notebook.
	 */
	public synchronized List<String> listNotes(String accessToken, String notebook)
			throws IOException, YNoteException {
		File dir = note(accessToken, notebook);
		List<String> paths = new ArrayList<String>();
		String[] names = dir.list();
		if (names != null)
			for (String name : names)
				paths.add(notebook + "/" + name);
		return paths;
	}

	public synchronized Note getNote(String accessToken, String path) throws IOException, YNoteException {
		File f = note(accessToken, path);
		if (!f.isFile())
			throw new YNoteException("no note " + path);
		try {
			JSONObject jo = new JSONObject(new String(read(f), "UTF-8"));
			return new Note(jo.getString("title"), jo.getString("content"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public synchronized String createNote(String accessToken, String notebook, Note note)
			throws IOException, YNoteException {
		String path = notebook + "/" + UUID.randomUUID();
		updateNote(accessToken, path, note);
		return path;
	}

	public synchronized void updateNote(String accessToken, String path, Note note)
			throws IOException, YNoteException {
		try {
			JSONObject jo = new JSONObject();
			jo.put("title", note.getTitle());
			jo.put("content", note.getContent());
			write(jo.toString().getBytes("UTF-8"), note(accessToken, path));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private File note(String accessToken, String path) throws IOException, YNoteException {
		return new File(new File(home(accessToken), "notebooks"), path);
	}

	/**
	 * Keeps a copy of the file and answers the URL that a note's content links it by.
	 */
	public synchronized String uploadResource(String accessToken, File file) throws IOException, YNoteException {
		File copy = new File(new File(home(accessToken), "resources"), UUID.randomUUID() + "-" + file.getName());
		write(read(file), copy);
		return copy.toURI().toString();
	}

	private static Properties load(File f) throws IOException {
		Properties p = new Properties();
		if (f.isFile())
			p.load(new ByteArrayInputStream(read(f)));
		return p;
	}

	private static void store(Properties p, File f) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p.store(out, null);
		write(out.toByteArray(), f);
	}

	private static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	private static void write(byte[] data, File f) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}
}
