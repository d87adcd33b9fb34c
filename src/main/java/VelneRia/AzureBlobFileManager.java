package VelneRia;

/**
 * Maps path-based file operations onto base-class object calls. Each public method first splits
 * the path into a base part, which must be non-empty, and an item part.
 */
class AzureBlobFileManager extends FileSystemBase {

	/**
	 * checking indicates whether items are looked up internally, e.g. to check
	 * whether a block blob exists or not
	 */
	public boolean checking = false;
	
	public AzureBlobFileManager(Object connector, Object ds) {
		super(connector, ds);
	}
	
	/**
	 * Check whether a block blob item exists or not
	 * 
	 * @param key Item path
	 * @return True if the queried item exists
	 */
	private boolean checkExists(String key) {
		// Existence is inferred from getItem returning normally. Any ParseException counts as
		// absent.
		boolean exists = false;
		// checking stays true only for the duration of the lookup.
		this.checking = true;
		try {
			getItem(key);
			exists = true;
		} catch (ParseException ex) {
			exists = false;
		}
		this.checking = false;
		return exists;
	}

	/**
	 * Check whether base path is empty or not. Throw an exception in case of
	 * empty base path.
	 * 
	 * @param path Path to the target item
	 */
	private void requireRemotePath(PathBuffer path) {
		// Besides validating, this sets the base path on the base class. It must therefore run
		// before any object call.
		if (path.length() == 0) {
			throw new ParseException(
					604,
					"RemotePath must be specified."); //$NON-NLS-1$
		}
		super.setBasePath(path.toString());
	}
	
	/**
	 * Delete a block blob item
	 * 
	 * @param path Item path
	 */
	public void deleteFile(String path) {
		PathBuffer basePath = new PathBuffer();
		PathBuffer filePath = new PathBuffer();
		PathParser.split(path, basePath, filePath, true);

		requireRemotePath(basePath);

		if (filePath.length() == 0) {
			throw new ParseException(
					604, "Invalid file name."); //$NON-NLS-1$
		}
		
		super.deleteObject(filePath.toString(), 0);
	}

	/**
	 * Delete an empty directory item.
	 * 
	 * @param path Item path
	 */
	public void deleteDirectory(String path) {
		PathBuffer basePath = new PathBuffer();
		PathBuffer dirPath = new PathBuffer();
		PathParser.split(path, basePath, dirPath, true);

		requireRemotePath(basePath);

		if (dirPath.length() == 0) {
			throw new ParseException(
					604, "Invalid file name."); //$NON-NLS-1$
		}

		super.deleteEmptyDirectory(dirPath.toString());
	}

	/**
	 * List container items
	 * 
	 * @param path Item path
	 * @param isRecursive Whether listing should be recursive or not
	 */
	public void listDirectory(String path, boolean isRecursive) {
		PathBuffer basePath = new PathBuffer();
		PathBuffer dirPath = new PathBuffer();
		PathParser.split(path, basePath, dirPath, true);
		
		// With no base part, the root is listed page by page until the root token reports no more
		// items.
		if (basePath.length() == 0) {
			do {
				super.listRoot();
			} while (super.countItems(super.getRootToken()) > 0);
		} else {
			super.setBasePath(basePath.toString());
			// A non-recursive listing sets the path to "/". The finally block resets it.
			if (!isRecursive) {
				super.setPath("/"); //$NON-NLS-1$
			}
			if (dirPath.length() > 0) {
				// The prefix is forced to end in "/" so that "abc" matches items under "abc/" and
				// not "abcd".
				if(!dirPath.endsWith("/")) { //$NON-NLS-1$
					dirPath.append("/"); //$NON-NLS-1$
				}
				super.setPrefix(dirPath.toString());
				super.setListing(true);
			}
			
			try {
				do {
					super.listNextPage();
				} while (super.countItems(super.getNextToken()) > 0);
			} finally {
				super.setPath(""); //$NON-NLS-1$
				super.setPrefix(""); //$NON-NLS-1$
				super.setListing(false);
			}
		}
	}

