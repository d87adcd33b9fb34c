/*
 * Starts an Azurite blob process once for the class and waits until its port accepts connections.
 * It builds a connection string for the account "velneria" defined through the environment. Before
 * each test it creates two new containers. The helpers build a new AzureBlobFileManager for each
 * operation, with a stream as upload source or download target. The tests then check uploads,
 * listings, copies, deletes and error codes. Afterwards the process tree is killed and the storage
 * directory removed.
 */
package VelneRia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;

/**
 * AzureBlobFileManager against Azurite, started here on a free 127.0.0.1 port. The azurite-blob
 * program is taken from the system property "azurite.blob", else from node_modules/.bin.
 */
public class AzureBlobTest {

	private static Process azurite;
	private static File location;
	private static String connectionString;
	/**
	 * Static and never reset, while Azurite keeps its data for the whole class, so each test gets
	 * unused names: box1 and box2, then box3 and box4.
	 */
	private static int containerCount;
	private String c1;
	private String c2;

	@BeforeClass
	public static void startAzurite() throws Exception {
		String bin = System.getProperty("azurite.blob", "node_modules/.bin/azurite-blob");
		assertTrue("azurite-blob not found at " + bin, new File(bin).exists());
		int port;
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		location = Files.createTempDirectory("azurite").toFile();
		// Azurite expects a base64 account key; the same key goes into the environment and into
		// the connection string.
		String key = Base64.getEncoder().encodeToString("velneria-test-account-key".getBytes(StandardCharsets.UTF_8));
		ProcessBuilder pb = new ProcessBuilder(bin, "--blobHost", "127.0.0.1", "--blobPort", String.valueOf(port),
				"--location", location.getPath(), "--silent", "--skipApiVersionCheck", "--loose");
		// AZURITE_ACCOUNTS takes "name:key", which defines the account that the connection string
		// signs in to.
		pb.environment().put("AZURITE_ACCOUNTS", "velneria:" + key);
		// Output goes to a file in the storage directory, so nothing has to read the process pipe.
		pb.redirectErrorStream(true).redirectOutput(new File(location, "azurite.out"));
		azurite = pb.start();
		// A connect is attempted every 200 ms for up to 30 seconds; the assert fails early if the
		// process has exited.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (java.io.IOException e) {
				assertTrue("Azurite did not start", azurite.isAlive() && System.currentTimeMillis() < end);
				Thread.sleep(200);
			}
		}
		// The account name in the BlobEndpoint path is Azurite's path-style addressing.
		connectionString = "DefaultEndpointsProtocol=http;AccountName=velneria;AccountKey=" + key
				+ ";BlobEndpoint=http://127.0.0.1:" + port + "/velneria;";
	}

	@AfterClass
	public static void stopAzurite() throws Exception {
		if (azurite != null) {
			// Child processes are killed as well as the started program, and waitFor lets the
			// process end before its directory is deleted.
			azurite.descendants().forEach(ProcessHandle::destroyForcibly);
			azurite.destroyForcibly();
			azurite.waitFor();
		}
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(location.toPath())) {
			// Reverse order puts entries before the directories that hold them, since a directory
			// only deletes once it is empty.
			files.sorted(Collections.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	@Before
	public void createContainers() {
		BlobServiceClient service = new BlobServiceClientBuilder().connectionString(connectionString).buildClient();
		c1 = "box" + (++containerCount);
		c2 = "box" + (++containerCount);
		service.createBlobContainer(c1);
		service.createBlobContainer(c2);
	}

	/**
	 * A null stream is passed for operations that neither read nor write data.
	 */
	private AzureBlobFileManager manager(Object stream) {
		ConnectionInfo connector = new ConnectionInfo();
		connector.set("ConnectionString", connectionString);
		return new AzureBlobFileManager(connector, stream);
	}

	private void upload(String path, String text) {
		manager(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).upload(path);
	}

	private String download(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		manager(out).download(path);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private List<String> list(String path, boolean recursive) {
		AzureBlobFileManager m = manager(null);
		m.listDirectory(path, recursive);
		List<String> names = new ArrayList<String>();
		for (Object e : m.getEntries()) {
			names.add(((ListEntry) e).getName());
		}
		Collections.sort(names);
		return names;
	}

	/**
	 * fail raises AssertionError, which this catch does not take; a null message checks the code
	 * only.
	 */
	private static void assertCode(int code, String message, Runnable action) {
		try {
			action.run();
			fail("ParseException expected");
		} catch (ParseException e) {
			assertEquals(code, e.getCode());
			if (message != null) {
				assertEquals(message, e.getMessage());
			}
		}
	}

	@Test
	public void uploadThenDownloadFileAndContainer() {
		// The leading '/' is accepted, and downloading a container joins its blobs in name order,
		// "first" then "second", even though b.txt was uploaded first.
		upload(c1 + "/b.txt", "second");
		upload("/" + c1 + "/a.txt", "first");
		assertEquals("first", download(c1 + "/a.txt"));
		assertEquals("firstsecond", download(c1));
	}

	@Test
	public void listDirectoryByLevelOrRecursivelyAndContainers() {
		// An empty blob ending in '/' stands for a directory.
		upload(c1 + "/dir/", "");
		upload(c1 + "/dir/a.txt", "a");
		upload(c1 + "/dir/sub/b.txt", "b");
		upload(c1 + "/dirx.txt", "x");
		// A one-level listing shows the subdirectory as a prefix and leaves out the marker "dir/"
		// and "dirx.txt", which only shares its start.
		assertEquals(Arrays.asList("dir/a.txt", "dir/sub/"), list(c1 + "/dir", false));
		assertEquals(Arrays.asList("dir/a.txt", "dir/sub/b.txt"), list(c1 + "/dir/", true));
		assertEquals(Arrays.asList("dir/", "dirx.txt"), list(c1, false));
		// An empty path lists containers; containsAll is used because containers from other tests
		// also exist.
		List<String> containers = list("", false);
		assertTrue(containers.containsAll(Arrays.asList(c1, c2)));
	}

	@Test
	public void copyFileToOtherContainer() {
		upload(c1 + "/a.txt", "copied");
		manager(null).copyFile(c1 + "/a.txt", c2 + "/dir/b.txt");
		assertEquals("copied", download(c2 + "/dir/b.txt"));
		assertEquals("copied", download(c1 + "/a.txt"));
	}

	@Test
	public void deleteFileEmptyDirectoryAndTree() {
		upload(c1 + "/a.txt", "a");
		upload(c1 + "/empty/", "");
		upload(c1 + "/tree/x.txt", "x");
		upload(c1 + "/tree/deep/y.txt", "y");
		upload(c1 + "/treetop.txt", "t");
		manager(null).deleteFile(c1 + "/a.txt");
		manager(null).deleteDirectory(c1 + "/empty");
		// Deleting the tree "tree" leaves "treetop.txt" despite the shared prefix; deleteTree on
		// the container name removes the container itself.
		manager(null).deleteTree(c1 + "/tree");
		assertEquals(Arrays.asList("treetop.txt"), list(c1, true));
		manager(null).deleteTree(c1);
		assertFalse(list("", false).contains(c1));
	}

	@Test
	public void wrongPathsAndExistingItems() {
		upload(c1 + "/a.txt", "old");
		assertCode(604, "RemotePath must be specified.", () -> manager(null).deleteFile(""));
		assertCode(604, "Invalid file name.", () -> manager(null).deleteFile(c1));
		assertCode(604, "Cannot upload files to the root of an AzureBlob account.", () -> upload(c1, "x"));
		// A rejected upload leaves the old content, which the next line checks; setting
		// allowOverwrite lets the same upload replace it.
		assertCode(608, "Item with the same name already exists.", () -> upload(c1 + "/a.txt", "new"));
		assertEquals("old", download(c1 + "/a.txt"));
		AzureBlobFileManager m = manager(new ByteArrayInputStream("new".getBytes(StandardCharsets.UTF_8)));
		m.allowOverwrite = true;
		m.upload(c1 + "/a.txt");
		assertEquals("new", download(c1 + "/a.txt"));
		// Missing blobs give code 404 both on delete and on download.
		assertCode(404, null, () -> manager(null).deleteFile(c1 + "/missing.txt"));
		assertCode(404, null, () -> download(c1 + "/missing.txt"));
	}
}
