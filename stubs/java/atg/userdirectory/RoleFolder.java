// Stand-in for the host platform's RoleFolder; the UI calls its members on RoleFolderImpl.
package atg.userdirectory;

public interface RoleFolder {
}
