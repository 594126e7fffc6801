/*
 * Checks that the project's configuration loads and that the example program runs. One test walks
 * src/main/config recursively, turns each .properties file's path into a component name and
 * requires it to resolve, then reads two configuration values. The other captures standard output
 * while Example.main runs and compares what was printed.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import atg.web.assetmanager.configuration.targeting.TargetingEditorConfiguration;
import atg.web.personalization.PersonalizationConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import atg.web.PersonalizationTestCase;

import org.junit.Test;

/** The README example's start. */
public class ExampleTest extends PersonalizationTestCase {

  /** Resolves the component of each .properties file in pFolder and below it, named from pPath. */
  void assertResolves(File pFolder, String pPath) {
    File[] files = pFolder.listFiles();
    for (int i = 0; i < files.length; i++) {
      String name = pPath + "/" + files[i].getName();
      if (files[i].isDirectory()) {
        assertResolves(files[i], name);
      } else if (name.endsWith(".properties")) {
        // For example, "/atg/web/personalization/PersonalizationConfiguration.properties" becomes
        // "/atg/web/personalization/PersonalizationConfiguration"; starting from an empty path
        // gives the leading slash.
        name = name.substring(0, name.length() - ".properties".length());
        // The name is the failure message, so an assertion failure shows which component did not
        // resolve.
        assertNotNull(name, mNucleus.resolveName(name));
      }
    }
  }

  @Test
  public void everyComponentOfTheProjectResolves() throws Exception {
    assertResolves(new File("src/main/config"), "");
    PersonalizationConfiguration personalization =
      (PersonalizationConfiguration)mNucleus.resolveName("/atg/web/personalization/PersonalizationConfiguration");
    assertEquals("atg.web.personalization.WebAppResources", personalization.getResourceBundle());
    TargetingEditorConfiguration targeting =
      (TargetingEditorConfiguration)mNucleus.resolveName("/atg/web/assetmanager/configuration/targeting/TargetingEditorConfiguration");
    assertEquals("ProfileAdapterRepository", targeting.getProfileRepositoryName());
  }

  @Test
  public void theExamplePrintsTheMemberItAdded() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush makes each println reach the buffer before it is read.
    System.setOut(new PrintStream(printed, true));
    try {
      Example.main(new String[] { "Acme", "alice" });
    } finally {
      // Restoring in finally keeps later tests printing to the console even if main throws.
      System.setOut(out);
    }
    // Carriage returns are dropped so the comparison holds whatever line separator the platform
    // prints.
    assertEquals("Members of Acme:\n  alice\n", printed.toString().replace("\r", ""));
  }
}
