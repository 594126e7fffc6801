// Stand-in for the host platform's AssetResolverException: an asset URI that names no asset.
package atg.service.asset;

public class AssetResolverException extends Exception {
  public AssetResolverException(String pMessage) {
    super(pMessage);
  }
}
