package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import atg.web.assetmanager.configuration.targeting.TargetingEditorConfiguration;
import atg.web.personalization.PersonalizationConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import atg.web.PersonalizationTestCase;

import org.junit.Test;

/** J0: the start. */
public class ExampleTest extends PersonalizationTestCase {

  @Test
  public void everyComponentOfTheProjectResolves() throws Exception {
    List<String> files;
    try (Stream<java.nio.file.Path> walk = Files.walk(Paths.get("src/main/config"))) {
      files = walk.map(Object::toString).filter(file -> file.endsWith(".properties")).collect(Collectors.toList());
    }
    assertEquals(15, files.size());
    for (String file : files) {
      String name = file.substring("src/main/config".length(), file.length() - ".properties".length());
      assertNotNull(name, mNucleus.resolveName(name.replace(File.separatorChar, '/')));
    }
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
    System.setOut(new PrintStream(printed, true));
    try {
      Example.main(new String[] { "Acme", "alice" });
    } finally {
      System.setOut(out);
    }
    assertEquals("Members of Acme:\n  alice\n", printed.toString().replace("\r", ""));
  }
}
