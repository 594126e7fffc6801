// Stand-in for the host platform's SiteManager: the site items of its site repository.
package atg.multisite;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.List;

public class SiteManager {

  Repository mSiteRepository;

  public void setSiteRepository(Repository pSiteRepository) {
    mSiteRepository = pSiteRepository;
  }

  /** All sites, or null when there are none. */
  public RepositoryItem[] getAllSites() throws RepositoryException {
    List sites = mSiteRepository.executeQuery("siteConfiguration", "ALL");
    return sites.isEmpty() ? null : (RepositoryItem[])sites.toArray(new RepositoryItem[sites.size()]);
  }
}
