// Stand-in for the host platform's UserDirectoryToolsRegistry: user directory tools by repository name.
package atg.userdirectory.repository;

import atg.userdirectory.UserDirectoryTools;

public class UserDirectoryToolsRegistry {

  UserDirectoryTools[] mUserDirectoryTools = new UserDirectoryTools[0];

  public void setUserDirectoryTools(UserDirectoryTools[] pUserDirectoryTools) {
    mUserDirectoryTools = pUserDirectoryTools;
  }

  public UserDirectoryTools getUserDirectoryTools(String pRepositoryName) {
    for (int i = 0; i < mUserDirectoryTools.length; i++) {
      RepositoryUserDirectoryImpl directory = (RepositoryUserDirectoryImpl)mUserDirectoryTools[i].getUserDirectory();
      if (directory.getRepository().getRepositoryName().equals(pRepositoryName)) {
        return mUserDirectoryTools[i];
      }
    }
    return null;
  }
}
