package valdator.agceptit.metadb.client.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import valdator.agceptit.metadb.client.beans.PropertyBundleBean;
import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyEntryBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;

/**
 * MetaDb read through the test accessor, which serves the resource bundle
 * valdator.agceptit.metadb.properties.TestMetaDb.
 */
public class MetaDbTest
{
	private static final String TEST_ACCESSOR = "valdator.agceptit.metadb.client.test.MetaDbTestAccessorImpl";

	private static MetaDbEnvironment testEnvironment(String passWord)
	{
		MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
		mdbEnv.setParameter("valdator.agceptit.metadb.JavaInterface", TEST_ACCESSOR);
		mdbEnv.setParameter("userName", "test.user");
		mdbEnv.setParameter("passWord", passWord);
		return mdbEnv;
	}

	private static String[] sorted(String[] values)
	{
		Arrays.sort(values);
		return values;
	}

	@Test
	public void readsEntriesAndListsBundles() throws Exception
	{
		MetaDb metaDb = MetaDb.getInstance(testEnvironment("test.password"));

		assertEquals("Value1", metaDb.getString("test/Entry1"));
		assertEquals("Deep value", metaDb.getString("test/Bundle1/Sub/Deep"));
		// the group (common) is spliced into Bundle2 by its segment [common]
		assertEquals("Shared value 2", metaDb.getString("test/Bundle2/Shared2"));

		assertArrayEquals(new String[] { "Bundle1", "Bundle2", "Handler" }, sorted(metaDb.listSimplePropertyBundle("test")));
		assertArrayEquals(new String[] { "Entry1", "Entry2" }, sorted(metaDb.listSimplePropertyEntry("test")));
		assertArrayEquals(new String[] { "Shared1", "Shared2" }, sorted(metaDb.listSimplePropertyEntry("test/Bundle2")));
		// nothing of the kind asked for gives null, not an empty array
		assertNull(metaDb.listSimplePropertyBundle("test/Bundle2"));

		// a listed element's key is its parent's key and its name
		PropertyIdentifierBean identifier = new PropertyIdentifierBean();
		identifier.setPropertyKey("test/Bundle1");
		PropertyElementBean[] all = metaDb.listPropertyBundle(identifier, 1);
		assertEquals(2, all.length);
		for (PropertyElementBean element : all)
		{
			if (element instanceof PropertyEntryBean)
			{
				assertEquals("test/Bundle1/Entry", element.getKey());
			}
			else
			{
				assertEquals("test/Bundle1/Sub", ((PropertyBundleBean) element).getKey());
			}
		}

		Hashtable<String, String> params = metaDb.getParameterHash("test/Handler");
		assertEquals(1, params.size());
		assertEquals("blue", params.get("color"));

		// the session is found again by its key
		MetaDbEnvironment again = new MetaDbEnvironment();
		again.setSessionKey(metaDb.getSessionKey());
		assertSame(metaDb, MetaDb.getInstance(again));
	}

	@Test
	public void picksTheAccessorOfTheSettingsWhenTheEnvironmentNamesNone() throws Exception
	{
		MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
		mdbEnv.setParameter("userName", "test.user");
		mdbEnv.setParameter("passWord", "test.password");
		String before = System.getProperty("valdator.agceptit.metadb.JavaInterface");
		System.setProperty("valdator.agceptit.metadb.JavaInterface", TEST_ACCESSOR);
		try
		{
			assertEquals("Value2", MetaDb.getInstance(mdbEnv).getString("test/Entry2"));
		}
		finally
		{
			if (before == null)
			{
				System.clearProperty("valdator.agceptit.metadb.JavaInterface");
			}
			else
			{
				System.setProperty("valdator.agceptit.metadb.JavaInterface", before);
			}
		}
	}

	@Test
	public void failsWithTheErrorCodeOfTheCause()
	{
		MetaDbException e = assertThrows(MetaDbException.class, () -> MetaDb.getInstance(testEnvironment("wrong")));
		assertEquals(MetaDbException.AUTH_FAILED_CODE, e.getErrorCode());

		MetaDbEnvironment unknownAccessor = testEnvironment("test.password");
		unknownAccessor.setParameter("valdator.agceptit.metadb.JavaInterface", "valdator.agceptit.metadb.NoSuchAccessor");
		e = assertThrows(MetaDbException.class, () -> MetaDb.getInstance(unknownAccessor));
		assertEquals(MetaDbException.ACCESSORCLASS_NOTFOUND_CODE, e.getErrorCode());
	}
}
