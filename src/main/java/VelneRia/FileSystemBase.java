package VelneRia;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.azure.core.http.rest.PagedIterable;
import com.azure.core.http.rest.PagedResponse;
import com.azure.storage.blob.BlobClient;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.azure.storage.blob.models.BlobContainerItem;
import com.azure.storage.blob.models.BlobItem;
import com.azure.storage.blob.models.BlobRange;
import com.azure.storage.blob.models.BlobStorageException;
import com.azure.storage.blob.models.ListBlobsOptions;

/**
 * Object calls on an Azure Blob account. The base path names the container, items are blob
 * names within it. The connector's "ConnectionString" setting addresses the account; the local
 * side localStream is an InputStream to upload from or an OutputStream to download into.
 * Service errors surface as ParseException carrying the HTTP status.
 */
abstract class FileSystemBase {

	/** When false, the subclass checks that an upload does not replace an existing item. */
	public boolean allowOverwrite = false;

	private final Object connector;
	private final Object localStream;
	private BlobServiceClient service;
	private String basePath = "";
	private String path = "";
	private String prefix = "";
	private boolean listing;
	private String rootToken;
	private String nextToken;
	private final List entries = new ArrayList();

	public FileSystemBase(Object connector, Object localStream) {
		this.connector = connector;
		this.localStream = localStream;
	}

	private BlobServiceClient service() {
		if (service == null) {
			service = new BlobServiceClientBuilder()
					.connectionString(((Settings) connector).get("ConnectionString")).buildClient();
		}
		return service;
	}

	private BlobContainerClient container(String name) {
		return service().getBlobContainerClient(name);
	}

	private BlobClient blob(String name) {
		return container(basePath).getBlobClient(name);
	}

	private static ParseException fail(BlobStorageException e) {
		String code = e.getErrorCode() == null ? e.getServiceMessage() : e.getErrorCode().toString();
		return new ParseException(e.getStatusCode(), code);
	}

	/** The container that item names refer to. */
	public void setBasePath(String container) {
		basePath = container;
	}

	/** "/" lists one directory level, "" lists every blob below the prefix. */
	public void setPath(String path) {
		this.path = path;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/** While listing a directory, the directory's own marker blob (named as the prefix) is left out. */
	public void setListing(boolean listing) {
		this.listing = listing;
	}

	/** The entries of the current listing, across its pages. */
	public List getEntries() {
		return entries;
	}

	public String getRootToken() {
		return rootToken;
	}

	public String getNextToken() {
		return nextToken;
	}

	/** The number of pages still to read behind a listing token: 1 while one remains, else 0. */
	public int countItems(String token) {
		return StringUtils.isEmpty(token) ? 0 : 1;
	}

	/** Reads the next page of the account's containers; the first page starts a new listing. */
	public void listRoot() {
		if (rootToken == null) {
			entries.clear();
		}
		try {
			PagedResponse<BlobContainerItem> page = service().listBlobContainers().iterableByPage(rootToken).iterator().next();
			for (BlobContainerItem item : page.getValue()) {
				entries.add(new ListEntry(item.getName()));
			}
			rootToken = page.getContinuationToken();
		} catch (BlobStorageException e) {
			rootToken = null;
			throw fail(e);
		}
	}

	/** Reads the next page of the container's blobs under the prefix; the first page starts a new listing. */
	public void listNextPage() {
		if (nextToken == null) {
			entries.clear();
		}
		try {
			ListBlobsOptions options = new ListBlobsOptions().setPrefix(StringUtils.isEmpty(prefix) ? null : prefix);
			PagedIterable<BlobItem> items = path.equals("/")
					? container(basePath).listBlobsByHierarchy("/", options, null)
					: container(basePath).listBlobs(options, null);
			PagedResponse<BlobItem> page = items.iterableByPage(nextToken).iterator().next();
			for (BlobItem item : page.getValue()) {
				if (!(listing && item.getName().equals(prefix))) {
					entries.add(new ListEntry(item.getName()));
				}
			}
			nextToken = page.getContinuationToken();
		} catch (BlobStorageException e) {
			nextToken = null;
			throw fail(e);
		}
	}

	/** Returns the item, or throws ParseException when it does not exist. */
	public ListEntry getItem(String name) {
		try {
			blob(name).getProperties();
			return new ListEntry(name);
		} catch (BlobStorageException e) {
			throw fail(e);
		}
	}

	/**
	 * Deletes a blob. A name ending in "/" is a directory, which may exist only through the blobs
	 * below it, so its own marker blob is deleted only if present.
	 */
	public void deleteObject(String name, int options) {
		try {
			if (name.endsWith("/")) {
				blob(name).deleteIfExists();
			} else {
				blob(name).delete();
			}
		} catch (BlobStorageException e) {
			throw fail(e);
		}
	}

	/** Deletes the marker blob of a directory, "name/". */
	public void deleteEmptyDirectory(String name) {
		try {
			blob(name.endsWith("/") ? name : name + "/").delete();
		} catch (BlobStorageException e) {
			throw fail(e);
		}
	}

	/** Deletes the container. */
	public void deleteRoot() {
		try {
			container(basePath).delete();
		} catch (BlobStorageException e) {
			throw fail(e);
		}
	}

	/** Copies a blob of this container to another container and waits for the copy to finish. */
	public void copyObject(String src, String dst, String dstContainer) {
		try {
			container(dstContainer).getBlobClient(dst).beginCopy(blob(src).getBlobUrl(), null).waitForCompletion();
		} catch (BlobStorageException e) {
			throw fail(e);
		}
	}

	/**
	 * Uploads localStream into the blob when localStream is an InputStream; otherwise downloads
	 * len bytes from offset (all when len is negative) into localStream, an OutputStream.
	 */
	public void transferObject(String name, int offset, long len) {
		try {
			if (localStream instanceof InputStream) {
				blob(name).upload((InputStream) localStream, true);
			} else {
				blob(name).downloadStreamWithResponse((OutputStream) localStream,
						new BlobRange(offset, len < 0 ? null : len), null, null, false, null, null);
			}
		} catch (BlobStorageException e) {
			throw fail(e);
		}
	}

	/** Downloads every blob of the container into localStream, in name order. */
	public void downloadRoot() {
		try {
			for (BlobItem item : container(basePath).listBlobs()) {
				blob(item.getName()).downloadStream((OutputStream) localStream);
			}
		} catch (BlobStorageException e) {
			throw fail(e);
		}
	}
}
