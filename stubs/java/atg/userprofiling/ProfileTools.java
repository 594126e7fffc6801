// Stand-in for the host platform's ProfileTools: users of the profile repository found by login, and their passwords.
package atg.userprofiling;

import atg.beans.PropertyNotFoundException;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Iterator;

public class ProfileTools {

  Repository mProfileRepository;
  PropertyManager mPropertyManager = new PropertyManager();

  public void setProfileRepository(Repository pProfileRepository) {
    mProfileRepository = pProfileRepository;
  }

  public PropertyManager getPropertyManager() {
    return mPropertyManager;
  }

  /** The user of that login, of type pType or else "user"; null if there is none. */
  public RepositoryItem getItem(String pLogin, String pType) {
    try {
      Iterator users = mProfileRepository.executeQuery(pType == null ? "user" : pType, "ALL").iterator();
      while (users.hasNext()) {
        RepositoryItem user = (RepositoryItem)users.next();
        if (pLogin != null && pLogin.equals(user.getPropertyValue(mPropertyManager.getLoginPropertyName()))) {
          return user;
        }
      }
    } catch (RepositoryException e) {
      throw new IllegalStateException(e);
    }
    return null;
  }

  /**
   * Ignores pOldPassword and pCheckOldPassword in this stub, unlike the platform's ProfileTools,
   * which checks the old password when pCheckOldPassword is true.
   */
  public boolean changePassword(RepositoryItem pUser, String pPassword, String pConfirmPassword, String pOldPassword,
                                boolean pCheckConfirmation, boolean pCheckOldPassword)
    throws RepositoryException, PasswordChangeException, PropertyNotFoundException {
    if (pCheckConfirmation && !pPassword.equals(pConfirmPassword)) {
      throw new PasswordChangeException("The password and its confirmation differ.");
    }
    ((MutableRepositoryItem)pUser).setPropertyValue(mPropertyManager.getPasswordPropertyName(), pPassword);
    return true;
  }
}