	/**
	 * Download an AzureBlob block blob
	 * 
	 * @param path Item path
	 */
	public void download(String path) {
		PathBuffer basePath = new PathBuffer();
		PathBuffer dirPath = new PathBuffer();
		PathParser.split(path, basePath, dirPath, true);
		
		requireRemotePath(basePath);
		// An empty item part downloads the whole root.
		if (dirPath.length() == 0) {
			super.downloadRoot();
		} else {
			super.transferObject(dirPath.toString(), 0, -1L);
		}
	}

	/**
	 * Delete all items with some greater level path. For example: if there is an 
	 * item with path: abc/def/ghi then this API will delete abc/def/ghi/xyz 
	 * (if any)
	 * 
	 * @param path Item path
	 */
	public void deleteTree(String path) {
		PathBuffer basePath = new PathBuffer();
		PathBuffer dirPath = new PathBuffer();
		PathParser.split(path, basePath, dirPath, true);
		requireRemotePath(basePath);

		if (dirPath.length() == 0) {
			super.deleteRoot();
		}
		else {
			if(!dirPath.endsWith("/")) { //$NON-NLS-1$
				dirPath.append("/"); //$NON-NLS-1$
			}

			// checking is raised while the prefix listing fills getEntries. The entries are then
			// deleted one by one.
			this.checking = true;
			try{
				super.setPrefix(dirPath.toString());
				do {
					super.listNextPage();
				} while (super.countItems(super.getNextToken()) > 0);
			}
			finally {
				this.checking = false;
				super.setPrefix(""); //$NON-NLS-1$
			}
			for (int i = 0; i < super.getEntries().size(); i++) {
				ListEntry entry = (ListEntry)super.getEntries().get(i);
				String name = entry.getName();
				// Entries whose name occurs within the directory path string are skipped here.
				if (!dirPath.contains(name)) {
					super.deleteObject(name, 0);
				}
			}
			// The directory object itself is deleted last, after its entries.
			super.deleteObject(dirPath.toString(), 0);
		}
	}

	/**
	 * Upload an AzureBlob block blob
	 * 
	 * @param path Item path
	 */
	public void upload(String path) {
		PathBuffer basePath = new PathBuffer();
		PathBuffer filePath = new PathBuffer();
		PathParser.split(path, basePath, filePath, true);
		
		requireRemotePath(basePath);
		if (filePath.length() == 0) {
			throw new ParseException(
					604,
					"Cannot upload files to the root of an AzureBlob account."); //$NON-NLS-1$
		}

		// Only when overwriting is not allowed does upload pay for an extra lookup. An existing
		// item fails with 608.
		if (!super.allowOverwrite) {
			if (checkExists(filePath.toString())) {
				throw new ParseException(608,
						"Item with the same name already exists."); //$NON-NLS-1$
			}
		}
		
		super.transferObject(filePath.toString(), 0, -1L);
	}

	/**
	 * Copy an item from copy source and save it to copy destination
	 * 
	 * @param sourcePath Path to the target item
	 * @param targetPath Path where item should me copied
	 */
	public void copyFile(String sourcePath, String targetPath) {
		PathBuffer srcBasePath = new PathBuffer();
		PathBuffer srcFilePath = new PathBuffer();
		PathBuffer dstBasePath = new PathBuffer();
		PathBuffer dstFilePath = new PathBuffer();
		PathParser.split(sourcePath, srcBasePath, srcFilePath, true);
		PathParser.split(targetPath, dstBasePath, dstFilePath, true);
		
		// Both calls set the base path, so the source's base path is the one left set. The
		// destination base is passed explicitly to copyObject.
		requireRemotePath(dstBasePath);
		requireRemotePath(srcBasePath);
		
		if (srcFilePath.length() == 0) {
			throw new ParseException(
					604, "Invalid file name."); //$NON-NLS-1$
		}
		if (dstFilePath.length() == 0) {
			throw new ParseException(
					604, "Invalid file name."); //$NON-NLS-1$
		}
		
		super.copyObject(srcFilePath.toString(), dstFilePath.toString(), dstBasePath.toString());
	}
}
