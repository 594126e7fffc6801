// Stand-in for the host platform's AssetEditor: the context of the asset being edited.
package atg.web.assetmanager.editor;

public class AssetEditor {

  AssetContext mAssetContext = new AssetContext();

  public AssetContext getAssetContext() {
    return mAssetContext;
  }

  public static class AssetContext {

    String mAssetURI;

    public void setAssetURI(String pAssetURI) {
      mAssetURI = pAssetURI;
    }

    public String getAssetURI() {
      return mAssetURI;
    }
  }
}
