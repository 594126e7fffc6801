// The example start: does the host's part (Nucleus on both config layers, one request per form
// post), adds an organization and a user in it through the profile editors, and prints the
// organization's members.
package example;

import atg.droplet.GenericFormHandler;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.web.assetmanager.editor.profile.OrganizationFormHandler;
import atg.web.assetmanager.editor.profile.UserFormHandler;

import java.util.Hashtable;
import java.util.Iterator;

public class Example {

  public static void main(String[] pArgs) throws Exception {
    if (pArgs.length != 2) {
      System.err.println("usage: Example <organization name> <user login>");
      System.exit(2);
    }
    new Nucleus("stubs/config", "src/main/config");
    DynamoHttpServletResponse response = new DynamoHttpServletResponse();

    OrganizationFormHandler organizations =
      (OrganizationFormHandler)request().resolveName("/atg/web/assetmanager/editor/profile/OrganizationFormHandler");
    organizations.getValue().put("NAME", pArgs[0]);
    organizations.handleAddItem(ServletUtil.getCurrentRequest(), response);
    printErrors(organizations);

    UserFormHandler users = (UserFormHandler)request().resolveName("/atg/web/assetmanager/editor/profile/UserFormHandler");
    Hashtable organization = new Hashtable();
    organization.put("REPOSITORYID", organizations.getRepositoryId());
    users.getValue().put("LOGIN", pArgs[1]);
    users.getValue().put("PARENTORGANIZATION", organization);
    users.handleAddItem(ServletUtil.getCurrentRequest(), response);
    printErrors(users);

    System.out.println("Members of " + pArgs[0] + ":");
    for (Iterator members = organizations.getAllMembers().iterator(); members.hasNext();) {
      System.out.println("  " + members.next());
    }
  }

  static DynamoHttpServletRequest request() {
    ServletUtil.setCurrentRequest(new DynamoHttpServletRequest());
    return ServletUtil.getCurrentRequest();
  }

  static void printErrors(GenericFormHandler pHandler) {
    for (Iterator errors = pHandler.getFormExceptions().iterator(); errors.hasNext();) {
      System.err.println(((Exception)errors.next()).getMessage());
    }
  }
}
