/*
 * Unit tests of token store selection, the built-in script catalog, the telemetry wrapper step,
 * tree icons, random ids and typed lists, none of which needs an outside service. settings builds
 * a Settings object from alternating name and value arguments. The helper class Next stands in for
 * a wrapped step.
 */
package VelneRia;

import static org.junit.Assert.*;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * Token stores, the script catalog, the telemetry step, tree icons, random ids and typed lists.
 */
public class AzureStepsTest {

	private static Settings settings(String... pairs) {
		Settings s = new Settings();
		// Arguments are read as name/value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) {
			s.set(pairs[i], pairs[i + 1]);
		}
		return s;
	}

	@Test
	public void tokenStoreFactoryPicksMemoryCustomOrFileStore() throws Exception {
		TokenStoreFactory f = new TokenStoreFactory();
		Settings twoLegged = settings("OAuthGrantType", "CLIENT", "OAuthSettingsLocation", "o.txt");
		KeyValueStore memory = f.createTokenStore(settings(), "conn", "memory://x");
		memory.setIntValue("expires", 42);
		assertSame(memory, f.createTokenStore(settings(), "other", "memory://x"));
		assertEquals("42", f.createTokenStore(settings(), "conn", "memory://x").getValue("expires"));
		// A CLIENT grant with no location falls back to a memory store keyed by the connection
		// name and the hash of OAuthSettingsLocation; an empty location gives no store, and so
		// does ForceStoreOAuthTokens set to true.
		assertSame(MemoryTokenStores.get("memory://conn/" + "o.txt".hashCode()), f.createTokenStore(twoLegged, "conn", null));
		assertNull(f.createTokenStore(settings(), "conn", ""));
		twoLegged.set("ForceStoreOAuthTokens", "true");
		assertNull(f.createTokenStore(twoLegged, "conn", null));

		KeyValueStore custom = MemoryTokenStores.get("custom");
		CustomTokenStores.registered.put("vault://", custom);
		try {
			assertSame(custom, f.createTokenStore(settings(), "conn", "vault://tokens"));
		} finally {
			CustomTokenStores.registered.clear();
		}

		File file = new File(Files.createTempDirectory("tokens").toFile(), "t.txt");
		// A plain path gives a FileTokenStore; a second store on the same file sees the first
		// one's value, and a removal through it is seen back by the first.
		KeyValueStore fs = f.createTokenStore(settings(), "conn", file.getPath());
		assertTrue(fs instanceof FileTokenStore);
		fs.setValue("OAuthAccessToken", "abc");
		KeyValueStore again = f.createTokenStore(settings(), "conn", file.getPath());
		assertTrue(again.contains("OAuthAccessToken"));
		assertEquals("abc", again.getValue("OAuthAccessToken"));
		again.remove("OAuthAccessToken");
		assertFalse(fs.contains("OAuthAccessToken"));
	}

	@Test
	public void tokenStoreFactoryRejectsUnconfiguredExternalStore() throws Exception {
		try {
			new TokenStoreFactory().createTokenStore(settings(), "conn", "externalToken://a");
			fail();
		} catch (CryptoException e) {
			assertEquals("externalToken:// indicates external token store, but none was configured", e.getMessage());
		}
	}

	@Test
	public void scriptCatalogLooksUpBuiltInScriptsIgnoringCase() throws Exception {
		RsbScriptCatalog gp = RsbScriptCatalog.forDynamicsGp();
		assertTrue(gp.getScript("sys_tables.rsd").contains("title=\"sys_tables\""));
		assertSame(gp.getScript("SYS_TABLES.RSD"), gp.getScript("Sys_Tables.rsd"));
		assertTrue(gp.hasScript("voidsalesorder.rsb"));
		// Lookups ignore case and return the same string, but the name must include its extension.
		assertFalse(gp.hasScript("sys_tables"));
		assertNull(gp.getScript(null));
		assertEquals(19, gp.getScriptNames().length);
		assertTrue(RsbScriptCatalog.isKnownProduct("dynamicsgp"));
		assertFalse(RsbScriptCatalog.isKnownProduct("Other"));
		// Product names are matched as given, so "Other" is unknown and its catalog has no
		// scripts.
		assertEquals(0, RsbScriptCatalog.forProduct("Other").getScriptNames().length);
	}

	/** A next step that reports the given result and counts its calls. */
	private static class Next extends ProcessStep {
		final boolean result;
		int executed, disposed;

		Next(boolean result) {
			this.result = result;
		}

		public boolean execute() {
			executed++;
			return result;
		}

		public void dispose() {
			disposed++;
		}
	}

	@Test
	public void telemetryStepTracksOnceWhenTheWrappedStepSucceeds() throws Exception {
		Settings s = settings();
		TelemetryRecorder telemetry = new TelemetryRecorder();
		TelemetryStep step = new TelemetryStep(s, new BaseStep(), telemetry);
		assertTrue(step.execute());
		assertEquals(1, telemetry.calls.size());
		// One tracking call is recorded, with the step's settings followed by 3 and 1.
		assertArrayEquals(new Object[] { s, 3, 1 }, telemetry.calls.get(0));
	}

	@Test
	public void telemetryStepTracksNothingOnFailureOptOutOrAfterDispose() throws Exception {
		TelemetryRecorder telemetry = new TelemetryRecorder();
		Next failing = new Next(false);
		// The wrapped step runs once, and a false result records nothing.
		assertFalse(new TelemetryStep(settings(), failing, telemetry).execute());
		assertEquals(1, failing.executed);

		Settings optOut = settings("DisableTelemetry", "true");
		assertTrue(new TelemetryStep(optOut, new Next(true), telemetry).execute());
		// Turning telemetry back on after execute does not add a record later.
		optOut.set("DisableTelemetry", "false");

		Next next = new Next(true);
		TelemetryStep step = new TelemetryStep(settings(), next, telemetry);
		step.dispose();
		assertEquals(1, next.disposed);
		// After dispose, which reaches the wrapped step once, execute still returns the wrapped
		// result but records nothing, so none of the three cases adds a call.
		assertTrue(step.execute());
		assertEquals(0, telemetry.calls.size());
	}

	private static Icon render(TreeIconRenderer r, Object userObject) {
		// The node is rendered as an unselected, collapsed leaf in row 0 without focus; the
		// renderer returns itself, so its icon is read from it.
		Component c = r.getTreeCellRendererComponent(new JTree(), new DefaultMutableTreeNode(userObject),
				false, false, true, 0, false);
		assertSame(r, c);
		return r.getIcon();
	}

	@Test
	public void treeIconRendererGivesEachNodeKindItsIcon() {
		TreeIconRenderer r = new TreeIconRenderer();
		// The placeholder icons are 1 (catalog), 2 (schema), 3 (table) and 4 (view) pixels wide.
		assertEquals(1, render(r, new CatalogNode("cat")).getIconWidth());
		assertEquals(2, render(r, new SchemaNode("DynamicsGP")).getIconWidth());
		assertEquals(3, render(r, new TableMetadata("cat", "DynamicsGP", "Customers", "table")).getIconWidth());
		// A table node shows its table name as the label.
		assertEquals("Customers", r.getText());
		// The type "VIEW" gets the view icon while "table" gets the table icon, and a ViewNode
		// gets the view icon too.
		assertEquals(4, render(r, new TableMetadata("cat", "DynamicsGP", "Open", "VIEW")).getIconWidth());
		assertEquals(4, render(r, new ViewNode("Open")).getIconWidth());
		Icon plain = render(new TreeIconRenderer(), "text");
		// A plain string gets either no icon or one that is none of the placeholder widths.
		assertTrue(plain == null || plain.getIconWidth() > 4);
	}

	@Test
	public void randomIdIsShortLowercaseHex() {
		// Fifty samples, each of 1 to 8 lowercase hex digits.
		for (int i = 0; i < 50; i++) {
			assertTrue(RandomIdGenerator.generate().matches("[0-9a-f]{1,8}"));
		}
	}

	@Test
	public void typedListsReturnTheirEntriesAndRejectOthers() {
		ColumnEntry column = new ColumnEntry() {};
		ColumnList columns = new ColumnList();
		columns.add(column);
		assertSame(column, columns.getColumn(0));
		ItemList items = new ItemList();
		items.add(new ListEntry("a.txt"));
		// ItemList accepts any entry, so size counts the ColumnEntry too, but itemAt on that index
		// throws ClassCastException.
		items.add(column);
		assertEquals("a.txt", items.itemAt(0).getName());
		assertEquals(2, items.size());
		try {
			items.itemAt(1);
			fail();
		} catch (ClassCastException expected) {
		}
	}
}
