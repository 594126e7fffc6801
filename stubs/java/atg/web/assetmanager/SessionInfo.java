// Stand-in for the host platform's SessionInfo: where the session's asset editor is.
package atg.web.assetmanager;

public class SessionInfo {

  String mAssetEditorViewPath;

  public void setAssetEditorViewPath(String pAssetEditorViewPath) {
    mAssetEditorViewPath = pAssetEditorViewPath;
  }

  public String getAssetEditorViewPath() {
    return mAssetEditorViewPath;
  }
}
