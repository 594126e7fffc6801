// Stand-in for the host platform's AssetWrapper: an asset's container (repository) name, item type and id.
package atg.service.asset;

public class AssetWrapper {

  String mContainerName;
  String mType;
  String mId;

  public AssetWrapper(String pContainerName, String pType, String pId) {
    mContainerName = pContainerName;
    mType = pType;
    mId = pId;
  }

  public String getContainerName() {
    return mContainerName;
  }

  public String getType() {
    return mType;
  }

  public String getId() {
    return mId;
  }
}
